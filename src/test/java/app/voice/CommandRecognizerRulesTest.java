/*
 * Drives one VoiceCommandRecognizer through PhoneHost, whose say delivers each phrase, records
 * every CommandListener callback as text in heard, then checks the whole sequence. The recognizer
 * listens on command group 100 first, then on group 600 with global commands off, then in
 * command-and-text and text-only modes, so the expected list shows how group and mode change what
 * comes back.
 */
package app.voice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.voice.stubs.PhoneHost;

/** VoiceCommandRecognizer: what its words allow it to classify. Its per-word keyword matching
 *  rests on hidden strings (split / prefix), so only the whole-phrase tables (the SMS words and
 *  the command group keys) classify; everything else comes back as command 0 with the phrase. */
@RunWith(RobolectricTestRunner.class)
public class CommandRecognizerRulesTest {
    final List<String> heard = new ArrayList<>();

    @Test
    public void classifiesWhatItsWordsAllow() {
        PhoneHost phone = new PhoneHost().start();
        VoiceCommandRecognizer recognizer = new VoiceCommandRecognizer(phone.top(), new CommandListener() {
            @Override public void onCommand(int command, String parameter) { heard.add(command + ":" + parameter); }
            @Override public void onTextResult(int code, String text) { heard.add("text:" + text); }
            @Override public void onNoCommand() { heard.add("none"); }
        }, VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND, TtsManager.getInstance());
        recognizer.setCommandGroup(100);
        recognizer.startListening(false);
        for (String phrase : new String[]{"SMS per Mario Rossi", "messaggio", "Che giorno è", ""})
            phone.say(phrase);
        recognizer.setCommandGroup(600);
        // Set directly as a field; in group 600 without global commands, the expected list has
        // "SMS per Mario" come back as command 0 with the whole phrase.
        recognizer.globalCommandsEnabled = false;
        phone.say("SMS per Mario").say("");
        recognizer.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND_AND_TEXT);
        phone.say("Ciao").say("");
        recognizer.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_TEXT);
        phone.say("Ciao Mario");
        // Parameters come back lowercased, e.g. "SMS per Mario Rossi" yields 501 with "mario
        // rossi".
        assertEquals(Arrays.asList("none", "501:mario rossi", "none", "501:", "none", "0:che giorno è", "none", "6:",
                "0:sms per mario", "6:", "text:ciao", "6:", "text:ciao mario"), heard);
    }
}
