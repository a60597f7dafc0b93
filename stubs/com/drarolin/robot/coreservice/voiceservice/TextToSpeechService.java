/*
 * Stand-in for the robot's voice service (text-to-speech), which runs on the robot itself (a
 * device). It "speaks" for about 50 ms a word on a worker thread, so that the library's jobs run
 * under Robolectric.
 */
package com.drarolin.robot.coreservice.voiceservice;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.ISpeaker;
import com.drarolin.robot.sdk.voice.tts.ITtsListener;

public class TextToSpeechService extends VoiceServiceStandIn {

    private volatile Thread mSpeech;

    public static TextToSpeechService install() {
        return install(TextToSpeechService.class);
    }

    private final ISpeaker.Stub mBinder = new ISpeaker.Stub() {
        @Override
        public Version getVersion() {
            return version;
        }

        @Override
        public void registerWatcher(IBinder watcher, String packageName) {
            watchers.add(packageName);
        }

        @Override
        public void unregisterWatcher(String packageName) {
            watchers.remove(packageName);
        }

        @Override
        public int getLanguage() {
            return language;
        }

        @Override
        public void speak(String words, ITtsListener ttsListener) throws RemoteException {
            if (words == null || words.isEmpty()) {
                ttsListener.onSpeechError(words, "Nothing to speak");
                return;
            }
            ttsListener.onSpeechStarted(words);
            mSpeech = new Thread(() -> say(words, ttsListener));
            mSpeech.start();
        }

        @Override
        public void stopSpeak() {
            Thread speech = mSpeech;
            if (speech != null) {
                speech.interrupt();
            }
        }
    };

    private static void say(String words, ITtsListener ttsListener) {
        String error = null;
        try {
            Thread.sleep(50L * words.trim().split("\\s+").length);
        } catch (InterruptedException e) {
            error = "stopped";
        }
        try {
            if (error == null) {
                ttsListener.onSpeechFinished(words);
            } else {
                ttsListener.onSpeechError(words, error);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
