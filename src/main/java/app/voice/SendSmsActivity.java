/*
 * Runs a spoken SMS reply dialogue with one contact. It speaks a prompt naming the contact,
 * listens for dictated text, and opens an editor with that text. It then asks through a command
 * dialog whether to send, dictate again or cancel, and finishes with an exit message, plus the
 * text and number when sending. SynthStatusListener starts listening when a prompt ends,
 * commandCallback handles recognition results, and CallStateHandler or a CALL_IN_PROGRESS result
 * extra ends the flow during a call. Request codes 204, 205 and 206 mark the editor, the post-edit
 * command dialog and the re-dictate/cancel chooser.
 */
package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class SendSmsActivity extends Activity {
    /**
     * Only resetState writes this, setting it back to SLEEP.
     */
    Con.ConState state = Con.ConState.SLEEP;
    /**
     * Counts failed recognitions. It is zeroed in onCreate, and on reaching 2 the activity
     * finishes with the timeout message.
     */
    int retryCount;
    TonePlayer tonePlayer;
    View rootView;
    /**
     * True while a prompt started by speakText is playing. SynthStatusListener clears it and
     * restarts recognition only when it is set.
     */
    boolean waitingForText;
    /**
     * The text last passed to tts.speak. SynthStatusListener slices it by range to log the word
     * being spoken.
     */
    String pendingText;
    /**
     * Raw dictated text last handed to the editor. finishWithResult returns it when the user
     * confirms sending.
     */
    String replyText;
    /**
     * Set by CallStateHandler on ringing, or from a CALL_IN_PROGRESS result extra. It makes
     * onStart and onActivityResult finish the activity without a result.
     */
    boolean callInProgress;
    String contactName;
    String contactNumber;
    VoiceCommandRecognizer speechController;
    TtsManager tts;
    Handler uiHandler;
    SmsInboxManager smsInbox;
    /**
     * Receives the recognizer's callbacks, all of which run against this activity's fields.
     */
    CommandListener commandCallback = new CommandListener() {
        @Override
        public void onCommand(int commandId, String parameter) {
            Log.w(decodeString(new byte []{}, false, new int []{}).intern() , "Command="+commandId+" parameter="+parameter);
        }

        @Override
        public void onTextResult(int errorCode, String text) {
            Log.w(decodeString(new byte []{}, false, new int []{}).intern(), "Error="+errorCode+" text="+text);
            // Error code 0 means text was recognised: the state is reset and the editor opens 1.5
            // s later through uiHandler.
            if (errorCode == 0) {
                resetState();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openTextEditor(text);
                    }
                }, 1500);
            } else {
                // Example: the first failure makes retryCount 1, so the SAND background is
                // restored and the contact prompt is spoken again. The second failure makes it 2,
                // and the activity finishes 1.5 s later with the timeout exit message.
                retryCount++;
                Log.e(decodeString(new byte []{}, false, new int []{}).intern(), "commandRetry="+retryCount);
                if (retryCount >= 2) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent data = new Intent();
                            data.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.timeoutExitMessage);
                            setResult(Activity.RESULT_OK, data);
                            // Null listeners replace the synthListener and activity passed to
                            // tts.attach in onStart and speakText before the activity finishes.
                            tts.attach(null, null);
                            finish();
                        }
                    }, 1500);
                } else {
                    int background = getResources().getColor(R.color.SAND, null);
                    rootView.setBackgroundColor(background);
                    speakContactMessage();
                }
            }
        }

        @Override
        public void onNoCommand() {
            int background = getResources().getColor(R.color.SAND, null);
            rootView.setBackgroundColor(background);
        }

        @Override
        public void onReadyForSpeech() {
            // With screenTier 1 the microphone image becomes the root view's background. On other
            // tiers the root view is cast to ImageView, so those layouts need an ImageView at
            // layout_root_ddv.
            if (LayoutConfig.screenTier == 1) {
                rootView.setBackgroundResource(R.drawable.microphone_light_green);
            } else {
                ImageView imageView = (ImageView) rootView;
                imageView.setImageResource(R.drawable.microphone_light_green);
            }
        }
    };

    /**
     * A ListConsumer with no overrides, used only as the listener given to SmsInboxManager.
     */
    ListConsumer noopListener = new ListConsumer() {};
    SynthCallback synthListener = new SynthStatusListener(this);
    /**
     * Registered with PhoneCallReceiver in onStart, so ringing reaches this activity.
     */
    SelectionState callStateListener = new CallStateHandler(this);

    /**
     * Registered in onStart and unregistered in onStop.
     */
    KeyEventReceiver keyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutConfig.dictationLayout);
        rootView = findViewById(R.id.layout_root_ddv);

        tonePlayer = new TonePlayer(getResources());

        keyReceiver = new KeyEventReceiver();

        callInProgress = false;

        // Runnables posted here run on the main thread. onDestroy removes all of them, so a
        // pending editor launch or timeout finish cannot run after destruction.
        uiHandler = new Handler(Looper.getMainLooper());

        tts = TtsManager.getInstance();
        speechController = new VoiceCommandRecognizer(this, commandCallback, VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_TEXT, tts);
        speechController.globalCommandsEnabled = false;
        smsInbox = new SmsInboxManager(this, noopListener);

        // speakContactMessage and openTextEditor call isEmpty on contactName, so the launching
        // intent must carry CONTACT_NAME, even if it is an empty string.
        contactName = getIntent().getStringExtra("CONTACT_NAME");
        contactNumber = getIntent().getStringExtra("CONTACT_NUMBER");

        char tagKey = (char) (9117 - (ViewConfiguration.getFadingEdgeLength() >> 16));
        long threadTime = SystemClock.currentThreadTimeMillis();
        Log.i(decryptString(tagKey, (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 8,
                getPackageName().length() - 19).intern() , "Contact name="+contactName+" Number="+contactNumber);
        retryCount = 0;
        speakContactMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (keyReceiver != null) {
                unregisterReceiver(keyReceiver);
            }
            speechController.stopListening();
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(decryptString((char) (getResources().getString(R.string.app_name).substring(2, 3).codePointAt(0) + 9039),
                getResources().getString(R.string.app_name).substring(2, 3).codePointAt(0) - 69,
                ViewConfiguration.getFadingEdgeLength() >> 16).intern() , "SendSmsActivity onStart");

        if (callInProgress) {
            speechController.stopListening();
            if (tts != null) {
                tts.attach(null, null);
            }
            finish();
        }
        else {
            IntentFilter queryIntentFilter = new IntentFilter("com.elreria.lili.key_event_broadcast");
            ContextCompat.registerReceiver(this, keyReceiver, queryIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            if (tts != null) {
                tts.attach(synthListener, this);
            }
            PhoneCallReceiver.setCallListener(callStateListener);
        }
    }

    /**
     * Stops any current recognition session, then starts listening again with false as the
     * argument. SynthStatusListener calls it once a prompt has finished.
     */
    void stopRecognition() {
        speechController.stopListening();
        speechController.startListening(false);
    }

    /**
     * Returns to idle with the neutral SAND background. It leaves TTS and the recognizer as they
     * are.
     */
    void resetState() {
        waitingForText = false;
        state = Con.ConState.SLEEP;
        int background = getResources().getColor(R.color.SAND, null);
        rootView.setBackgroundColor(background);
    }

    /**
     * waitingForText is set before speaking so onSpeechDone starts listening when this prompt
     * ends. tts.stop cuts off any earlier utterance first.
     */
    private void speakText(String msg) {
        int background = getResources().getColor(R.color.SAND, null);
        rootView.setBackgroundColor(background);
        waitingForText = true;
        this.pendingText = msg;
        tts.stop();
        tts.attach(synthListener, this);
        tts.speak(pendingText);
    }

    void speakContactMessage() {
        speechController.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_TEXT);
        // When the name is empty, the number passed through LocalizedDates.joinCharsWithComma is
        // spoken instead. The result fills the profile's contactMessageFormat.
        String name = !contactName.isEmpty() ? contactName : LocalizedDates.joinCharsWithComma(contactNumber);
        String messageText = String.format(LocaleSelector.activeProfile.contactMessageFormat, name);
        speakText(messageText);
    }

    /**
     * Shows QueryDialog with command group 600 and no parameter request. Its answer comes back to
     * onActivityResult as request 206.
     */
    void launchCommandChooser() {
        rootView.setBackgroundColor(getResources().getColor(R.color.SAND, null));
        Intent queryIntent = new Intent(this, QueryDialog.class);
        queryIntent.putExtra("COMMANDS_GROUP", 600);
        queryIntent.putExtra("MESSAGE", LocaleSelector.activeProfile.chooseCommandMessage);
        queryIntent.putExtra("REQUEST_PARAMETER", false);
        startActivityForResult(queryIntent, 206);
    }

    /**
     * The editor gets both the raw text and a display text built as the R.string.to label, the
     * contact, a blank line and the text. For example, contact Ann and text hi give that label
     * followed by " Ann", a blank line and "hi". The result returns as request 204.
     */
    void openTextEditor(String text) {
        String afterMessage;
        Intent editorIntent;
        // Unlike speakContactMessage, this uses the raw number when the name is empty.
        String contactTitle = !contactName.isEmpty() ? contactName : contactNumber;
        editorIntent = new Intent(this, VoiceActivity.class);
        afterMessage = getResources().getString(R.string.to) + " " + contactTitle + "\r\n\r\n" + text;
        replyText = text;
        editorIntent.putExtra("MESSAGE", LocaleSelector.activeProfile.editorMessage);
        editorIntent.putExtra("TEXT", replyText);
        editorIntent.putExtra("EDITOR_TEXT", afterMessage);
        editorIntent.putExtra("CONTACT_NAME", contactName);

        startActivityForResult(editorIntent, 204);
    }

    /**
     * Returns RESULT_OK with the sent exit message, the text and the contact number.
     */
    void finishWithResult(String messageText) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.sentExitMessage);
        returnIntent.putExtra("TEXT", messageText);
        returnIntent.putExtra("CONTACT_NUMBER", contactNumber);
        setResult(Activity.RESULT_OK, returnIntent);
        tts.attach(null, null);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.i(decryptString((char) (getResources().getString(R.string.app_name).substring(2, 3).length() + 9116),
                    getResources().getString(R.string.app_name).substring(2, 3).length() + 8,
                    -1 - TextUtils.indexOf("", '0')).intern() , "SendSmsActivity onActivityResult Result="+resultCode+" Request Code="+requestCode);

            if (data != null) {
                callInProgress = data.getBooleanExtra("CALL_IN_PROGRESS", false);
                Log.e(decryptString((char) (getPackageName().codePointAt(15) + 9009),
                        getApplicationInfo().targetSdkVersion - 19, getPackageName().length() - 19).intern() , "CallInProgress="+callInProgress);
                if (callInProgress) {
                    callInProgress = false;
                    speechController.stopListening();
                    if (tts != null) {
                        tts.attach(null, null);
                    }
                    finish();
                    return;
                }
            }

            // When the editor returns data, the post-edit command dialog is shown as request 205.
            // With null data nothing further starts.
            if (requestCode == 204) {
                if (data != null) {
                    rootView.setBackgroundColor(getResources().getColor(R.color.SAND, null));
                    Intent queryIntent = new Intent(this, QueryDialog.class);
                    queryIntent.putExtra("COMMANDS_GROUP", 600);
                    queryIntent.putExtra("MESSAGE", LocaleSelector.activeProfile.chooseCommandAfterEditMessage);
                    queryIntent.putExtra("REQUEST_PARAMETER", false);
                    startActivityForResult(queryIntent, 205);
                }
                return;
            }

            // Request codes other than 204, 205 and 206 are ignored.
            if (requestCode != 205) {
                if (requestCode != 206) {
                    return;
                } else {
                    if (data != null) {
                        // Chooser answer: 5 re-dictates by resetting and speaking the contact
                        // prompt. 6, or any other value including 0 for a missing COMMAND extra,
                        // cancels with the cancelled exit message.
                        int command = data.getIntExtra("COMMAND", 0);
                        switch (command) {
                            case 5:
                                resetState();
                                speakContactMessage();
                                break;
                            case 6: {
                                Intent exitIntent = new Intent();
                                exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
                                setResult(Activity.RESULT_OK, exitIntent);
                                tts.attach(null, null);
                                finish();
                                break;
                            }
                            default: {
                                resetState();
                                Intent exitIntent = new Intent();
                                exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
                                setResult(Activity.RESULT_OK, exitIntent);
                                tts.attach(null, null);
                                finish();
                            }
                        }
                    }
                    return;
                }
            }

            // Answer to the command query shown after editing the message
            if (data != null) {
                // Post-edit answer: 6 opens the chooser, 5 sends replyText, and any other value,
                // including 0 for a missing extra, cancels.
                int command = data.getIntExtra("COMMAND", 0);
                switch (command) {
                    case 6:
                        resetState();
                        launchCommandChooser();
                        break;
                    case 5:
                        resetState();
                        finishWithResult(replyText);
                        break;
                    default:
                        resetState();
                        Intent exitIntent = new Intent();
                        exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
                        setResult(Activity.RESULT_OK, exitIntent);
                        tts.attach(null, null);
                        finish();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Character table read by decodeString.
     */
    static private char []encoded = new char[]{};

    // Rebuilds a log tag from the packed character table
    static private String decodeString(byte []reverse, boolean truncate, int []params) {
        // params holds offset, length, the value subtracted in the last step, and a rotation
        // count. Steps run in order: copy a slice, optionally expand it differentially with the
        // bits in reverse, rotate left, optionally reverse, then subtract.
        if (params.length == 0) return "";
        String decoded = null;
        // ByteDecodeScratch.index is a static counter shared by all three decoders here, so each
        // of them holds the same lock.
        synchronized (ByteDecodeScratch.lock) {
            int offset = params[0];
            int length = params[1];
            int maxIndex = params[2];
            int shift = params[3];
            char []array = encoded;
            char []buf = new char[length];
            System.arraycopy(array, offset ,buf, 0, length);
            if (reverse != null) {
                char []mdBuf = new char[length];
                ByteDecodeScratch.index = 0;
                char prev = 0;
                while (ByteDecodeScratch.index < length) {
                    if (reverse[ByteDecodeScratch.index] == 1) {
                        // Each output is twice the input, plus the bit, minus the previous output.
                        // Example: inputs 3 and 4 with bits 1 and 0 give 7, then 8 minus 7 = 1.
                        mdBuf[ByteDecodeScratch.index] = (char) ((buf[ByteDecodeScratch.index] << 1) + 1 - prev);
                    } else {
                        mdBuf[ByteDecodeScratch.index] = (char) ((buf[ByteDecodeScratch.index] << 1) - prev);
                    }
                    prev = mdBuf[ByteDecodeScratch.index];
                    ByteDecodeScratch.index++;
                }
                buf = mdBuf;
            }
            if (shift > 0) {
                char []mdBuf = new char[length];
                System.arraycopy(buf, 0, mdBuf, 0, length);
                // Left rotation by shift: with length 5 and shift 2, "abcde" becomes "cdeab".
                System.arraycopy(mdBuf,0,buf,length-shift,shift);
                System.arraycopy(mdBuf,shift,buf,0,length-shift);
            }
            if (truncate) {
                char []mdBuf = new char[length];
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    mdBuf[ByteDecodeScratch.index] = buf[length-ByteDecodeScratch.index-1];
                    ByteDecodeScratch.index++;
                }
                buf = mdBuf;
            }
            if (maxIndex > 0) {
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    buf[ByteDecodeScratch.index] = (char) (buf[ByteDecodeScratch.index] - params[2]);
                    ByteDecodeScratch.index++;
                }
            }
            decoded  = new String(buf);
        }
        return decoded;
    }

    /**
     * Seed mixed into each character by decryptString.
     */
    private static long tagSeed = 1800094113357274322L;
    private static char []tagChars = new char[]{};

    // Rebuilds a log tag by xor-ing the character table with a running key
    private static String decryptString(char key, int length, int offset){
        // Each output character is tagChars[i + offset] xor i times tagSeed xor key, truncated to
        // 16 bits. Callers compute key, length and offset from runtime values.
        if (tagChars.length == 0) return "";
        String decoded;
        synchronized (ByteDecodeScratch.lock){
            char []str = new char[length];
            ByteDecodeScratch.index = 0;
            while (ByteDecodeScratch.index < length){
                str[ByteDecodeScratch.index] = (char) (int) (tagChars[ByteDecodeScratch.index + offset] ^ ByteDecodeScratch.index * tagSeed ^ key);
                ByteDecodeScratch.index++;
            }
            decoded = new String(str);
        }
        return decoded;
    }

    /**
     * Volume keys arrive as a broadcast with code and action extras. Only ACTION_UP acts: the
     * music volume is synced or lowered through VolumeController, then a tone plays at the stream
     * volume. Down events and other keys do nothing.
     */
    class KeyEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(decryptKeyTag((char)(-1 - TextUtils.indexOf("", '0', 0)), 9 - TextUtils.indexOf("", "", 0), TextUtils.indexOf("", '0') + 1).intern(), "MainWindow Keyboard receiver");
            int keyCode = intent.getIntExtra("KEY_EVENT_CODE", 0);
            int action = intent.getIntExtra("KEY_EVENT_ACTION", 0);
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (action == KeyEvent.ACTION_DOWN) {
                    return;
                }
                if (action == KeyEvent.ACTION_UP) {
                    VolumeController.syncMusicVolume(getApplicationContext());
                    tonePlayer.playWithStreamVolume(getApplicationContext());
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    return;
                }
                if (action == KeyEvent.ACTION_UP) {
                    VolumeController.lowerMusicVolume(getApplicationContext());
                    tonePlayer.playWithStreamVolume(getApplicationContext());
                }
            }
        }
    }

    /**
     * Seed and table used by decryptKeyTag.
     */
    private static long keyTagSeed = -4784156527238304163L;
    private static char []keyTagChars = new char[]{};

    /**
     * Uses the same xor scheme as decryptString, with keyTagChars and keyTagSeed, for the
     * receiver's log tag.
     */
    private static String decryptKeyTag(char key, int length, int offset){
        if (keyTagChars.length == 0) return "";
        String decoded;
        synchronized (ByteDecodeScratch.lock){
            char []str = new char[length];
            ByteDecodeScratch.index = 0;
            while (ByteDecodeScratch.index < length){
                str[ByteDecodeScratch.index] = (char) (int) (keyTagChars[ByteDecodeScratch.index + offset] ^ ByteDecodeScratch.index * keyTagSeed ^ key);
                ByteDecodeScratch.index++;
            }
            decoded = new String(str);
        }
        return decoded;
    }
}
