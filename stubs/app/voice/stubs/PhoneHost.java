// Stands in for the parts of the phone that Robolectric leaves to the caller: the activity stack
// with its results, the speech engines (TTS ready, recognizer ready and results), the radio (an
// incoming SMS or call, the sent report of an outgoing SMS) and the keys that reach the
// accessibility service. For the tests and the start example only.
package app.voice.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.elreria.lili.MainWindow;
import com.elreria.lili.common.LiliPhoneAccessibilityService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.voice.CommandListener;
import app.voice.LocalizedDates;
import app.voice.VoiceCommandRecognizer;

import static org.robolectric.Shadows.shadowOf;

public class PhoneHost {
    /** Everything the app said, in order. */
    public final List<String> said = new ArrayList<>();
    /** Every screen, call, SMS and service the app started, in order. */
    public final List<String> events = new ArrayList<>();
    /** Every service intent the app started, in order. */
    public final List<Intent> services = new ArrayList<>();

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<TextToSpeech, Integer> heard = new IdentityHashMap<>();
    private final Set<SpeechRecognizer> readied = new HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private LiliPhoneAccessibilityService keys;
    private ShadowSmsManager.TextSmsParams lastSent;
    private UtteranceProgressListener held;
    private Class<?> hookScreen;
    private Runnable hook;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Registers the provider stand-ins and the TTS voice of the device's locale. */
    public PhoneHost() {
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
        Robolectric.setupContentProvider(SmsProviderStub.class, "sms");
        ShadowTextToSpeech.addVoice(new Voice("", LocalizedDates.getDeviceLocale(app), Voice.QUALITY_NORMAL,
                Voice.LATENCY_NORMAL, false, new HashSet<>()));
    }

    /** Starts MainWindow as the launcher does. */
    public PhoneHost start() {
        return open(new Intent(app, MainWindow.class), -1);
    }

    /** Starts an activity as the system does on its own (a receiver, a notification). */
    public PhoneHost open(Intent intent, int requestCode) {
        launch(intent, requestCode);
        return pump();
    }

    private void launch(Intent intent, int requestCode) {
        if (!stack.isEmpty())
            stack.peek().controller.pause().stop();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            events.add("screen " + type.getSimpleName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (type == hookScreen) {   // the action comes before the screen has done its first work
                hookScreen = null;
                controller.create().start();
                hook.run();
                controller.postCreate(null).resume().visible();
            } else {
                controller.setup();
            }
            stack.push(new Screen(controller, intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets the app run until nothing more happens now. */
    public PhoneHost pump() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step())
                return this;
        }
        return this;
    }

    /** Lets time pass on the phone's clock. */
    public PhoneHost waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return pump();
    }

