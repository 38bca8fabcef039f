/*
 * Drives MainWindow's voice handling through PhoneHost, which starts the activity, speaks phrases
 * into the latest recognizer and pumps the main looper until the app falls quiet. Each test then
 * compares the last entry of PhoneHost's said or events log against the active LocaleProfile's
 * texts. The first test feeds only phrases and recognition errors, so it exercises the retry rule.
 * The other two call CommandDispatcher.onCommand directly with numeric commands and a parameter,
 * bypassing classification. Every check reads after a pump(), because speech, screens and calls
 * only reach the logs once the looper has run.
 */
package com.elreria.lili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.voice.ContactManager;
import app.voice.LocaleProfile;
import app.voice.LocaleSelector;
import app.voice.LocalizedDates;
import app.voice.SavedSettings;
import app.voice.stubs.PhoneHost;

/** Voice commands in MainWindow (speech -> VoiceCommandRecognizer -> CommandDispatcher). */
@RunWith(RobolectricTestRunner.class)
public class MainWindowCommandsTest {
    /**
     * Returns the newest entry; an empty list makes get(-1) throw IndexOutOfBoundsException, so
     * each check must follow something that was said or logged.
     */
    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /** The date/time/battery/help/cancel/call words are hidden strings: such phrases are not
     *  classified (nor answered by the recognizer's global commands), they take the retry rule. */
    @Test
    public void spokenCommandRetriesThenGivesUp() {
        PhoneHost phone = new PhoneHost().start();
        LocaleProfile p = LocaleSelector.activeProfile;
        int before = phone.said.size();
        phone.recognitionError(SpeechRecognizer.ERROR_NO_MATCH);      // no retry pending: listens again
        assertEquals(before, phone.said.size());
        // The unclassified phrases show the rule. The first miss asks for a repeat. The second
        // miss in a row gives unknownCommandMessage, and the next miss starts the count over.
        assertEquals(p.repeatPrompt, last(phone.say("che giorno è oggi").said));
        assertEquals(p.unknownCommandMessage, last(phone.say("che ore sono").said));
        assertEquals(p.repeatPrompt, last(phone.say("livello batteria").said));   // count starts again
        // A recognition error after one missed phrase ends the round with notUnderstoodMessage
        // instead of asking again.
        assertEquals(p.notUnderstoodMessage, last(phone.recognitionError(SpeechRecognizer.ERROR_NO_MATCH).said));
        assertEquals(p.repeatPrompt, last(phone.say("aiuto").said));
        // The last miss in the test is again the second miss after a repeat prompt, so it gets
        // unknownCommandMessage.
        assertEquals(p.unknownCommandMessage, last(phone.say("chiama 12345").said));
    }

    /** CommandDispatcher's own branches, as the recognizer would hand them over. */
    @Test
    public void commandBranchesAnswer() {
        PhoneHost phone = new PhoneHost().start();
        MainWindow window = (MainWindow) phone.top();
        CommandDispatcher commands = new CommandDispatcher(window);
        LocaleProfile p = LocaleSelector.activeProfile;
        // Battery state is broadcast before asking, with level 57 and discharging, so command 2
        // has a known level to report; pump() delivers the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        phone.pump();
        commands.onCommand(3, "");
        assertEquals(LocalizedDates.getFormattedDate(window.tts.getLanguageCode()), last(phone.pump().said));
        commands.onCommand(4, "");
        assertEquals(LocalizedDates.getFormattedTime(window.tts.getLanguageCode()), last(phone.pump().said));
        commands.onCommand(2, "");
        // Only the prefix is compared, since the answer may continue after the formatted level.
        assertTrue(last(phone.pump().said).startsWith(String.format(p.batteryFormat, 57)));
        commands.onCommand(7, "");
        assertEquals(p.cancelledMessage, last(phone.pump().said));
        commands.onCommand(204, "");
        assertEquals(p.unknownCommandMessage, last(phone.pump().said));
        // An unknown command still leaves the window listening.
        assertTrue(window.listening);
        commands.onCommand(401, "mario");                              // empty phone book
        assertEquals(p.noContactsMessage, last(phone.pump().said));
        commands.onCommand(401, "+39 0123 4567");                      // a number needs no contact
        // The number is put into the tel: data as spoken, with its plus sign and spaces, and no
        // contact lookup happens.
        assertEquals("android.intent.action.CALL tel:+39 0123 4567", last(phone.pump().events));
        // The current size marks where the guide's events begin, so the first new event must be
        // its screen.
        int screens = phone.events.size();
        commands.onCommand(1, "");
        assertEquals("screen UserGuideActivity", phone.pump().events.get(screens));
        assertEquals("back from UserGuideActivity", last(phone.events));
        // Answering "blah" with the repeat prompt proves a recognizer listens again once the guide
        // has returned.
        phone.say("blah");                                             // listening again after the guide
        assertEquals(p.repeatPrompt, last(phone.said));
    }

    /** Call (401): a contact by name, an unknown name, and no name (QueryDialog, request 101). */
    @Test
    public void callsContactOrAsksWho() {
        PhoneHost phone = new PhoneHost();
        SavedSettings mario = new SavedSettings();
        mario.label = "Mario Rossi";
        mario.phoneNumbers[0] = "3331234567";
        // The contact is written to the provider before start(), so it already exists when
        // MainWindow is created.
        new ContactManager(RuntimeEnvironment.getApplication()).insertContact(RuntimeEnvironment.getApplication(), mario);
        phone.start();
        CommandDispatcher commands = new CommandDispatcher((MainWindow) phone.top());
        LocaleProfile p = LocaleSelector.activeProfile;
        // The lower-case name still reaches the contact saved as "Mario Rossi", and its stored
        // number is dialled.
        commands.onCommand(401, "mario rossi");
        assertEquals("android.intent.action.CALL tel:3331234567", last(phone.pump().events));
        commands.onCommand(401, "giovanni");
        // A name with no match is read back inside contactFormat.
        assertEquals(String.format(p.contactFormat, "giovanni"), last(phone.pump().said));
        commands.onCommand(401, "");
        // With no name the dispatcher speaks callPrompt and opens QueryDialog for the answer.
        assertEquals(p.callPrompt, last(phone.pump().said));
        assertEquals("screen QueryDialog", last(phone.events));
        phone.say("Mario Rossi");
        assertEquals("android.intent.action.CALL tel:3331234567", last(phone.events));
        // The dialog closes before the call starts, so its "back from" event sits just ahead of
        // the call.
        assertEquals("back from QueryDialog", phone.events.get(phone.events.size() - 2));
    }
}
