/*
 * Stand-in for the robot's voice service (speech recognition), which runs on the robot itself (a
 * device). It keeps what the client hands it and recognizes what it hears by GrammarCheckUtil's
 * rule, so that the library's jobs run under Robolectric.
 */
package com.drarolin.robot.coreservice.voiceservice;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.IRecognizer;
import com.drarolin.robot.sdk.voice.audiodata.IRawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarCheckUtil;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.recognition.IRecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.IWakeupListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;

import java.util.ArrayList;
import java.util.List;

public class RecognitionService extends VoiceServiceStandIn {

    public final List<GrammarConstraint> grammars = new ArrayList<>();
    public boolean beamForming;
    public boolean soundEnabled = true;
    private IWakeupListener mWakeupListener;
    private IRecognitionListener mRecognitionListener;
    private IRawDataListener mRawDataListener;

    public static RecognitionService install() {
        return install(RecognitionService.class);
    }

    private final IRecognizer.Stub mBinder = new IRecognizer.Stub() {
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
        public void beamForming(boolean on) {
            beamForming = on;
        }

        @Override
        public void addGrammarConstraint(GrammarConstraint grammarConstraint) {
            grammars.add(grammarConstraint);
        }

        @Override
        public void removeGrammarConstraint(GrammarConstraint grammarConstraint) {
            grammars.removeIf(g -> g.getName().equals(grammarConstraint.getName()));
        }

        @Override
        public void startRecognition(IWakeupListener wakeupListener,
                IRecognitionListener recognitionListener) throws RemoteException {
            mWakeupListener = wakeupListener;
            mRecognitionListener = recognitionListener;
            wakeupListener.onStandby();
        }

        @Override
        public void stopRecognition() {
            mWakeupListener = null;
            mRecognitionListener = null;
        }

        @Override
        public void startBeamFormingListen(IRawDataListener rawDataListener) {
            mRawDataListener = rawDataListener;
        }

        @Override
        public void stopBeamFormingListen() {
            mRawDataListener = null;
        }

        @Override
        public void setSoundEnabled(boolean enabled) {
            soundEnabled = enabled;
        }

        @Override
        public void disconnectService() {
            stopRecognition();
            stopBeamFormingListen();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The microphone: while recognition is on, reports a wake-up phrase or recognizes. */
    public void hear(String utterance) throws RemoteException {
        if (mWakeupListener == null) {
            return;
        }
        for (String phrase : GrammarCheckUtil.SYSTEM_GRAMMARS) {
            if (phrase.equalsIgnoreCase(utterance)) {
                mWakeupListener.onWakeupResult(new WakeupResult(phrase));
                return;
            }
        }
        mRecognitionListener.onRecognitionStart();
        for (GrammarConstraint grammar : grammars) {
            if (GrammarCheckUtil.accepts(grammar, utterance)) {
                mRecognitionListener.onRecognitionResult(new RecognitionResult(utterance));
                return;
            }
        }
        mRecognitionListener.onRecognitionError("No grammar accepts \"" + utterance + "\"");
    }

    /** The beam-formed audio: while beam-forming listening is on, hands the bytes on. */
    public void record(byte[] pcm) throws RemoteException {
        if (mRawDataListener != null) {
            mRawDataListener.onRawData(pcm, pcm.length);
        }
    }
}
