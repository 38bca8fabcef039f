/*
 * Runs the SMS screens end to end on a PhoneHost. It covers composing a message by voice from the
 * main window, reading received messages in the reader, storing incoming messages and alerting by
 * ringer mode, and the inbox manager's rules for counting, filtering and marking. Contacts are
 * inserted through ContactManager before start() so name lookups find them, and the locale profile
 * is read after start so expected speech comes from its formats. Most checks read the last or
 * second-to-last spoken line and the host's event log, where a sent message shows up as "sms to
 * <number>: <text>".
 */
package app.voice;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;

import com.elreria.lili.sms.DummySmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.voice.stubs.PhoneHost;

/** A new SMS from MainWindow, the SMS reader, an incoming SMS; with the SmsInboxManager
 *  rules and the error paths they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SmsScreensTest {
    static final Application APP = RuntimeEnvironment.getApplication();
    /**
     * Set only by phone(); tests that build their own PhoneHost leave it unset.
     */
    LocaleProfile text;

    /** The phone with these contacts (name, number, ...), MainWindow started. */
    PhoneHost phone(String... contacts) {
        PhoneHost phone = new PhoneHost();
        // Arguments are taken as name/number pairs, so an even count is expected; each pair
        // becomes one contact whose only number sits in slot 0.
        for (int i = 0; i < contacts.length; i += 2) {
            SavedSettings contact = new SavedSettings();
            contact.label = contacts[i];
            contact.phoneNumbers[0] = contacts[i + 1];
            new ContactManager(APP).insertContact(APP, contact);
        }
        // Started after the inserts so the main window can already look the contacts up.
        phone.start();
        text = LocaleSelector.activeProfile;
        return phone;
    }

    static String last(PhoneHost phone) {
        return phone.said.get(phone.said.size() - 1);
    }

    @Test
    public void newSmsIsDictatedHeardBackConfirmedSentAndAnnounced() throws Exception {
        PhoneHost phone = phone("Anna", "3331234567", "Marco", "3409876543");
        phone.say("messaggio a zorro");                       // nobody of that name
        // An unknown name is spoken back through contactFormat, and no editor opens.
        assertEquals(String.format(text.contactFormat, "zorro"), last(phone));
        // The message arrives in the middle of the flow, so the last step can check it is
        // announced once sending is done.
        phone.receiveSms("3409876543", "a che ora?");
        phone.say("messaggio a anna");
        assertEquals(String.format(text.contactMessageFormat, "Anna"), last(phone));
        // The wait lets the editor read the dictated text back after its delay.
        phone.say("ci vediamo alle otto").waitFor(1500);
        assertEquals(text.editorMessage + " ci vediamo alle otto", last(phone));
        phone.say("va bene");
        assertEquals(text.chooseCommandAfterEditMessage, last(phone));
        // Command 5 after the edit sends, using the number stored for the chosen contact.
        phone.command(5, "");
        assertTrue(phone.events.contains("sms to 3331234567: ci vediamo alle otto"));
        assertEquals(text.oneMessageNotice, last(phone));
        phone.command(5, "");
        // The announcement of the pending message is second to last: smsFormat with the contact
        // name and an empty second field, then ". " and the body.
        assertEquals(String.format(text.smsFormat, "Marco", "") + ". a che ora?", phone.said.get(phone.said.size() - 2));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void readerReadsEachMessageKeysMoveCenterAsksWhatToDo() throws Exception {
        PhoneHost phone = phone("Anna", "3331234567");
        phone.receiveSms("3331234567", "ciao come stai");
        phone.receiveSms("+393409876543", "sono marco");
        phone.holdSpeech(true);
        // Command 502 opens the reader over every unread message; its result intent is checked
        // once it exits.
        phone.command(502, "");
        Activity reader = phone.top();
        String anna = String.format(text.smsFormat, "Anna", "") + ". ciao come stai";
        assertEquals(anna, last(phone));
        phone.press(KEYCODE_VOLUME_DOWN);                     // before the first: the first again
        assertEquals(List.of(anna, anna), phone.said.subList(phone.said.size() - 2, phone.said.size()));
        phone.press(KEYCODE_VOLUME_UP);
        // A sender who is not a contact is spoken one character at a time, joined by ", ", so
        // "+393409876543" becomes "+, 3, 9, 3, ...".
        assertEquals(String.format(text.smsFormat, "+, 3, 9, 3, 4, 0, 9, 8, 7, 6, 5, 4, 3", "") + ". sono marco", last(phone));
        phone.press(KEYCODE_DPAD_CENTER);
        assertEquals(text.promptAltTwo, last(phone));
        phone.holdSpeech(false);
        // The first command 6 moves to the third prompt, and the second one exits.
        phone.command(6, "");
        assertEquals(text.promptAltThree, last(phone));
        phone.command(6, "");
        assertEquals(text.exitMarker, last(phone));
        // The reader returns the messages it went through as a serializable list, each now marked
        // read.
        List<HistoryEntry> read = (List<HistoryEntry>) shadowOf(reader).getResultIntent().getSerializableExtra("READ_SMS_LIST");
        assertEquals(2, read.size());
        assertTrue(read.get(0).isRead && read.get(1).isRead);
        // A count of 0 shows that the marking reached the message store, not only the returned
        // entries.
        assertEquals(0, new SmsInboxManager(APP, null).count());
    }

    @Test
    public void incomingSmsIsStoredAndRingsOrVibratesByRingerMode() throws Exception {
        PhoneHost phone = new PhoneHost();
        List<MediaPlayer> players = new ArrayList<>();
        // The receiver creates its own player, so the listener collects every player in order to
        // reach it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives the default notification sound a 1000 ms duration so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(APP, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = APP.getSystemService(AudioManager.class);
        Vibrator vibrator = APP.getSystemService(Vibrator.class);
        // With a non-zero ring volume in normal mode, the alert sounds and does not vibrate.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        phone.receiveSms("3331234567", "ciao");
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        // In vibrate mode the next message vibrates instead of playing.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        phone.receiveSms("+393409876543", "sono marco");
        assertTrue(shadowOf(vibrator).isVibrating());
        // a delivery with no pdus stores nothing; an MMS is left to the messaging app
        APP.sendBroadcast(new Intent("android.provider.Telephony.SMS_DELIVER").setPackage(APP.getPackageName()));
        APP.sendBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setType("application/vnd.wap.mms-message")
                .setPackage(APP.getPackageName()));
        // Pumping delivers the queued broadcasts before the inbox is read.
        phone.pump();
        List<HistoryEntry> inbox = new SmsInboxManager(APP, null).getUnreadMessages();
        // Only the two real messages are stored, in arrival order, with numbers kept as sent,
        // prefix included.
        assertEquals(2, inbox.size());
        assertEquals("3331234567: ciao", inbox.get(0).number + ": " + inbox.get(0).text);
        assertEquals("+393409876543: sono marco", inbox.get(1).number + ": " + inbox.get(1).text);

        // Start id 1 makes the service launch an activity, which the host then opens so its notice
        // dialog shows.
        Robolectric.buildService(DummySmsService.class).create().startCommand(0, 1);
        phone.open(shadowOf(APP).getNextStartedActivity(), -1);
        assertTrue(phone.top() instanceof DummySmsActivity);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("Per inviare un SMS"));
    }

    @Test
    public void inboxCountsUnreadInboxMessagesAndMarksOnlyTheOneRead() {
        PhoneHost phone = phone("Anna", "3331234567");
        // A sent row is written straight to the provider, to show that count() leaves out rows
        // that are not in the inbox.
        ContentValues sent = new ContentValues();
        sent.put("address", "3331234567");
        sent.put("body", "uscito");
        APP.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
        phone.receiveSms("3331234567", "uno");
        phone.receiveSms("+393409876543", "due");
        phone.receiveSms("3331234567", "tre");
        SmsInboxManager inbox = new SmsInboxManager(APP, null);
        // Three received messages are counted; the sent one is not.
        assertEquals(3, inbox.count());
        // The name filter ignores case: "ANNA" finds both of the contact's messages, named with
        // the stored label.
        List<HistoryEntry> fromAnna = inbox.getUnreadMessages("ANNA");
        assertEquals("Anna uno, Anna tre", fromAnna.get(0).name + " " + fromAnna.get(0).text + ", "
                + fromAnna.get(1).name + " " + fromAnna.get(1).text);
        // The entry from an unknown sender has an empty name, not its number.
        assertEquals("", inbox.getUnreadMessages().get(1).name);
        // Matching on both timestamp and number takes only this message out of the unread set, so
        // the earlier one from the same sender stays.
        inbox.recordBlockedSender(fromAnna.get(1).timestamp, fromAnna.get(1).number);
        assertEquals(2, inbox.count());
        assertEquals("uno", inbox.getUnreadMessages("Anna").get(0).text);
        // An empty number makes send() return false.
        assertFalse(inbox.send("", "vuoto"));
    }

    @Test
    public void readerOfOneContactDeletesAndRepliesThroughSendSms() throws Exception {
        PhoneHost phone = phone("Anna", "3331234567", "Marco", "3409876543");
        phone.receiveSms("3331234567", "ciao");
        phone.receiveSms("3409876543", "sono marco");
        phone.receiveSms("3331234567", "richiamami");
        phone.command(503, "zorro");                         // nobody of that name: nothing to read
        assertFalse(phone.events.contains("screen SmsReaderActivity"));
        // With a known name, 503 opens the reader on that contact's messages only; a prompt
        // follows the first one, so the message is second to last.
        phone.command(503, "anna");
        assertEquals(String.format(text.smsFormat, "Anna", "") + ". ciao", phone.said.get(phone.said.size() - 2));
        // Command 6 then 5 on the first message ends with doneText and the prompt; the next 5
        // moves to the contact's second message.
        phone.command(6, "");
        phone.command(5, "");
        assertEquals(List.of(text.doneText, text.promptText), phone.said.subList(phone.said.size() - 2, phone.said.size()));
        phone.command(5, "");
        assertEquals(String.format(text.smsFormat, "Anna", "") + ". richiamami", phone.said.get(phone.said.size() - 2));
        // Command 5 here goes to the send flow for the message's sender, which asks for the text.
        phone.command(5, "");
        assertEquals(String.format(text.contactMessageFormat, "Anna"), last(phone));
        phone.say("arrivo subito").waitFor(1500);
        phone.say("va bene");
        phone.command(5, "");
        assertTrue(phone.events.contains("sms to 3331234567: arrivo subito"));
        // After sending, the reader exits as well, with sentExitMessage followed by exitMarker.
        assertEquals(List.of(text.sentExitMessage, text.exitMarker), phone.said.subList(phone.said.size() - 2, phone.said.size()));
        // The other sender's message stays unread and is now the first.
        assertEquals("sono marco", new SmsInboxManager(APP, null).getUnreadMessages().get(0).text);
    }

    @Test
    public void messagesOfAContactWithAFamilyNameAreRead() throws Exception {
        // Built by hand because phone() cannot set familyName.
        SavedSettings contact = new SavedSettings();
        contact.label = "Anna";
        contact.familyName = "Rossi";
        contact.phoneNumbers[0] = "3331234567";
        PhoneHost phone = new PhoneHost();
        new ContactManager(APP).insertContact(APP, contact);
        phone.start().receiveSms("3331234567", "ciao");
        // The spoken given name plus family name matches the contact, so the reader opens.
        phone.command(503, "anna rossi");
        assertTrue(phone.events.contains("screen SmsReaderActivity"));
    }

    @Test
    public void sendSmsAsksAgainGivesUpAndAVoiceAnswerCancels() throws Exception {
        PhoneHost phone = phone("Anna", "3331234567");
        String sayMessage = String.format(text.contactMessageFormat, "Anna");
        // An error while waiting for dictation repeats the request, so the same line is heard
        // twice.
        phone.say("messaggio a anna").recognitionError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(List.of(sayMessage, sayMessage), phone.said.subList(phone.said.size() - 2, phone.said.size()));
        // A recognition error at the confirm step, after the read-back, leads to resultText.
        phone.say("ciao").waitFor(1500).recognitionError(SpeechRecognizer.ERROR_NO_MATCH).waitFor(1500);
        assertEquals(text.resultText, last(phone));
        phone.say("va bene");
        // Command 6 after confirming leads to chooseCommandMessage, and command 5 goes back to
        // dictation.
        phone.command(6, "");
        assertEquals(text.chooseCommandMessage, last(phone));
        phone.command(5, "");
        assertEquals(sayMessage, last(phone));
        // A failed dictation at this point ends the flow with timeoutExitMessage.
        phone.recognitionError(SpeechRecognizer.ERROR_NO_MATCH).waitFor(1500);
        assertEquals(text.timeoutExitMessage, last(phone));

        // A fresh flow that meets no errors reaches the confirm step again.
        phone.say("messaggio a anna").say("ciao").waitFor(1500).say("va bene");
        phone.say("si");                                      // yes is a hidden word: not understood twice
        assertEquals(text.commandRetryPrompt, last(phone));
        phone.say("si");
        assertEquals(text.cancelledMessage, last(phone));
        // No attempt in this test sends anything.
        assertFalse(phone.events.stream().anyMatch(event -> event.startsWith("sms")));
    }
}
