package com.drarolin.robot.sdk.voice.recognition;

/**
 * Receives the recognition events of a recognition started with startRecognition. The boolean
 * answers tell the service whether the app intercepted the event.
 */
public interface RecognitionListener {
    /**
     * Sent before the result or error of each utterance that is not a wake-up phrase.
     */
    void onRecognitionStart();

    boolean onRecognitionResult(RecognitionResult recognitionResult);

    boolean onRecognitionError(String error);
}
