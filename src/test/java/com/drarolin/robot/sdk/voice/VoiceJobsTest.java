/*
 * Tests each voice job by binding a recognizer and a speaker to newly installed services before
 * every test, driving the services' hear and record or the managers' calls, then comparing what
 * one shared listener logged. Events implements every listener interface and appends a short entry
 * per callback: bind-state entries go to binds and all others to events. This lets a whole
 * callback sequence be checked with one assertEquals. Error entries keep only a tag, except speech
 * errors, which keep the error text.
 */
package com.drarolin.robot.sdk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Looper;

import com.drarolin.robot.coreservice.voiceservice.RecognitionService;
import com.drarolin.robot.coreservice.voiceservice.TextToSpeechService;
import com.drarolin.robot.sdk.base.bind.ServiceBinder.BindStateListener;
import com.drarolin.robot.sdk.base.version.Version;
import com.drarolin.robot.sdk.voice.audiodata.RawDataListener;
import com.drarolin.robot.sdk.voice.grammar.GrammarConstraint;
import com.drarolin.robot.sdk.voice.grammar.Slot;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test a job, through the managers bound to the voice service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    private static final String MOVE = "{\"name\":\"move\",\"slotList\":["
            + "{\"name\":\"verb\",\"isOptional\":false,\"word\":[\"go\",\"turn\"]},"
            + "{\"name\":\"way\",\"isOptional\":true,\"word\":[\"left\",\"right\"]}]}";

    private final List<String> binds = new ArrayList<>();
    /**
     * Synchronized because some tests fire callbacks from pool threads while the test thread also
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Events listener = new Events();
    /**
     * JUnit builds a new instance for each test, so each test starts with unbound managers and
     * empty logs.
     */
    private final RecognizerManager recognizer = new RecognizerManager();
    private final SpeakerManager speaker = new SpeakerManager();
    private RecognitionService recognition;
    private TextToSpeechService tts;

    private class Events implements BindStateListener, WakeupListener, RecognitionListener,
            RawDataListener, TtsListener {
        public void onBind() {
            binds.add("bind");
        }

        public void onUnbind(String reason) {
            binds.add("unbind");
        }

        public void onStandby() {
            events.add("standby");
        }

        public void onWakeupResult(WakeupResult wakeupResult) {
            events.add("wakeup " + wakeupResult.getResult());
        }

        public void onWakeupError(String error) {
            events.add("wakeup error");
        }

        public void onRecognitionStart() {
            events.add("start");
        }

        public boolean onRecognitionResult(RecognitionResult recognitionResult) {
            events.add("result " + recognitionResult.getResult());
            return true;
        }

        public boolean onRecognitionError(String error) {
            events.add("error");
            return false;
        }

        public void onRawData(byte[] data, int dataLength) {
            events.add("raw " + dataLength);
        }

        public void onSpeechStarted(String words) {
            events.add("started " + words);
        }

        public void onSpeechFinished(String words) {
            events.add("finished " + words);
        }

        public void onSpeechError(String words, String error) {
            events.add("error " + error);
        }
    }

    @Before
    public void bind() {
        recognition = RecognitionService.install();
        tts = TextToSpeechService.install();
        connect();
    }

    private void connect() {
        recognizer.bindService(RuntimeEnvironment.getApplication(), listener);
        speaker.bindService(RuntimeEnvironment.getApplication(), listener);
        // Robolectric delivers the binding results as tasks on the main looper. Idling it runs
        // them, so the managers are bound when the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindRegistersTheWatcherUnbindRemovesItAndAMismatchIsRefused() {
        // Binding registers the app's package name as a watcher with each service, and unbinding
        // removes it.
        Set<String> watchers = Set.of(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(List.of("bind", "bind"), binds);
        assertEquals(watchers, recognition.watchers);
        assertEquals(watchers, tts.watchers);

        recognizer.unbindService();
        speaker.unbindService();
        assertTrue(recognition.watchers.isEmpty());
        assertTrue(tts.watchers.isEmpty());

        // Lowering both services' code and min to 400000 makes the reconnect fail the version
        // check. The log then ends with two unbinds and holds no third bind, so a refused binding
        // never reports onBind and neither manager counts as bound.
        recognition.version = tts.version = new Version("STABLE", "0.4.0", 400000, 400000);
        connect();
        assertEquals(List.of("bind", "bind", "unbind", "unbind"), binds);
        assertFalse(recognizer.isBind());
        assertFalse(speaker.isBind());
    }

    @Test
    public void aLostServiceReportsUnbindAndUnbindStillReleasesTheBinding() {
        // The recognizer binds first. The host calls onServiceDisconnected when the service dies.
        ServiceConnection connection = connections().get(0);
        // Calling onServiceDisconnected directly acts as the service dying. The manager must
        // report unbind once, and its later unbindService must still take the connection off the
        // bound list.
        connection.onServiceDisconnected(null);
        recognizer.unbindService();
        assertEquals(List.of("bind", "bind", "unbind"), binds);
        assertFalse(connections().contains(connection));
    }

    private static List<ServiceConnection> connections() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
    }

    @Test
    public void anyLanguageButEnglishReadsAsOne() throws Exception {
        // Both services answer 2 here, and both managers must turn it into 1.
        recognition.language = tts.language = 2;
        assertEquals(1, recognizer.getLanguage());
        assertEquals(1, speaker.getLanguage());
    }

    @Test
    public void grammarComesFromJsonAndBadJsonOrASystemGrammarIsRefused() throws Exception {
        // Slot 1 of MOVE is way, the optional one, so this checks that the JSON fields name,
        // isOptional and word are read.
        Slot way = recognizer.createGrammarConstraint(MOVE).getSlotList().get(1);
        assertEquals("way", way.getName());
        assertTrue(way.isOptional());
        assertEquals(List.of("left", "right"), way.getWordList());

        // A name given as a number is refused as bad JSON. Swapping go for hello robot makes the
        // grammar accept hello robot, a system grammar, because the optional way slot can be left
        // out.
        assertThrows(VoiceException.class, () -> recognizer.createGrammarConstraint("{\"name\":1}"));
        assertThrows(VoiceException.class, () -> recognizer.createGrammarConstraint(
                MOVE.replace("\"go\"", "\"hello robot\"")));
    }

    @Test
    public void addedGrammarIsRecognizedUntilRemovedAndIllegalSlotsAreRefused() throws Exception {
        GrammarConstraint move = recognizer.createGrammarConstraint(MOVE);
        recognizer.addGrammarConstraint(move);
        recognizer.startRecognition(listener, listener);
        recognition.hear("go left");
        recognizer.removeGrammarConstraint(move);
        recognition.hear("go left");
        // standby comes from starting. The first go left gives start and a result. After removal,
        // the same phrase gives start and an error, because no grammar accepts it.
        assertEquals(List.of("standby", "start", "result go left", "start", "error"), events);

        assertThrows(IllegalStateException.class, () -> recognizer.addGrammarConstraint(
                new GrammarConstraint("cn", List.of(GrammarRulesTest.slot(false, "你好")))));
        assertThrows(IllegalArgumentException.class,
                () -> recognizer.addGrammarConstraint(new GrammarConstraint("none", List.of())));
    }

    @Test
    public void recognitionEventsReachTheListenersUntilStopped() throws Exception {
        recognizer.addGrammarConstraint(recognizer.createGrammarConstraint(MOVE));
        recognizer.startRecognition(listener, listener);
        // OK robot is logged as ok robot, because the service reports the listed wake-up phrase
        // rather than the words heard.
        recognition.hear("OK robot");
        recognition.hear("turn");
        // After stopRecognition nothing more may be logged, even though hello robot and turn would
        // both fit.
        recognizer.stopRecognition();
        recognition.hear("hello robot");
        recognition.hear("turn");
        assertEquals(List.of("standby", "wakeup ok robot", "start", "result turn"), events);
    }

    @Test
    public void stopRecognitionWaitsForTheCallbackThatIsRunning() throws Exception {
        CountDownLatch inCallback = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Only the wake-up callback is overridden: it signals that it is running, then blocks
        // until released.
        recognizer.startRecognition(new Events() {
            @Override
            public void onWakeupResult(WakeupResult wakeupResult) {
                inCallback.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, listener);
        // Two threads let the callback and stopRecognition run at the same time, as two concurrent
        // binder calls would.
        ExecutorService binderThreads = Executors.newFixedThreadPool(2);
        Future<?> heard = binderThreads.submit(() -> {
            recognition.hear("ok robot");
            return null;
        });
        inCallback.await(2, TimeUnit.SECONDS);
        Future<?> stopped = binderThreads.submit(() -> {
            recognizer.stopRecognition();
            return null;
        });
        // stopRecognition must still be blocked 200 milliseconds later, because the callback it
        // waits for is held open.
        assertThrows(TimeoutException.class, () -> stopped.get(200, TimeUnit.MILLISECONDS));
        // Once the callback is released, both calls must finish within two seconds.
        release.countDown();
        heard.get(2, TimeUnit.SECONDS);
        stopped.get(2, TimeUnit.SECONDS);
        binderThreads.shutdown();
    }

    @Test
    public void recordedBytesReachTheRawDataListener() throws Exception {
        recognizer.beamForming(true);
        recognizer.startBeamFormingListen(listener);
        // The first 320 bytes arrive while listening and log raw 320. The second record comes
        // after stopBeamFormingListen and must log nothing.
        recognition.record(new byte[320]);
        recognizer.stopBeamFormingListen();
        recognition.record(new byte[320]);
        assertTrue(recognition.beamForming);
        assertEquals(List.of("raw 320"), events);
    }

    @Test
    public void soundSwitchAndDisconnectReachTheService() throws Exception {
        // Turning sound off must reach the service's flag. disconnectService must end recognition
        // and beam-forming listening at the service, so only the standby from startRecognition is
        // logged.
        recognizer.setSoundEnabled(false);
        recognizer.startRecognition(listener, listener);
        recognizer.startBeamFormingListen(listener);
        recognizer.disconnectService();
        recognition.hear("ok robot");
        recognition.record(new byte[320]);
        assertFalse(recognition.soundEnabled);
        assertEquals(List.of("standby"), events);
    }

    @Test
    public void speechEndsFinishedOrStoppedOneUtteranceAtATime() throws Exception {
        speaker.speak("hello there", listener);
        // A second speak while the first utterance is still pending is refused with
        // VoiceException.
        assertThrows(VoiceException.class, () -> speaker.speak("again", listener));
        speaker.waitForSpeakFinish(1000);
        speaker.speak("a long sentence to stop", listener);
        // Stopping ends the utterance through onSpeechError with the error stopped, after which a
        // new speak is accepted.
        speaker.stopSpeak();
        speaker.speak("hi", listener);
        speaker.waitForSpeakFinish(1000);
        assertEquals(List.of("started hello there", "finished hello there",
                "started a long sentence to stop", "error stopped", "started hi", "finished hi"),
                events);
    }

    @Test
    public void speechThatEndsAtOnceLeavesNoWaitHanging() throws Exception {
        // Empty text fails at once with Nothing to speak, and waitForSpeakFinish must still return
        // rather than wait on an utterance that has already ended.
        speaker.speak("", listener);
        // Waited for on a daemon thread, so that a wait that never ends fails the test.
        ForkJoinPool.commonPool().submit(() -> speaker.waitForSpeakFinish(100))
                .get(2, TimeUnit.SECONDS);
        assertEquals(List.of("error Nothing to speak"), events);
    }

    @Test
    public void aLostServiceEndsTheWaitForThePendingSpeech() throws Exception {
        // Sixty words keep the utterance pending when the speaker's connection, which was bound
        // second, is reported lost. The wait must then return within two seconds.
        speaker.speak(String.join(" ", Collections.nCopies(60, "word")), listener);
        connections().get(1).onServiceDisconnected(null);
        ForkJoinPool.commonPool().submit(() -> speaker.waitForSpeakFinish(100))
                .get(2, TimeUnit.SECONDS);
        // With the manager's connection gone, the utterance is stopped through the service's own
        // binder, taken from onBind.
        ISpeaker.Stub.asInterface(tts.onBind(null)).stopSpeak();
    }
}
