package com.drarolin.robot.sdk.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarolin.robot.sdk.base.bind.ServiceBinder;
import com.drarolin.robot.sdk.base.log.Logger;
import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.base.version.VersionMismatchException;
import com.drarolin.robot.sdk.voice.tts.ITtsListener;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client-side binding to the text-to-speech service. It allows one utterance at a time and lets
 * callers wait for it to finish.
 */
class SpeakerManager implements ServiceBinder {
    private static final String TAG = SpeakerManager.class.getSimpleName();

    private static final String SPEAKER_SERVICE_PACKAGE_NAME =
            "com.drarolin.robot.coreservice.voiceservice";
    private static final String SPEAKER_SERVICE_CLASS_NAME =
            "com.drarolin.robot.coreservice.voiceservice.TextToSpeechService";

    private boolean isBind;
    private BindStateListener mListener;
    ISpeaker mISpeaker;

    private Context mContext;
    private volatile boolean isSpeaking;

    /**
     * True means no speech is pending. It doubles as the monitor for waitForSpeakFinish and
     * stopSpeak, and is set back to true by the finish and error callbacks and by a lost service.
     */
    private final AtomicBoolean mSpeakFinishLock = new AtomicBoolean(true);

    private TtsListener mTtsListener;

    SpeakerManager() {
        isBind = false;
    }

    public synchronized boolean bindService(Context context, BindStateListener listener) {
        if (isBind) {
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("The context can not be null!");
        }
        if (listener == null) {
            throw new IllegalArgumentException("The listener can not be null!");
        }
        mContext = context.getApplicationContext();
        mListener = listener;

        Intent VoiceServiceIntent = new Intent();
        VoiceServiceIntent.setClassName(SPEAKER_SERVICE_PACKAGE_NAME, SPEAKER_SERVICE_CLASS_NAME);
        mContext.startService(VoiceServiceIntent);
        Logger.d(TAG, "try to connect to the speaker service");
        isBind = mContext.bindService(VoiceServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        return isBind;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.d(TAG, "The service connected");
            mISpeaker = ISpeaker.Stub.asInterface(binder);


            // check service version
            Version serviceVersion = null;
            try {
                serviceVersion = mISpeaker.getVersion();
                // The version is checked before registering the watcher. On failure mISpeaker is
                // cleared first so unbindService skips unregisterWatcher.
                SpeakerManager.this.getVersion().check("VersionInfo", serviceVersion);
            } catch (RemoteException e) {
                String err = "Cannot get Speaker Service version, err = " + e.getMessage();
                mListener.onUnbind(err);
                mISpeaker = null;
                unbindService();
                Logger.e(TAG, err, e);
                return;
            } catch (VersionMismatchException e) {
                String err = "Version mismatch: " + e.getMessage();
                mListener.onUnbind(err);
                mISpeaker = null;
                unbindService();
                Logger.e(TAG, "Version mismatch", e);
                return;
            }
            if (mISpeaker != null) {
                try {
                    mISpeaker.registerWatcher(new Binder(), mContext.getPackageName());
                } catch (RemoteException e) {
                    Logger.e(TAG, "onServiceConnected: ", e);
                    mListener.onUnbind(e.getMessage());
                    unbindService();
                    return;
                }
                mListener.onBind();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "The service disconnected");
            // The system keeps the binding when the service process dies and connects again when
            // it restarts, so isBind stays true and unbindService still releases the binding. A
            // pending utterance can no longer finish, so it ends here.
            mISpeaker = null;
            isSpeaking = false;
            synchronized (mSpeakFinishLock) {
                mSpeakFinishLock.set(true);
                mSpeakFinishLock.notify();
            }
            mListener.onUnbind("The service disconnected.");
        }
    };

    public synchronized void unbindService() {
        Logger.d(TAG, "unbindService");
        if (!isBind) {
            return;
        }
        if(mContext != null) {
            if (mISpeaker != null) {
                try {
                    mISpeaker.unregisterWatcher(mContext.getPackageName());
                } catch (RemoteException e) {
                    Logger.e(TAG, "RemoteException: ", e);
                }
            }

            mContext.unbindService(mServiceConnection);
        }
        isBind = false;
        mISpeaker = null;
    }

