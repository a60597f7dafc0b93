package com.drarolin.robot.sdk.voice.recognition;

parcelable RecognitionResult;