    private boolean step() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && !heard.containsKey(tts)) {
            heard.put(tts, 0);
            // Every new TextToSpeech is told its engine started with SUCCESS; on a device,
            // initialisation can also report ERROR.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            return true;
        }
        for (Map.Entry<TextToSpeech, Integer> entry : heard.entrySet()) {
            List<String> spoken = shadowOf(entry.getKey()).getSpokenTextList();
            if (spoken.size() > entry.getValue()) {
                said.addAll(spoken.subList(entry.getValue(), spoken.size()));
                entry.setValue(spoken.size());
            }
        }
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The readied set lets each recognizer get onReadyForSpeech once only. A device calls it
        // every time listening starts, so later startListening calls on the same recognizer get no
        // ready signal here.
        if (recognizer != null && !shadowOf(recognizer).isDestroyed() && shadowOf(recognizer).getLastRecognizerIntent() != null
                && readied.add(recognizer)) {
            shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
            return true;
        }
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sent != null && sent != lastSent) {
            lastSent = sent;
            events.add("sms to " + sent.getDestinationAddress() + ": " + sent.getText());
            try {
                // The sent report always carries RESULT_OK, and any delivery intent is never
                // fired, so failed or undelivered SMS never occur here.
                sent.getSentIntent().send(app, Activity.RESULT_OK, null);
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            events.add("service " + service.getComponent().getShortClassName());
            services.add(service);
            if (service.getComponent().getClassName().equals(LiliPhoneAccessibilityService.class.getName())) {
                if (keys == null)
                    keys = Robolectric.buildService(LiliPhoneAccessibilityService.class, service).create().get();
                keys.onStartCommand(service, 0, 1);
            }
            return true;
        }
        if (stack.isEmpty())
            return false;
        for (Screen screen : stack) {   // the top first; a screen below may start one too (a call)
            ShadowActivity.IntentForResult next = shadowOf(screen.controller.get()).getNextStartedActivityForResult();
            if (next != null) {
                // An activity intent with no component, such as the CALL intent, is only logged as
                // action and data; no dialer or other handler is opened, as one would be on a
                // device.
                if (next.intent.getComponent() == null) {
                    events.add(next.intent.getAction() + " " + next.intent.getData());
                } else {
                    launch(next.intent, next.requestCode);
                }
                return true;
            }
        }
        if (top().isFinishing()) {
            Screen done = stack.pop();
            int resultCode = shadowOf(done.controller.get()).getResultCode();
            Intent data = shadowOf(done.controller.get()).getResultIntent();
            done.controller.pause().stop().destroy();
            events.add("back from " + done.controller.get().getClass().getSimpleName());
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> parent = stack.peek().controller;
                parent.restart();
                // A screen opened with request code -1 hands back no result, matching
                // startActivity on Android, which delivers none.
                if (done.requestCode >= 0)
                    shadowOf(parent.get()).receiveResult(done.intent, resultCode, data);
                parent.resume();
            }
            return true;
        }
        return false;
    }

    /** While held, what the app says goes on (no end of speech), so keys can come in between; release ends it. */
    public PhoneHost holdSpeech(boolean hold) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (hold && held == null) {
            held = shadowOf(tts).getUtteranceProgressListener();
            tts.setOnUtteranceProgressListener(null);
        } else if (!hold && held != null) {
            tts.setOnUtteranceProgressListener(held);
            // Releasing the hold reports completion with an empty utterance id, rather than the id
            // the app passed when it spoke.
            held.onDone("");
            held = null;
        }
        return pump();
    }

    /** The user speaks: the recognizer that listens now hears the phrase. */
    public PhoneHost say(String phrase) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null || shadowOf(recognizer).isDestroyed())
            throw new IllegalStateException("nothing listens");
        Bundle results = new Bundle();
        ArrayList<String> phrases = new ArrayList<>();
        phrases.add(phrase);
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, phrases);
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.9f});
        shadowOf(recognizer).triggerOnResults(results);
        return pump();
    }

    /** The recognizer of the screen on top hands its listener a command, as after a classified phrase. */
    public PhoneHost command(int command, String parameter) {
        Activity screen = top();
        try {
            Field handler = VoiceCommandRecognizer.class.getDeclaredField("commandHandler");
            handler.setAccessible(true);
            for (Field field : screen.getClass().getDeclaredFields())
                if (field.getType() == VoiceCommandRecognizer.class) {
                    field.setAccessible(true);
                    ((CommandListener) handler.get(field.get(screen))).onCommand(command, parameter);
                }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return pump();
    }

    /** The recognizer fails, e.g. SpeechRecognizer.ERROR_NO_MATCH. */
    public PhoneHost recognitionError(int error) {
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(error);
        return pump();
    }

    /** The user presses and releases a key: KeyEvent.KEYCODE_VOLUME_UP, _DOWN or _DPAD_CENTER. */
    public PhoneHost press(int keyCode) {
        pressNow(keyCode);
        return pump();
    }

    /** The same press, before the app has done what it is doing (for a whenOpened action). */
    public void pressNow(int keyCode) {
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The user acts as soon as that screen opens, while it still speaks its first words. */
    public PhoneHost whenOpened(Class<? extends Activity> screen, Runnable action) {
        hookScreen = screen;
        hook = action;
        return this;
    }

    /** An SMS arrives from number, as the radio delivers it (a 3GPP SMS-DELIVER PDU, UCS-2 text). */
    public PhoneHost receiveSms(String number, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_DELIVER");
        intent.putExtra("pdus", new Object[]{deliverPdu(number, text)});
        intent.putExtra("format", "3gpp");
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        return pump();
    }

    /** The phone rings (TelephonyManager.CALL_STATE_RINGING), goes off hook or idle. */
    public PhoneHost callState(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        return pump();
    }

    static byte[] deliverPdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = number.replace("+", "");
        pdu.write(0);                                   // no SMSC address
        pdu.write(0x04);                                // SMS-DELIVER
        pdu.write(digits.length());
        pdu.write(number.startsWith("+") ? 0x91 : 0x81);
        writeSemiOctets(pdu, digits);
        pdu.write(0);                                   // protocol id
        pdu.write(0x08);                                // UCS-2
        Calendar now = Calendar.getInstance();
        writeSemiOctets(pdu, String.format("%02d%02d%02d%02d%02d%02d00", now.get(Calendar.YEAR) % 100,
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = Character.digit(digits.charAt(i), 10);
            int high = i + 1 < digits.length() ? Character.digit(digits.charAt(i + 1), 10) : 0xF;
            out.write(high << 4 | low);
        }
    }
}