    public boolean isBind() {
        return isBind;
    }

    public BindStateListener getBindStateListener() {
        return mListener;
    }

    int getLanguage() throws VoiceException{

        if (mISpeaker == null) {
            throw new VoiceException("The tts service disconnected!");
        }
        int language;
        try {
            language = mISpeaker.getLanguage();
        } catch (RemoteException e) {
            throw new VoiceException("getLanguage", e);
        }
        if (language == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    private ITtsListener.Stub mITtsListener = new ITtsListener.Stub() {

        @Override
        public void onSpeechStarted(String words) {
            mTtsListener.onSpeechStarted(words);
        }

        @Override
        public void onSpeechFinished(String words) {
            // The finish and error callbacks both end the utterance. They clear isSpeaking and
            // wake one waiter on mSpeakFinishLock.
            isSpeaking = false;
            mTtsListener.onSpeechFinished(words);
            synchronized (mSpeakFinishLock) {
                mSpeakFinishLock.set(true);
                mSpeakFinishLock.notify();
            }
        }

        @Override
        public void onSpeechError(String words, String error) {
            isSpeaking = false;
            mTtsListener.onSpeechError(words, error);
            synchronized (mSpeakFinishLock) {
                mSpeakFinishLock.set(true);
                mSpeakFinishLock.notify();
            }
        }
    };

    /**
     * Rejects a second speak while one is in progress. isSpeaking is set before the remote call.
     * If that call throws, isSpeaking and the pending mark are cleared again.
     */
    public synchronized void speak(String words, TtsListener ttsListener) throws VoiceException{
        if (mISpeaker == null) {
            throw new VoiceException("The speaker service is disconnected!");
        }
        if (ttsListener == null) {
            throw new IllegalArgumentException("The TtsListener cannot be null!");
        }
        if (isSpeaking) {
            throw new VoiceException("The speaker is speaking!");
        }
        isSpeaking = true;
        mTtsListener = ttsListener;
        // The lock is marked pending before the remote call, so that a service that ends the
        // utterance before the call returns leaves it marked finished.
        synchronized (mSpeakFinishLock) {
            mSpeakFinishLock.set(false);
        }
        try {
            mISpeaker.speak(words, mITtsListener);
        } catch (RemoteException e) {
            isSpeaking = false;
            mSpeakFinishLock.set(true);
            throw new VoiceException("speak", e);
        }
    }

    /**
     * Stops the service, then waits up to 100 ms for the finish or error callback before clearing
     * isSpeaking anyway.
     */
    public void stopSpeak() throws VoiceException{

        if (mISpeaker == null) {
            throw new VoiceException("The speaker service disconnected!");
        }
        try {
            mISpeaker.stopSpeak();
        } catch (RemoteException e) {
            throw new VoiceException("stopSpeak", e);
        }
        synchronized (mSpeakFinishLock) {
            if (!mSpeakFinishLock.get()) {
                try {
                    mSpeakFinishLock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        isSpeaking = false;
    }

    /**
     * Blocks until the current utterance ends. Each wait may last up to timeout ms, and the loop
     * repeats until the flag is set, so the total time is unbounded. It returns true when the
     * elapsed time exceeded timeout. For example, with timeout 500 and a finish after 800 ms it
     * returns true. An interrupt ends the wait with a VoiceException and keeps the thread
     * interrupted.
     */
    public boolean waitForSpeakFinish(long timeout) throws VoiceException{

        synchronized (mSpeakFinishLock) {
            long begin = System.currentTimeMillis();
            while (!mSpeakFinishLock.get()) {
                try {
                    mSpeakFinishLock.wait(timeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new VoiceException("waitForSpeakFinish", e);
                }
            }
            long end = System.currentTimeMillis();
            return (end - begin > timeout);
        }
    }

    @Override
    public Version getVersion() {
        return new Version(VersionInfo.version_channel, VersionInfo.version_name,
                VersionInfo.version_code, VersionInfo.version_min);
    }
}
