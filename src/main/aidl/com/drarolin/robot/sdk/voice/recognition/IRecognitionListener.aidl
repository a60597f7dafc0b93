package com.drarolin.robot.sdk.voice.recognition;

import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;

interface IRecognitionListener {
    void onRecognitionStart();
    boolean onRecognitionResult(in RecognitionResult recognitionResult);
    boolean onRecognitionError(String error);
}
