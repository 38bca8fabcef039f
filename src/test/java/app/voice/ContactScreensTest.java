/*
 * Drives the new-contact, delete-contact and phonebook screens end to end through PhoneHost. Each
 * test starts the phone on MainWindow, then either hands a command straight to the recognizer's
 * listener (hear) or passes a phrase through recognition (say). Each helper clears phone.said
 * first and returns what was spoken afterwards. Expected prompts come from P, the LocaleProfile
 * active once the phone has started, so the text follows whichever profile the locale selected.
 * Rows written by add go straight to the provider, so a test that adds contacts after start calls
 * loadContacts before searching them.
 */
package app.voice;

import static org.junit.Assert.*;

import android.media.AudioManager;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import com.elreria.lili.MainWindow;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.voice.stubs.PhoneHost;

// New contact, phonebook and delete contact, from MainWindow's commands 201, 202, 203 and their prompts.
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    /**
     * Set by phone() after start and read for every expected prompt, so it is unset until a test
     * has called phone().
     */
    static LocaleProfile P;

    /**
     * Writes one row, with the number in slot 0, through a ContactManager that is then dropped;
     * the static lists are not refreshed here.
     */
    static void add(String name, String number) {
        SavedSettings s = new SavedSettings();
        s.label = name;
        s.phoneNumbers[0] = number;
        new ContactManager(RuntimeEnvironment.getApplication()).insertContact(RuntimeEnvironment.getApplication(), s);
    }

    /**
     * Contacts are added before start so the first screen already sees them; said is cleared at
     * the end so startup speech never reaches a test's first assertion.
     */
    static PhoneHost phone(boolean contacts) {
        PhoneHost phone = new PhoneHost();
        if (contacts) {
            add("Anna Bianchi", "3207654321");
            add("Luca Verdi", "3471112223");
            add("Mario Rossi", "3331234567");
        }
        phone.start();
        P = LocaleSelector.activeProfile;
        assertTrue(phone.top() instanceof MainWindow);
        phone.said.clear();
        return phone;
    }

    // The recognizer of the screen on top hands a command to its listener, as it does after a
    // recognized phrase. Used where hidden strings keep the recognizer's own words from ever
    // classifying a phrase (commands 201/202/203, yes = 5, no = 6).
    static String hear(PhoneHost phone, int command, String parameter) throws Exception {
        phone.said.clear();
        phone.command(command, parameter);
        return phone.said.toString();
    }

    static String say(PhoneHost phone, String phrase) {
        phone.said.clear();
        phone.say(phrase);
        return phone.said.toString();
    }

    @Test
    public void newContactIsDictatedConfirmedAndSaved() throws Exception {
        PhoneHost phone = phone(false);
        // Command 201 with a name skips the name prompt and asks for confirmation; command 5 then
        // accepts it and the number prompt follows.
        assertEquals("[Did you say luca verdi?]", hear(phone, 201, "luca verdi"));
        assertEquals("[" + P.sayNumberPrompt + "]", hear(phone, 5, ""));
        // Music is set to 5 so that the volume key below has a known level to step down from.
        AudioManager audio = phone.top().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        phone.press(KeyEvent.KEYCODE_VOLUME_DOWN);   // one step down, then the beep (kept from 4)
        // The saved volume is 4: one step below the 5 set before the key, and stored before the
        // beep raises the stream.
        assertEquals(4, ((NewContactActivity) phone.top()).messageBuilder.savedVolume);
        assertTrue(say(phone, "333 1234").startsWith("[The number is "));
        assertEquals("[" + P.repeatNumberMessage + "]", hear(phone, 5, ""));
        // A second dictation of "5" is read back as digits separated by commas.
        assertTrue(say(phone, "5").contains(", 5, "));
        hear(phone, 5, "");
        // no more digits: saved; the name is split by a hidden string, the number gets '+'/'#'/'*'
        // between digits from the hidden blank words, the screen still ends with its EXIT_MESSAGE.
        String said = hear(phone, 6, "");
        assertTrue(phone.top() instanceof MainWindow);
        SavedSettings saved = new ContactManager(phone.top()).findContactByName("LUCAVERDI");
        assertEquals(String.format("[" + P.contactSavedFormat + "]", saved.label), said);
        // With separators stripped, the saved digits are 3331234 from the first dictation followed
        // by 5 from the second, showing that repeated dictations append.
        assertEquals("33312345", saved.phoneNumbers[0].replaceAll("\\D", ""));
        // An unknown phrase now gets the repeat prompt from MainWindow, proving the recognizer is
        // listening again after the screen closed.
        assertEquals("[" + P.repeatPrompt + "]", say(phone, "hello"));   // MainWindow listens again
    }

    @Test
    public void newContactChecksNameAndNumber() throws Exception {
        PhoneHost phone = phone(true);
        // Without a parameter, command 201 asks for the name first.
        assertEquals("[" + P.newContactPrompt + "]", hear(phone, 201, ""));
        // A six-word name is refused, and a name already in the contacts is refused next.
        assertEquals("[" + P.invalidNameMessage + "]", say(phone, "one two three four five six"));
        assertEquals("[" + P.existingContactMessage + "]", say(phone, "mario rossi"));
        assertEquals("[Did you say paolo?]", say(phone, "paolo"));
        // a spoken yes is classified through hidden words: two tries, then cancelled
        assertEquals("[" + P.commandRetryPrompt + "]", say(phone, "yes"));
        assertEquals("[" + P.cancelledMessage + "]", say(phone, "yes"));
        assertTrue(phone.top() instanceof MainWindow);

        hear(phone, 201, "paolo");
        hear(phone, 5, "");
        phone.said.clear();
        // A no-match error during the number step repeats the number prompt once the 1600 ms wait
        // has run.
        phone.recognitionError(SpeechRecognizer.ERROR_NO_MATCH).waitFor(1600);
        assertEquals("[" + P.sayNumberPrompt + "]", phone.said.toString());
        say(phone, "333");
        // Answering no after a partial number asks for the number again instead of saving it.
        assertEquals("[" + P.sayNumberAgainPrompt + "]", hear(phone, 6, ""));
        assertEquals("[" + P.invalidNumberPrompt + "]", say(phone, "hello"));
        // A second phrase that is not a number, followed by the wait, cancels the screen.
        say(phone, "hello");
        phone.waitFor(1600);
        assertEquals("[" + P.cancelledMessage + "]", phone.said.toString());
        // The static list still holds only the three starting contacts, so nothing was saved.
        assertEquals(3, ContactManager.contacts.size());
    }

    @Test
    public void deleteContactAsksThenDeletes() throws Exception {
        PhoneHost phone = phone(false);
        // With an empty list, both the delete command and the phonebook command answer that there
        // are no contacts.
        assertEquals("[" + P.noContactsMessage + "]", hear(phone, 202, "anna"));
        assertEquals("[" + P.noContactsMessage + "]", hear(phone, 203, "anna"));
        add("Anna Bianchi", "3207654321");
        add("Mario Rossi", "3331234567");
        // The two rows added above reach the static lists only through this reload.
        new ContactManager(phone.top()).loadContacts();
        // A name that matches nothing gets the results phrase and no question, so nothing can be
        // deleted.
        assertEquals("[Results for zorro]", hear(phone, 202, "zorro"));
        assertEquals("[Did you say Anna Bianchi?]", hear(phone, 202, "anna"));
        // Confirming with 5 deletes the contact and speaks the done text.
        assertEquals("[" + P.doneText + "]", hear(phone, 5, ""));
        assertEquals("[" + P.deleteContactPrompt + "]", hear(phone, 202, ""));
        assertEquals("[Did you say Mario Rossi?]", say(phone, "mario"));
        // The spoken yes fails twice, so the second deletion is cancelled, and the reload below
        // still shows its contact.
        say(phone, "yes");
        assertEquals("[" + P.cancelledMessage + "]", say(phone, "yes"));
        new ContactManager(phone.top()).loadContacts();
        assertEquals("[Mario Rossi]", ContactManager.displayNames.toString());
    }

    @Test
    public void phonebookReadsAndBrowses() throws Exception {
        // holdSpeech(true) is set before reading and is released only together with the center key
        // further down.
        PhoneHost phone = phone(true).holdSpeech(true);
        // A found contact is read as its name, then each digit of its number separated by commas.
        assertEquals("[Mario Rossi. 3, 3, 3, 1, 2, 3, 4, 5, 6, 7]", hear(phone, 203, "mario"));
        phone.said.clear();
        phone.press(KeyEvent.KEYCODE_VOLUME_UP).press(KeyEvent.KEYCODE_VOLUME_DOWN);
        // Contacts are ordered first, Luca, Mario, so volume up after the last one wraps round to
        // the first, and volume down goes back to the last.
        assertEquals("[Anna Bianchi. 3, 2, 0, 7, 6, 5, 4, 3, 2, 1, Mario Rossi. 3, 3, 3, 1, 2, 3, 4, 5, 6, 7]", phone.said.toString());
        phone.said.clear();
        phone.press(KeyEvent.KEYCODE_DPAD_CENTER).holdSpeech(false);
        // The center key leaves the phonebook with the alternate exit message and returns to
        // MainWindow.
        assertEquals("[" + P.exitMessageAlt + "]", phone.said.toString());
        assertTrue(phone.top() instanceof MainWindow);

        // none matches: from the first contact of the same initial, read through to the end
        assertEquals("[" + P.readContactPrompt + "]", hear(phone, 203, ""));
        assertEquals("[Results for lorenzo. Luca Verdi. 3, 4, 7, 1, 1, 1, 2, 2, 2, 3, Mario Rossi. 3, 3, 3, 1, 2, 3, 4, 5, 6, 7, "
                + "Anna Bianchi. 3, 2, 0, 7, 6, 5, 4, 3, 2, 1, " + P.exitMessage + "]", say(phone, "lorenzo"));
        assertTrue(phone.top() instanceof MainWindow);
    }
}
