package com.drarolin.robot.sdk.voice.recognition;

/**
 * Receives the wake-up events of a recognition started with startRecognition.
 */
public interface WakeupListener {
    void onStandby();

    void onWakeupResult(WakeupResult wakeupResult);

    void onWakeupError(String error);
}
