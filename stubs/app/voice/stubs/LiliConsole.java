// The start example: runs Lili's MainWindow under Robolectric with the phone stand-ins
// (PhoneHost, ContactsProviderStub, SmsProviderStub) and lets a user play the phone from the
// console. Start it with `mvn -q test-compile exec:java` and type `help`.
package app.voice.stubs;

import android.content.Context;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import app.voice.ContactManager;
import app.voice.SavedSettings;

@RunWith(RobolectricTestRunner.class)
public class LiliConsole {
    private static final String HELP = "contact NAME NUMBER | sms NUMBER TEXT | say PHRASE | error | key up|down|center"
            + " | ring NUMBER | hangup | wait SECONDS | screen | quit";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LiliConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        PhoneHost phone = new PhoneHost();
        Context context = RuntimeEnvironment.getApplication();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int said = 0, events = 0;
        boolean started = false;
        System.out.println("Lili on a simulated phone. Commands: " + HELP);
        System.out.println("Add contacts and SMS first if you like; any other command starts Lili.");
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String command = words[0], rest = words.length > 1 ? words[1] : "";
            try {
                if (command.equals("quit")) {
                    break;
                } else if (command.equals("contact")) {
                    int cut = rest.lastIndexOf(' ');
                    SavedSettings contact = new SavedSettings();
                    contact.label = rest.substring(0, cut);
                    contact.phoneNumbers[0] = rest.substring(cut + 1);
                    ContactManager contacts = new ContactManager(context);
                    System.out.println(contacts.insertContact(context, contact) ? "contact saved" : "contact not saved");
                    contacts.loadContacts();
                } else if (command.equals("sms")) {
                    String[] parts = rest.split("\\s+", 2);
                    phone.receiveSms(parts[0], parts[1]);
                } else if (command.isEmpty()) {
                    continue;
                } else {
                    if (!started) {
                        phone.start();
                        started = true;
                    }
                    if (command.equals("say")) {
                        phone.say(rest);
                    } else if (command.equals("error")) {
                        phone.recognitionError(SpeechRecognizer.ERROR_NO_MATCH);
                    } else if (command.equals("key")) {
                        phone.press(rest.equals("up") ? KeyEvent.KEYCODE_VOLUME_UP
                                : rest.equals("down") ? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_DPAD_CENTER);
                    } else if (command.equals("ring")) {
                        phone.callState(TelephonyManager.CALL_STATE_RINGING, rest);
                    } else if (command.equals("hangup")) {
                        phone.callState(TelephonyManager.CALL_STATE_IDLE, "");
                    } else if (command.equals("wait")) {
                        phone.waitFor(Long.parseLong(rest) * 1000L);
                    } else if (command.equals("screen")) {
                        System.out.println("[on screen: " + phone.top().getClass().getSimpleName() + "]");
                    } else if (!command.equals("start")) {
                        System.out.println(HELP);
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            for (; events < phone.events.size(); events++)
                System.out.println("[" + phone.events.get(events) + "]");
            for (; said < phone.said.size(); said++)
                System.out.println("Lili says: " + phone.said.get(said));
        }
    }
}
