package com.drarolin.robot.sdk.voice.tts;

/**
 * Receives the events of one utterance handed to speak.
 */
public interface TtsListener {
    void onSpeechStarted(String words);

    void onSpeechFinished(String words);

    /**
     * words is the failed utterance. The error text is, for example, "stopped" or "Nothing to
     * speak".
     */
    void onSpeechError(String words, String error);
}
