package com.drarolin.robot.sdk.voice.tts;

interface ITtsListener {
    void onSpeechStarted(String words);
    void onSpeechFinished(String words);
    void onSpeechError(String words, String error);
}
