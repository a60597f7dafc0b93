/*
 * Binds a recognizer manager and a speaker manager to the installed voice services under
 * Robolectric, then runs each job once and prints every callback: a grammar is added and three
 * utterances are heard, raw audio is recorded while beam-forming listening is on, and one sentence
 * is spoken and waited for before both managers unbind. Under Robolectric the result of
 * bindService arrives as a task posted to the main looper, so the looper is idled before the first
 * call through the managers.
 */
package com.drarolin.robot.sdk.voice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drarolin.robot.coreservice.voiceservice.RecognitionService;
import com.drarolin.robot.coreservice.voiceservice.TextToSpeechService;
import com.drarolin.robot.sdk.base.bind.ServiceBinder.BindStateListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionListener;
import com.drarolin.robot.sdk.voice.recognition.RecognitionResult;
import com.drarolin.robot.sdk.voice.recognition.WakeupListener;
import com.drarolin.robot.sdk.voice.recognition.WakeupResult;
import com.drarolin.robot.sdk.voice.tts.TtsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the library's jobs once against the voice service stand-ins in stubs/:
 * mvn -B test -Dtest=VoiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {

    /**
     * Each manager gets its own listener carrying its name, so the bind and unbind lines of the
     * two bindings can be told apart.
     */
    private static BindStateListener printing(String name) {
        return new BindStateListener() {
            public void onBind() {
                System.out.println(name + " bound");
            }

            public void onUnbind(String reason) {
                System.out.println(name + " unbound: " + reason);
            }
        };
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecognitionService recognitionService = RecognitionService.install();
        TextToSpeechService speechService = TextToSpeechService.install();
        RecognizerManager recognizer = new RecognizerManager();
        SpeakerManager speaker = new SpeakerManager();
        recognizer.bindService(context, printing("recognizer"));
        speaker.bindService(context, printing("speaker"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("language: " + recognizer.getLanguage());

        // The verb slot must hold go or turn and the way slot may be left out, so the grammar
        // accepts go, turn, go left, turn right and the like. For turn left, the verb takes "
        // turn" and leaves " left". Skipping the optional slot would leave words over, so the way
        // slot takes " left" and nothing remains.
        recognizer.addGrammarConstraint(recognizer.createGrammarConstraint("{\"name\":\"move\","
                + "\"slotList\":[{\"name\":\"verb\",\"isOptional\":false,\"word\":[\"go\",\"turn\"]},"
                + "{\"name\":\"way\",\"isOptional\":true,\"word\":[\"left\",\"right\"]}]}"));
        recognizer.startRecognition(new WakeupListener() {
            public void onStandby() {
                System.out.println("wake-up: standby");
            }

            public void onWakeupResult(WakeupResult wakeupResult) {
                System.out.println("wake-up: " + wakeupResult.getResult());
            }

            public void onWakeupError(String error) {
                System.out.println("wake-up error: " + error);
            }
        }, new RecognitionListener() {
            public void onRecognitionStart() {
                System.out.println("recognition: start");
            }

            public boolean onRecognitionResult(RecognitionResult recognitionResult) {
                System.out.println("recognition: " + recognitionResult.getResult());
                return true;
            }

            public boolean onRecognitionError(String error) {
                System.out.println("recognition error: " + error);
                return false;
            }
        });
        // hello robot is a wake-up phrase, so it reaches onWakeupResult. turn left fits the
        // grammar and gives a result, and jump fits nothing and gives a recognition error.
        recognitionService.hear("hello robot");
        recognitionService.hear("turn left");
        recognitionService.hear("jump");
        recognizer.stopRecognition();

        recognizer.beamForming(true);
        recognizer.startBeamFormingListen((data, dataLength) ->
                System.out.println("raw audio: " + dataLength + " bytes"));
        // The buffer is SAMPLE_RATE times BIT_RATE, divided by 8 and then by 10, in int arithmetic
        // from left to right. The listener prints that same length, since record passes the
        // array's length along.
        recognitionService.record(new byte[recognizer.SAMPLE_RATE * recognizer.BIT_RATE / 8 / 10]);
        recognizer.stopBeamFormingListen();

        speaker.speak("Hello, I am the robot", new TtsListener() {
            public void onSpeechStarted(String words) {
                System.out.println("speech started: " + words);
            }

            public void onSpeechFinished(String words) {
                System.out.println("speech finished: " + words);
            }

            public void onSpeechError(String words, String error) {
                System.out.println("speech error: " + words + ": " + error);
            }
        });
        // Waits for the sentence to end, so its callbacks print before the managers unbind.
        speaker.waitForSpeakFinish(1000);

        recognizer.unbindService();
        speaker.unbindService();
        System.out.println("unbound both");
    }
}
