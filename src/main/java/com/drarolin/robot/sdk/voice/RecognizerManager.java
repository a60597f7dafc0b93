/*
 * Connects an app to the remote recognition service and relays voice operations and events between
 * them. bindService starts and binds the service. When the connection arrives,
 * afterOnServiceConnected checks the service version against this SDK's version and registers a
 * watcher binder, and only then reports onBind to the BindStateListener. After that, most
 * operations forward through the mIRecognizer proxy and wrap any RemoteException in a
 * VoiceException. Wakeup, recognition and raw-data events from the service arrive on stub objects
 * that pass them to the app's listeners. startRecognition and stopRecognition swap those listeners
 * under per-listener locks, so they can change while events arrive.
 */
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
import com.drarolin.robot.sdk.voice.audiodata.IRawDataListener;
import com.drarolin.robot.sdk.voice.audiodata.RawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarCheckUtil;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.grammar.Slot;
import com.drarolin.robot.sdk.voice.recognition.IRecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.IWakeupListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecognizerManager implements ServiceBinder {


    private static final String TAG = RecognizerManager.class.getSimpleName();

    /**
     * Together with the class name below, this forms the explicit intent that bindService uses to
     * start and bind the service.
     */
    private static final String RECOGNIZER_SERVICE_PACKAGE_NAME =
            "com.drarolin.robot.coreservice.voiceservice";
    private static final String RECOGNIZER_SERVICE_CLASS_NAME =
            "com.drarolin.robot.coreservice.voiceservice.RecognitionService";

    /**
     * Holds the application context saved by bindService and stays null until then. It supplies
     * the package name for watcher registration and is used to release the binding.
     */
    private Context mContext;
    /**
     * True from a successful bindService until unbindService, which is the only place it is set
     * back to false.
     */
    private boolean isBind;
    private BindStateListener mListener;

    /**
     * The remote proxy is null before connection, after a disconnect, after a failed version check
     * and after unbind. Each remote operation checks it first and throws VoiceException when it is
     * null.
     */
    IRecognizer mIRecognizer;

    final int SAMPLE_RATE = 16000;
    final int BIT_RATE = 16;

    /**
     * These are separate locks, so a wakeup callback and a recognition callback never wait on each
     * other. Each guards only its own listener field.
     */
    private final Object mLockWakeupListener;
    private final Object mLockRecognitionListener;
    private WakeupListener mWakeupListener;
    private RecognitionListener mRecognitionListener;
    /**
     * Set by startBeamFormingListen and read by the raw-data stub without a lock.
     */
    private RawDataListener mRawDataListener;

    RecognizerManager() {
        isBind = false;

        mLockWakeupListener = new Object();
        mLockRecognitionListener = new Object();
    }

    /**
     * Passed to the service by startRecognition. Each callback reads the app listener under its
     * lock, so events that arrive after stopRecognition cleared it are dropped.
     */
    private IWakeupListener.Stub mIWakeupListener = new IWakeupListener.Stub() {

        @Override
        public void onStandby() {
            synchronized (mLockWakeupListener) {
                if (mWakeupListener != null) {
                    mWakeupListener.onStandby();
                }
            }
        }

        @Override
        public void onWakeupResult(WakeupResult wakeupResult) {
            synchronized (mLockWakeupListener) {
                if (mWakeupListener != null) {
                    mWakeupListener.onWakeupResult(wakeupResult);
                }
            }
        }

        @Override
        public void onWakeupError(String error) {
            synchronized (mLockWakeupListener) {
                if (mWakeupListener != null) {
                    mWakeupListener.onWakeupError(error);
                }
            }
        }
    };

    /**
     * Each boolean return carries the app listener's intercept decision back to the service. It
     * returns false when no listener is set.
     */
    private IRecognitionListener.Stub mIRecognitionListener = new IRecognitionListener.Stub() {
        @Override
        public void onRecognitionStart() {
            synchronized (mLockRecognitionListener) {
                if (mRecognitionListener != null) {
                    mRecognitionListener.onRecognitionStart();
                }
            }
        }

        @Override
        public boolean onRecognitionResult(RecognitionResult recognitionResult) {
            synchronized (mLockRecognitionListener) {
                boolean intercept = false;
                if (mRecognitionListener != null) {
                    intercept = mRecognitionListener.onRecognitionResult(recognitionResult);
                }
                return intercept;
            }
        }

        @Override
        public boolean onRecognitionError(String error) {
            synchronized (mLockRecognitionListener) {
                boolean intercept = false;
                if (mRecognitionListener != null) {
                    intercept = mRecognitionListener.onRecognitionError(error);
                }
                return intercept;
            }
        }
    };

    /**
     * Forwards the buffer and its valid length unchanged, and drops the data when no raw-data
     * listener is set.
     */
    private IRawDataListener.Stub mIRawDataListener = new IRawDataListener.Stub() {
        @Override
        public void onRawData(byte[] data, int dataLength) {
            if (mRawDataListener != null) {
                mRawDataListener.onRawData(data, dataLength);
            }
        }
    };

    /**
     * Runs on each connection. A RemoteException or version mismatch reports onUnbind, clears the
     * proxy and releases the binding. Registration then runs, and onBind fires only when both
     * steps succeed.
     */
    protected void afterOnServiceConnected() {

        // check service version
        Version serviceVersion = null;
        try {
            serviceVersion = mIRecognizer.getVersion();
            // The local version checks the service's version and throws VersionMismatchException
            // if the two are incompatible.
            getVersion().check("VersionInfo", serviceVersion);
        } catch (RemoteException e) {
            String err = "Cannot get Recognition Service version, err = " + e.getMessage();
            mListener.onUnbind(err);
            // The proxy is cleared before unbindService, so that method skips unregisterWatcher
            // for a watcher that was never registered.
            mIRecognizer = null;
            unbindService();
            Logger.e(TAG, err, e);
            return;
        } catch (VersionMismatchException e) {
            String err = "Version mismatch: " + e.getMessage();
            mListener.onUnbind(err);
            mIRecognizer = null;
            unbindService();
            Logger.e(TAG, "Version mismatch", e);
            return;
        }

        if (mIRecognizer != null) {
            try {
                // Sends a fresh Binder token with the package name. unregisterWatcher later
                // identifies the client by package name only.
                mIRecognizer.registerWatcher(new Binder(), mContext.getPackageName());
            } catch (RemoteException e) {
                Logger.e(TAG, "onServiceConnected: ", e);
                mListener.onUnbind(e.getMessage());
                // Here the proxy is still set, so unbindService attempts unregisterWatcher, logs
                // any failure and then clears the proxy.
                unbindService();
                return;
            }
            mListener.onBind();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.i(TAG, "service connected");
            mIRecognizer = IRecognizer.Stub.asInterface(binder);
            afterOnServiceConnected();
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.i(TAG, "service disconnected");
            // The system keeps the binding when the service process dies and connects again when
            // it restarts, so isBind stays true and unbindService still releases the binding.
            mListener.onUnbind("The recognition service disconnected!");
            mIRecognizer = null;
        }
    };


    /**
     * Returns true at once if already bound, keeping the first listener and ignoring the new
     * arguments. The null checks apply only to a new bind. A true result means the bind request
     * was accepted. onBind arrives later through the connection callback, after the version check.
     */
    public synchronized boolean bindService(Context context, BindStateListener listener) {
        Logger.i(TAG, "RecognizerManager bindService");
        if (isBind) {
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null!");
        }
        if (listener == null) {
            throw new IllegalArgumentException("The BindStateListener cannot be null!");
        }
        // Only the application context is kept, so the manager does not hold on to a shorter-lived
        // component context.
        mContext = context.getApplicationContext();
        mListener = listener;

        Intent VoiceServiceIntent = new Intent();
        VoiceServiceIntent.setClassName(RECOGNIZER_SERVICE_PACKAGE_NAME,
                RECOGNIZER_SERVICE_CLASS_NAME);
        // Starting the service as well as binding it means its lifetime does not rest on this
        // binding alone.
        mContext.startService(VoiceServiceIntent);
        Logger.i(TAG, "try to connect to the recognition service");
        // BIND_AUTO_CREATE creates the service if needed. A false result leaves isBind false, and
        // no connection callback follows.
        isBind = mContext.bindService(VoiceServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        return isBind;
    }

    /**
     * Does nothing when not bound. A failed unregisterWatcher is only logged, and the binding is
     * still released and the proxy cleared.
     */
    public synchronized void unbindService() {

        Logger.i(TAG, "unbindService");
        Logger.i(TAG, "isBind: " + isBind);
        if (!isBind) {
            return;
        }

        if(mContext != null) {
            if (mIRecognizer != null) {
                try {
                    mIRecognizer.unregisterWatcher(mContext.getPackageName());
                } catch (RemoteException e) {
                    Logger.e(TAG, "RemoteException: ", e);
                }
            }
            mContext.unbindService(mServiceConnection);
        }
        isBind = false;
        mIRecognizer = null;
    }

    public boolean isBind() {
        return isBind;
    }

    public BindStateListener getBindStateListener() {
        return mListener;
    }

    /**
     * Maps the service's code to two values: 0 stays 0 and any other code becomes 1. For example,
     * a service code of 2 returns 1. addGrammarConstraint treats 0 as English and 1 as Chinese.
     */
    int getLanguage() throws VoiceException{

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        int lang = 0;
        try {
            lang = mIRecognizer.getLanguage();
        } catch (RemoteException e) {
            throw new VoiceException("getLanguage", e);
        }
        if (lang == 0) {
            return 0;
        } else {
            return 1;
        }
    }


    void beamForming(boolean on) throws VoiceException{

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        try {
            mIRecognizer.beamForming(on);
        } catch (RemoteException e) {
            throw new VoiceException("beamForming", e);
        }
    }

    /**
     * Needs no connection. It expects {"name":..., "slotList":[{"name":..., "isOptional":bool,
     * "word":[strings]}]}. For example, one slot with "word":["a","b"] yields one Slot holding
     * those two words. A missing key or wrong type raises JSONException, which is rethrown as
     * VoiceException. An empty slotList produces a constraint that addGrammarConstraint later
     * rejects.
     */
    GrammarConstraint createGrammarConstraint(String grammarConstraintJsonString) throws
            VoiceException{

        try {
            JSONObject grammarConstraintJson = new JSONObject(grammarConstraintJsonString);
            GrammarConstraint grammarConstraint;
            List<Slot> slotList = new ArrayList<>();
            String name = grammarConstraintJson.getString("name");
            JSONArray slots = grammarConstraintJson.getJSONArray("slotList");

            int slotNum = slots.length();
            for (int i = 0; i < slotNum; i++) {

                JSONObject slotJson = slots.getJSONObject(i);
                Slot slot = new Slot(slotJson.getString("name"));
                slot.setOptional(slotJson.getBoolean("isOptional"));

                JSONArray wordsJson = slotJson.getJSONArray("word");
                int wordNum = wordsJson.length();
                String[] word = new String[wordNum];
                for (int j = 0; j < wordNum; j++) {
                    word[j] = wordsJson.getString(j);
                }
                slot.addWordsArray(word);
                slotList.add(slot);
            }
            grammarConstraint = new GrammarConstraint(name, slotList);
            // Constraints that include system grammars are refused here and again in
            // addGrammarConstraint.
            if (GrammarCheckUtil.containSystemGrammar(grammarConstraint)) {
                throw new VoiceException("This GrammarConstraint(" + grammarConstraint.getName()
                        + ") contains one or more system grammars.");
            }
            return grammarConstraint;
        } catch (JSONException e) {
            throw new VoiceException("Json illegal, exception: ", e);
        }
    }

    /**
     * Steps run in this order: proxy check, a remote language query, an empty-slot check
     * (IllegalArgumentException), per-slot language checks (IllegalStateException), a
     * system-grammar check (VoiceException), and finally the remote add. Each failing step throws
     * before anything is sent to the service.
     */
    void addGrammarConstraint(GrammarConstraint grammarConstraint) throws VoiceException{

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        final int lang = getLanguage();
        Logger.i(TAG, "RecognitionLanguage: " + lang);
        boolean legalSlot = true;
        boolean allSlotsLegal = true;
        List<Slot> slotList = grammarConstraint.getSlotList();
        if (slotList.size() == 0) {
            throw new IllegalArgumentException("Your grammar constraint has no slot!");
        }
        // The loop keeps going after an illegal slot, so every bad slot name is logged before the
        // single exception.
        for (Slot slot : slotList) {
            if (lang == 0) {
                legalSlot = CheckUtil.isEnSlot(slot);
            } else {
                legalSlot = CheckUtil.isCnSlot(slot);
            }
            if (!legalSlot) {
                allSlotsLegal = false;
                Logger.e(TAG, "\"" + slot.getName() + "\" is an illegal slot");
            }
        }

        if (!allSlotsLegal) {
            throw new IllegalStateException("The GrammarConstraint contains one or more illegal " +
                    "slots");
        }

        if (GrammarCheckUtil.containSystemGrammar(grammarConstraint)) {
            throw new VoiceException("This GrammarConstraint(" + grammarConstraint.getName()
                    + ") contains one or more system grammars.");
        }
        try {
            mIRecognizer.addGrammarConstraint(grammarConstraint);
        } catch (RemoteException e) {
            throw new VoiceException("addGrammarConstraint", e);
        }
    }

    /**
     * Unlike add, it sends the constraint without any slot or language checks.
     */
    void removeGrammarConstraint(GrammarConstraint grammarConstraint) throws VoiceException{

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        try {
            mIRecognizer.removeGrammarConstraint(grammarConstraint);
        } catch (RemoteException e) {
            throw new VoiceException("removeGrammarConstraint", e);
        }
    }

    /**
     * Both listeners are installed before the remote call, so events fired immediately reach them.
     * A second call replaces the listeners. If the remote call fails, the new listeners remain
     * set.
     */
    synchronized void startRecognition(WakeupListener wakeupListener, RecognitionListener listener) throws VoiceException{

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        if (wakeupListener == null) {
            throw new IllegalArgumentException("The WakeupListener cannot be null!");
        }
        if (listener == null) {
            throw new IllegalArgumentException("The RecognitionListener cannot be null!");
        }
        synchronized (mLockWakeupListener) {
            mWakeupListener = wakeupListener;
        }
        synchronized (mLockRecognitionListener) {
            mRecognitionListener = listener;
        }
        try {
            mIRecognizer.startRecognition(mIWakeupListener, mIRecognitionListener);
        } catch (RemoteException e) {
            throw new VoiceException("startRecognition", e);
        }
    }

    /**
     * Not synchronized. If the remote stop throws, the listeners have already been cleared.
     */
    void stopRecognition() throws VoiceException{

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        // Listeners are cleared before the remote stop, under the stubs' locks, so a callback that
        // is running ends first. Late events from the service after this point are discarded.
        synchronized (mLockWakeupListener) {
            mWakeupListener = null;
        }
        synchronized (mLockRecognitionListener) {
            mRecognitionListener = null;
        }
        try {
            mIRecognizer.stopRecognition();
        } catch (RemoteException e) {
            throw new VoiceException("stopRecognition", e);
        }
    }

    /**
     * A null listener is accepted, and the stub then drops all data.
     */
    void startBeamFormingListen(RawDataListener rawDataListener) throws VoiceException {
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        mRawDataListener = rawDataListener;
        try {
            mIRecognizer.startBeamFormingListen(mIRawDataListener);
        } catch (RemoteException e) {
            throw new VoiceException("startBeamFormingListen", e);
        }
    }

    /**
     * Leaves mRawDataListener set, so a later start without a new listener would reuse it only if
     * the caller passes the same one.
     */
    void stopBeamFormingListen() throws VoiceException {

        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        try {
            mIRecognizer.stopBeamFormingListen();
        } catch (RemoteException e) {
            throw new VoiceException("stopBeamFormingListen", e);
        }
    }

    void setSoundEnabled(boolean enabled) throws VoiceException{
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        try {
            mIRecognizer.setSoundEnabled(enabled);
        } catch (RemoteException e) {
            throw new VoiceException("setSoundEnabled", e);
        }
    }

    /**
     * Only asks the service to disconnect. isBind and the proxy are not changed here.
     */
    void disconnectService() throws VoiceException{
        if (mIRecognizer == null) {
            throw new VoiceException("The voice service disconnected!");
        }
        try {
            mIRecognizer.disconnectService();
        } catch (RemoteException e) {
            throw new VoiceException("disconnectService", e);
        }
    }

    /**
     * Built from the VersionInfo constants. afterOnServiceConnected checks the service's version
     * against this value.
     */
    @Override
    public Version getVersion() {
        return new Version(VersionInfo.version_channel, VersionInfo.version_name,
                VersionInfo.version_code, VersionInfo.version_min);
    }

    /**
     * Replaces the proxy directly, without binding or a version check. Every null check in this
     * class then uses this value.
     */
    protected void setIRecognizer(IRecognizer recognizer){
        this.mIRecognizer = recognizer;
    }
}
