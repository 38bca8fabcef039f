/*
 * Checks the main window's start-up speech and user guide, and the incoming-call path through the
 * dialer screen. whenOpened hooks run as soon as a screen opens, pressing the centre key or
 * changing the call state while the guide is reading. Spoken lines are then compared by index.
 * Locale qualifiers pick the guide text, and contacts are inserted before start() so the dialer
 * can show a name.
 */
package com.elreria.lili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import app.voice.ContactManager;
import app.voice.LocaleSelector;
import app.voice.PhoneCallReceiver;
import app.voice.SavedSettings;
import app.voice.UserGuideActivity;
import app.voice.stubs.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class GuideAndCallTest {
    /**
     * Logged each time the dialer opens, so counting it shows how many rings opened a screen.
     */
    static final String DIALER = "screen LiliPhoneDialerActivity";
    final Application app = RuntimeEnvironment.getApplication();

    /** MainWindow starts and says it is ready; the first start reads the whole guide (the centre key cannot cut it short); later starts do not open it. */
    @Test
    public void firstStartReadsTheWholeGuideOnlyOnce() {
        PhoneHost phone = new PhoneHost();
        // The centre press fires as soon as the guide opens, yet the whole guide is still spoken,
        // indexes 1 to 14.
        phone.whenOpened(UserGuideActivity.class, () -> phone.pressNow(KeyEvent.KEYCODE_DPAD_CENTER)).start();
        assertEquals(LocaleSelector.activeProfile.readyMessage, phone.said.get(0));
        assertEquals("Welcome to Lili, the voice assistant for your phone.", phone.said.get(1));
        assertEquals("End of the guide.", phone.said.get(14));
        assertEquals(LocaleSelector.activeProfile.guideFinished, phone.said.get(15));
        // listening is true once the main window has resumed voice input after the guide.
        assertTrue(((MainWindow) phone.top()).listening);
        int before = phone.events.size();
        // A second start on the same host does not reopen the guide, so the first-start state
        // outlives a restart.
        phone.start();
        assertFalse(phone.events.subList(before, phone.events.size()).contains("screen UserGuideActivity"));
    }

    /** The Italian guide (ISO-8859-1) is read; help opens it again and the centre key leaves it. */
    @Test
    @Config(qualifiers = "it-rIT")
    public void helpOpensTheItalianGuideAndTheCentreKeyLeavesIt() {
        PhoneHost phone = new PhoneHost().start();
        // The escaped character only matches if the guide file is decoded in its own charset.
        assertTrue(phone.said.contains("La guida \u00e8 finita, buon lavoro con Lili!"));
        MainWindow window = (MainWindow) phone.top();
        // Cleared so only the speech that follows the help command is compared.
        phone.said.clear();
        phone.whenOpened(UserGuideActivity.class, () -> phone.pressNow(KeyEvent.KEYCODE_DPAD_CENTER));
        new CommandDispatcher(window).onCommand(1, "");   // help, as the recognizer hands it over
        phone.pump();
        // Here the centre key cuts the guide after its first line and guideClosed is said, unlike
        // on the first start.
        assertEquals(Arrays.asList("Benvenuto in Lili, l'assistente vocale per il tuo telefono.",
                LocaleSelector.activeProfile.guideClosed), phone.said);
        assertTrue(window.listening);
    }

    /** A phone in a language with no guide of its own reads the English guide on its first start. */
    @Test
    @Config(qualifiers = "nl-rNL")
    public void aLanguageWithoutItsOwnGuideReadsTheEnglishOne() {
        // With no Dutch guide, the English one is read, and listening resumes after it.
        PhoneHost phone = new PhoneHost().start();
        assertEquals("Welcome to Lili, the voice assistant for your phone.", phone.said.get(1));
        assertTrue(((MainWindow) phone.top()).listening);
    }

    /** The dialer shows and says the caller's name from the contacts, else the number (none for a hidden one). */
    @Test
    public void dialerShowsAndSaysTheCaller() {
        PhoneHost phone = new PhoneHost();
        SavedSettings anna = new SavedSettings();
        anna.label = "Anna Rossi";
        anna.phoneNumbers[0] = "3331234567";
        new ContactManager(app).insertContact(app, anna);
        phone.start();
        // Three calls: a known number shows and speaks the contact label, an unknown one itself,
        // and a null number an empty string; the first child of the content view must match the
        // spoken line.
        for (String[] call : new String[][]{{"3331234567", "Anna Rossi"}, {"0612345678", "0612345678"}, {null, ""}}) {
            phone.callState(TelephonyManager.CALL_STATE_RINGING, call[0]);
            ViewGroup content = phone.top().findViewById(android.R.id.content);
            assertEquals(call[1], ((TextView) content.getChildAt(0)).getText().toString());
            assertEquals(call[1], phone.said.get(phone.said.size() - 1));
            // Going idle between calls lets each ring open a fresh dialer, three in all.
            phone.callState(TelephonyManager.CALL_STATE_IDLE, null);
        }
        assertEquals(3, Collections.frequency(phone.events, DIALER));
    }

    /** The ring reaches the open screen's listener (the guide stops), wakes the screen, opens the dialer
     *  once; off hook marks the call; back from the call the guide closes and the main window listens again. */
    @Test
    public void callStatesReachTheScreenAndOneRingOpensTheDialerOnce() {
        PhoneHost phone = new PhoneHost().start();
        MainWindow window = (MainWindow) phone.top();
        ShadowTelephonyManager line = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.said.clear();
        phone.whenOpened(UserGuideActivity.class, () -> {
            // Two ring events for the same number still open only one dialer.
            line.setCallState(TelephonyManager.CALL_STATE_RINGING, "0612345678");
            line.setCallState(TelephonyManager.CALL_STATE_RINGING, "0612345678");
        });
        new CommandDispatcher(window).onCommand(1, "");
        phone.pump();
        // The guide stops after its first line and the caller's number is spoken.
        assertEquals(Arrays.asList("Welcome to Lili, the voice assistant for your phone.", "0612345678"), phone.said);
        assertEquals(1, Collections.frequency(phone.events, DIALER));
        // The ring acquired a wake lock and still holds it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        line.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0612345678");
        // Going off hook sets the static in-call flag.
        assertTrue(PhoneCallReceiver.callInProgress);
        line.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Finishing the dialer returns to the guide, which closes and hands back to the main
        // window.
        phone.top().finish();
        phone.pump();
        assertEquals(Arrays.asList("back from LiliPhoneDialerActivity", "back from UserGuideActivity"),
                phone.events.subList(phone.events.size() - 2, phone.events.size()));
        assertTrue(window.listening);
    }
}
