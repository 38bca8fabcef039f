/*
 * Drives the voice query dialog through the PhoneHost stub: each test opens it with a prompt, a
 * request type and a parameter flag, then feeds it recognized speech, recognition errors or key
 * presses. The answer is read from the result intent of the finished activity. ask() first proves
 * the MESSAGE extra was spoken, and answer() folds the result into one "COMMAND PARAMETER" string.
 * Retries are detected by the last spoken line, which must be one of the locale profile's retry
 * prompts before the final answer arrives.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import app.voice.stubs.PhoneHost;

/** QueryDialog asks MESSAGE, listens and answers COMMAND / PARAMETER. */
@RunWith(RobolectricTestRunner.class)
public class QueryDialogAnswersTest {
    /**
     * Sixteen words, one over the 15-word limit, so one utterance earns a retry and two in a row
     * use up both tries.
     */
    static final String TOO_LONG = "uno due tre quattro cinque sei sette otto nove dieci undici dodici tredici quattordici quindici sedici";
    /**
     * start() returns the host itself, so every test gets an already started phone.
     */
    final PhoneHost phone = new PhoneHost().start();
    /**
     * Field initializers run in order, so the profile is read after the phone has started; prompts
     * are compared with its fields, not with literal text.
     */
    final LocaleProfile p = LocaleSelector.activeProfile;

    /**
     * Uses request code -1 and treats whatever activity is on top afterwards as the dialog; the
     * prompt must already be spoken before any answer is fed.
     */
    Activity ask(int type, boolean parameter) {
        phone.open(new Intent(RuntimeEnvironment.getApplication(), QueryDialog.class).putExtra("MESSAGE", "Which one?")
                .putExtra("REQUEST_TYPE", type).putExtra("REQUEST_PARAMETER", parameter), -1);
        assertEquals("Which one?", last(phone.said));
        return phone.top();
    }

    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Fails unless the dialog has already finished; a missing COMMAND shows as -1 and a missing
     * PARAMETER as "null", so "0 " means command 0 with an empty parameter string.
     */
    static String answer(Activity dialog) {
        assertTrue(dialog.isFinishing());
        Intent result = shadowOf(dialog).getResultIntent();
        return result.getIntExtra("COMMAND", -1) + " " + result.getStringExtra("PARAMETER");
    }

    @Test
    public void asksAndReturnsTheParameter() {
        Activity dialog = ask(2, true);
        // say() returns the host, so the spoken list is read right after the utterance is handled.
        assertEquals(p.retryPrompt, last(phone.say(TOO_LONG).said));   // more than 15 words: once more
        phone.say("Mario Rossi");
        // The parameter comes back lower-cased, with command 0.
        assertEquals("0 mario rossi", answer(dialog));
        // The host logs the return to the caller only once the dialog has finished.
        assertEquals("back from QueryDialog", last(phone.events));
    }

    /** Only "" is classified in group 600 (command 6, the other answers' words are hidden). */
    @Test
    public void requestTypesGiveTwoTries() {
        // Type 3 with no parameter: an unmatched answer gets the command retry prompt, and an
        // empty utterance on the second try gives command 6 with an empty parameter.
        Activity dialog = ask(3, false);
        assertEquals(p.commandRetryPrompt, last(phone.say("sì").said));
        phone.say("");
        assertEquals("6 ", answer(dialog));
        // Two unmatched answers in a row give up with command 0 and an empty parameter.
        dialog = ask(3, false);
        phone.say("sì").say("certo");
        assertEquals("0 ", answer(dialog));
        // Type 1 retries with the plain prompt even without a parameter, and two empty utterances
        // give up the same way.
        dialog = ask(1, false);
        assertEquals(p.retryPrompt, last(phone.say("").said));
        phone.say("");
        assertEquals("0 ", answer(dialog));
        // Type 2 without a parameter takes the empty utterance as command 6 on the first try, with
        // no retry.
        dialog = ask(2, false);
        phone.say("");
        assertEquals("6 ", answer(dialog));
        // Two overlong utterances use up the parameter tries, so nothing of them is returned.
        dialog = ask(2, true);
        phone.say(TOO_LONG).say(TOO_LONG);
        assertEquals("0 ", answer(dialog));
    }

    @Test
    public void recognitionErrorsRepeatThenGiveUp() {
        Activity dialog = ask(2, true);
        // Snapshot of the spoken count, proving the error adds nothing straight away.
        int said = phone.said.size();
        phone.recognitionError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(said, phone.said.size());
        // The prompt is repeated only after the 1500 ms wait, not at the moment of the error.
        assertEquals("Which one?", last(phone.waitFor(1500).said));
        phone.recognitionError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        // A second error does not finish the dialog at once; it gives up only after the same
        // delay.
        assertTrue(!dialog.isFinishing());
        phone.waitFor(1500);
        assertEquals("0 ", answer(dialog));
    }

    @Test
    public void keysChangeVolumeAndCenterStopsSpeech() {
        Activity dialog = ask(2, true);
        AudioManager audio = (AudioManager) dialog.getSystemService(Context.AUDIO_SERVICE);
        // Music-stream steps are scaled onto the notification stream because the two can have
        // different maxima; with maxima of 7 and 15, for example, a music level of 6 expects
        // round(6*7/15) = 3.
        float ratio = (float) audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // From music level 5, volume up sets the notification stream to the scaled value of 6.
        phone.press(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(Math.round(6 * ratio), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));       // the beep plays at 12
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);                   // as when the beep ends
        // Down from music 5 expects the scaled 4, so the step is counted from the music level,
        // which the beep had changed.
        phone.press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(Math.round(4 * ratio), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // Taken before the press so the stop is checked on the engine the dialog speaks with.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        phone.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shadowOf(tts).isStopped());
        phone.say("Mario");                                                       // still listening
        // The centre key silences speech only; the dialog keeps listening and returns the next
        // utterance.
        assertEquals("0 mario", answer(dialog));
    }
}
