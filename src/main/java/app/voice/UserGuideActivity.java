/*
 * Reads a text guide aloud one line at a time and hands a result back to the caller when it ends.
 * onCreate loads the guide from the app's assets into lines, then showLine puts line lineIndex in
 * the editor and speaks it. Each onSpeechDone that arrives while speaking is set calls nextLine,
 * which moves on until the last line and then finishes with CALL_IN_PROGRESS and EXIT_MESSAGE
 * extras. Between onStart and onStop, key events come in as app-internal broadcasts to
 * KeyReceiver: the volume keys change the music volume and play a tone, and the centre key ends
 * the guide early. A ringing call stops speech and listening and sets callInProgress, which
 * onStart then turns into an immediate finish.
 */
package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that reads the user guide aloud, line by line.
 */
public class UserGuideActivity extends Activity
{
    /**
     * Shows the line being spoken; onSpeechRange moves its cursor to the spoken range and
     * scrollToCursor keeps that cursor in view.
     */
    EditText editor;

    TonePlayer tonePlayer;

    VoiceCommandRecognizer  recognizer;

    KeyReceiver keyReceiver;

    /**
     * Set by phoneListener when a call rings; it is passed back in every result intent, and
     * onStart checks it to finish instead of resuming.
     */
    boolean callInProgress;
    /**
     * True from showLine until the matching onSpeechDone; onSpeechDone returns at once while it is
     * false, so only the end of a pending guide line advances lineIndex.
     */
    boolean speaking;


    /**
     * Index into lines of the line on screen; nextLine increments it and finishes once it reaches
     * lines.size().
     */
    int lineIndex;
    ArrayList<String> lines;
    /**
     * Taken from the FIRST_TIME extra; while it is true the centre key cannot close the guide, so
     * the guide plays to its end.
     */
    boolean firstTime;
    /**
     * Text last handed to the speech engine, kept so onSpeechRange can check reported ranges
     * against it.
     */
    String currentLine;
    TextView lineView;
    Context appContext;
    TtsManager tts;



    /**
     * Called when the activity is starting.
     * @param savedInstanceState A reference to a Bundle object that is passed into the onCreate method of every Android Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		setContentView(LayoutConfig.userGuideLayout);

        appContext = getApplicationContext();

		lineView = findViewById( R.id.index_status );
		tonePlayer = new TonePlayer(getResources());

		editor = findViewById(R.id.edittext);

		editor.setSelected(false);
		editor.setSingleLine(false);
		// Multi-line text with no suggestions, so long guide lines wrap over several rows and the
		// keyboard offers no word suggestions.
		editor.setInputType(
		InputType.TYPE_CLASS_TEXT   |
		InputType.TYPE_TEXT_FLAG_MULTI_LINE |
		InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
		);


        keyReceiver = new KeyReceiver();

        // Text to Speech instance
        tts = TtsManager.getInstance();
        if(tts != null) {
            tts.attach(synthListener, this);
        }

        // command recognizer object instantiation
        recognizer = new VoiceCommandRecognizer(UserGuideActivity.this, commandListener, VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND, tts);
        recognizer.globalCommandsEnabled = false;//disable global commands
        recognizer.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND);

        // Defaults to false when the caller sets no FIRST_TIME extra.
        firstTime = getIntent().getBooleanExtra("FIRST_TIME", false);

        speaking = false;
        callInProgress = false;
        // Order matters: showLine reads lines.get(lineIndex), so the guide has to be loaded first.
        loadUserGuide();
        showLine();
	}

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the recognizer when the activity goes away; any exception it throws is passed
            // on unchanged.
            recognizer.stopListening();
        }
        catch(Exception ex) {
            throw ex;
        }

    }

    /**
     * Called when the activity is stopped: the keyReceiver goes until onStart registers it again
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(keyReceiver);
        } catch (IllegalArgumentException e) {
            // not registered when onStart finished the activity for a call
        }
    }


    /**
     * Called when the activity is starting.
     * Here we register the keyReceiver and the phone call listener,
     * or close the activity if a call is in progress.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d( decryptText(null, null, new byte[]{},
                getResources().getString(R.string.user_guide_title).substring(18, 19).codePointAt(0) + 22).intern(),
                "SmsListActivity onStart" );

        // phoneListener may set the flag while the activity is in the background; on return the
        // guide is abandoned and the caller learns of the call through the CALL_IN_PROGRESS extra.
        if (callInProgress){
            // Stop Synth engine
            tts.attach(null, null);
            Intent data = new Intent();
            data.putExtra("CALL_IN_PROGRESS", callInProgress);
            setResult(Activity.RESULT_OK, data);
            finish();

        }
        else
        {

            // keyreceiver intent filter
            IntentFilter filter = new IntentFilter(
                    "com.elreria.lili.key_event_broadcast");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app, and onStop
            // unregisters it, so key events are handled only between onStart and onStop.
            ContextCompat.registerReceiver(this, keyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            if(tts != null) {
                // Reattached on every start, because the call and exit paths detach the listener
                // with attach(null, null).
                tts.attach(synthListener, this);
            }

            // Listen for phone call state changes
            PhoneCallReceiver.setCallListener(phoneListener);
        }
    }




    /**
     * Fills lines with the guide for the device language and resets lineIndex to 0. The language
     * is the first two characters of the device language tag, so a tag such as fr-FR selects the
     * file ending in _fr.txt under user_manual. Bytes are decoded as ISO-8859-1, one character per
     * byte, and every line, empty ones included, becomes one entry. Any exception, such as a tag
     * shorter than two characters or an unreadable asset, is only logged; lines then holds what
     * was read so far, or its earlier value if the failure came before the list was made.
     */
    public void loadUserGuide(){
        BufferedReader reader = null;
        try {
            AssetManager am = getAssets();
            String lang = LocalizedDates.getDeviceLanguageTag(this).substring(0, 2);
            String fileName = "lili_user_guide_"+lang+".txt";
            // a language without a guide of its own reads the English one
            if (!Arrays.asList(am.list("user_manual")).contains(fileName))
                fileName = "lili_user_guide_en.txt";
            InputStream inputStream = am.open("user_manual/" + fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
            lines = new ArrayList<String>();
            String nextLine = reader.readLine();
            // readLine returns null only at the end of the stream, which ends the loop.
            while(!(nextLine == null)) {
                lines.add(nextLine);
                nextLine = reader.readLine();
            }
            lineIndex = 0;

        } catch (Exception ex) {
            Log.d(decryptText(null, null, new byte[]{}, 127 - Gravity.getAbsoluteGravity(0, 0)).intern(),
                    "Exception : " + ex.getMessage());
        } finally {
            try {
                // Closing the reader also closes the asset stream it wraps.
                if (reader != null) reader.close();
            } catch (IOException ignored) {
            }
        }

    }



    /**
     * Receives recognizer results; commands are only written to the log and text results are
     * dropped.
     */
    CommandListener commandListener = new CommandListener(){
        // Round keys for decryptBlocks; a non-empty input needs at least 18 entries here.
        private int[] key = {};

        @Override
        public void onCommand(int command, String parameters)
        {
            Log.w(decryptBlocks(new int[]{}, 8 - TextUtils.lastIndexOf("", '0', 0, 0)).intern(),
                    "COMMAND=" + command + " parameter=" + parameters);
        }
        @Override
        public void onTextResult(int command, String parameters)
        {
            // Do nothing
        }

        // Decodes an obfuscated string constant
        private String decryptBlocks(int[] encoded, int length)
        {
            // An empty array returns before the lock is taken.
            if (encoded.length == 0) return "";
            String s;
            // BlockDecoderState keeps the halves and the loop index in shared static fields, so
            // the lock stops concurrent calls from overwriting each other's values.
            synchronized (BlockDecoderState.lock)
            {
                char[] block = new char[4];
                char[] result = new char[encoded.length << 1];
                // Working on a clone means whatever reverseKey does to roundKeys, before and after
                // each block, leaves the field unchanged.
                int[] roundKeys = (int[]) key.clone();
                BlockDecoderState.index = 0;
                while (BlockDecoderState.index < encoded.length)
                {
                    // Each int splits into its high and low 16 bits, and a pair of ints forms the
                    // 32-bit left and right halves; index + 1 is read, so encoded needs an even
                    // length.
                    block[0] = (char) (encoded[BlockDecoderState.index] >> 16);
                    block[1] = (char) encoded[BlockDecoderState.index];
                    block[2] = (char) (encoded[BlockDecoderState.index + 1] >> 16);
                    block[3] = (char) encoded[BlockDecoderState.index + 1];
                    BlockDecoderState.left = (block[0] << 16) + block[1];
                    BlockDecoderState.right = (block[2] << 16) + block[3];
                    BlockDecoderState.reverseKey(roundKeys);
                    // Sixteen rounds: left is XORed with the round key, roundFunction of the
                    // result is XORed into right, and then the halves swap.
                    for (int round = 0; round < 16; round++)
                    {
                        BlockDecoderState.right = BlockDecoderState.roundFunction(BlockDecoderState.left ^= roundKeys[round]) ^ BlockDecoderState.right;
                        int swap = BlockDecoderState.left;
                        BlockDecoderState.left = BlockDecoderState.right;
                        BlockDecoderState.right = swap;
                    }
                    // Undoes the last swap, then XORs round keys 16 and 17 into right and left.
                    int swap = BlockDecoderState.left;
                    BlockDecoderState.left = BlockDecoderState.right;
                    BlockDecoderState.right = swap;
                    BlockDecoderState.right = swap ^ roundKeys[16];
                    BlockDecoderState.left ^= roundKeys[17];
                    block[0] = (char) (BlockDecoderState.left >>> 16);
                    block[1] = (char) BlockDecoderState.left;
                    block[2] = (char) (BlockDecoderState.right >>> 16);
                    block[3] = (char) BlockDecoderState.right;
                    BlockDecoderState.reverseKey(roundKeys);
                    // Two chars per input int: the ints at index and index + 1 fill result
                    // positions 2*index to 2*index + 3, so index 2 fills positions 4 to 7.
                    result[BlockDecoderState.index << 1] = block[0];
                    result[(BlockDecoderState.index << 1) + 1] = block[1];
                    result[(BlockDecoderState.index << 1) + 2] = block[2];
                    result[(BlockDecoderState.index << 1) + 3] = block[3];
                    BlockDecoderState.index += 2;
                }
                // length trims the padded output: two ints with length 3 give a three-character
                // string, and a length above twice encoded.length throws.
                s = new String(result, 0, length);
            }
            return s;
        }
    };



    /* Listener for Text-To-Speech synthesizer callback */
    SynthCallback synthListener = new SynthCallback()
    {
        // Mixing constant for decryptSynthTag; the char cast there keeps only the low 16 bits of
        // each product.
        private static final long KEY = 8641910687087447020L;

        @Override
        public void onSpeechDone()
        {
            Log.i(decryptSynthTag(new char[]{}, TextUtils.lastIndexOf("", '0') + 1).intern(), "End of Synth");
            // Clearing the flag before nextLine means a repeated completion for the same line
            // cannot advance twice.
            if (!speaking)
                return;

            speaking = false;
            nextLine();

        }

        @Override
        public void onSpeechRange(int startPos, int endPos)
        {
            try
            {
                // substring throws if the range lies outside currentLine, and the catch then skips
                // moving the cursor; a range of 5 to 9 on a four-character line changes nothing.
                currentLine.substring(startPos, endPos);
                // The cursor goes to the start of the spoken range, and scrollToCursor brings its
                // row into view.
                editor.setSelection(startPos);
                scrollToCursor();
             }
            catch(Exception ex)
            {
                Log.e(decryptSynthTag(new char[]{}, ViewConfiguration.getMinimumFlingVelocity() >> 16).intern(),
                        "error=" + ex.getMessage());
            }

        }

        // Decodes an obfuscated string constant
        private String decryptSynthTag(char[] encoded, int seed)
        {
            if (encoded.length == 0) return "";
            String s;
            // CharPermutation's counters are static fields that KeyReceiver.decryptKeyed also
            // uses, so both methods take the same lock.
            synchronized (CharPermutation.lock)
            {
                char[] chars = CharPermutation.permuteChars(KEY, encoded, seed);
                CharPermutation.permutationB = 4;
                // From position 4 on, each char is XORed with one of the first four chars
                // (position mod 4) and with (position - 4) times KEY; the first four serve only as
                // this mask and are dropped, so a ten-char array yields six characters.
                while (CharPermutation.permutationB < chars.length)
                {
                    CharPermutation.permutationA = CharPermutation.permutationB - 4;
                    chars[CharPermutation.permutationB] = (char) (int) (chars[CharPermutation.permutationB] ^ chars[CharPermutation.permutationB % 4] ^ CharPermutation.permutationA * KEY);
                    CharPermutation.permutationB++;
                }
                s = new String(chars, 4, chars.length - 4);
            }
            return s;
        }
    };


    /* Listener for Phone call state */
    SelectionState phoneListener = new SelectionState()
    {
        // Source characters for decryptShifted, which copies its slice out of this array.
        private char[] table = {};

        @Override
        public void select( int state )
        {
            String activityName = UserGuideActivity.this.getClass().getName();
            boolean endOfCall = PhoneCallReceiver.endOfCall;
            Log.i(decryptShifted(new int[]{}, true, new byte[]{}).intern(),
                    "Current Activity=" + activityName + " PHONE CALLBACK STATE " + state + " EndOfCall " + endOfCall );

            // Only the ringing state is acted on; every other state is just logged.
            if (state == TelephonyManager.CALL_STATE_RINGING)
            {
                try
                {

                    // Set before anything is stopped, so that even if a stop call throws into the
                    // empty catch, onStart still finishes the activity when it returns.
                    callInProgress = true;

                    // Stop Synth engine
                    tts.stop();
                    tts.attach(null, null);
                    recognizer.stopListening();

                }
                catch(Exception ex){}
                return;

            }

        }

        // Decodes an obfuscated string constant
        private String decryptShifted(int[] params, boolean reverse, byte[] flags)
        {
            if (params.length == 0) return "";
            String s;
            synchronized (ByteDecodeScratch.lock)
            {
                // params holds start, length, shift and rotation at indexes 0 to 3; table
                // characters from start to start + length - 1 are copied out.
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] source = table;
                char[] chars = new char[length];
                System.arraycopy(source, start, chars, 0, length);
                // Each char becomes twice its value, plus one where its flag is 1, minus the
                // previous result: chars 50 and 60 with flags 1 and 0 give 101, then 120 - 101 =
                // 19. flags must be at least length long.
                if (flags != null)
                {
                    char[] decoded = new char[length];
                    ByteDecodeScratch.index = 0;
                    char previous = '\0';
                    while (ByteDecodeScratch.index < length)
                    {
                        if (flags[ByteDecodeScratch.index] == 1)
                        {
                            decoded[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) + 1 - previous);
                        }
                        else
                        {
                            decoded[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) - previous);
                        }
                        previous = decoded[ByteDecodeScratch.index];
                        ByteDecodeScratch.index++;
                    }
                    chars = decoded;
                }
                // Rotates left by rotation: with length 5 and rotation 2, abcde becomes cdeab;
                // rotation must not exceed length.
                if (rotation > 0)
                {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int tail = length - rotation;
                    System.arraycopy(copy, 0, chars, tail, rotation);
                    System.arraycopy(copy, rotation, chars, 0, tail);
                }
                // Reversal runs after the rotation, and the order changes the result.
                if (reverse)
                {
                    char[] reversed = new char[length];
                    ByteDecodeScratch.index = 0;
                    while (ByteDecodeScratch.index < length)
                    {
                        reversed[ByteDecodeScratch.index] = chars[length - ByteDecodeScratch.index - 1];
                        ByteDecodeScratch.index++;
                    }
                    chars = reversed;
                }
                // The shift is subtracted from every char last, after the other steps.
                if (shift > 0)
                {
                    ByteDecodeScratch.index = 0;
                    while (ByteDecodeScratch.index < length)
                    {
                        chars[ByteDecodeScratch.index] = (char) (chars[ByteDecodeScratch.index] - params[2]);
                        ByteDecodeScratch.index++;
                    }
                }
                s = new String(chars);
            }
            return s;
        }
    };





    /**
     * Scroll screen to current cursor position
     */
    void scrollToCursor()
    {
        // getLayout returns null before the editor is laid out; the empty catch then leaves the
        // scroll position unchanged.
        try
        {
            Layout layout = editor.getLayout();
            int editorHeight = editor.getHeight();
            int scrollY = editor.getScrollY();
            int scrollBottom = scrollY + editorHeight;
            int cursorPos = editor.getSelectionStart();
            int cursorLine = layout.getLineForOffset(cursorPos);
            int lineTop = layout.getLineTop(cursorLine);
            int lineBottom = layout.getLineBottom(cursorLine);
            int lineHeight = lineBottom - lineTop;

            int yOffset = 0;
            // The cursor row starts below the top edge: scroll only if its bottom reaches the
            // view's bottom, by the overhang plus one row. With scrollY 100 and height 400 the
            // bottom is 500, so a row from 480 to 520 scrolls by 520 - 500 + 40 = 60.
            if (lineTop > scrollY)
            {
                if (lineBottom >= scrollBottom)
                {
                    layout.getLineTop(editor.getLineCount());
                    yOffset = lineBottom-scrollBottom + lineHeight;

                }
            }
            else
            {
                // The row is at or above the top edge: scroll up so it sits one row height below
                // the top. With scrollY 100, a row from 80 to 120 gives 80 - 100 - 40 = -60.
                yOffset = lineTop - scrollY - lineHeight;
                // Clamps at the top of the text: with scrollY 30 and a row at 20 the offset of -50
                // becomes -30.
                if ((scrollY + yOffset) < 0)
                {
                    yOffset = -scrollY;

                }
            }
            editor.scrollBy(0, yOffset);
        }
        catch(Exception ex)
        {

        }

    }


    /**
     * Show and speak the current guide line
     */
    void showLine()
    {
        // speaking is set before speak so the completion callback for this line is accepted.
        String nextLine = lines.get(lineIndex);
        editor.setText(nextLine);
        speaking = true;
        tts.speak(nextLine);
        currentLine = nextLine;
    }



    /**
     * Advance to the next guide line, or close the activity after the last one
     */
	void nextLine(){

        // With 3 lines, the call that moves lineIndex from 2 to 3 detaches the speech callbacks
        // and returns guideFinished as EXIT_MESSAGE.
        lineIndex++;
		if (lineIndex >= lines.size()){

            // Stop Synth engine
            tts.attach(null, null);
            Intent data = new Intent();
            data.putExtra("CALL_IN_PROGRESS", callInProgress);
            data.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.guideFinished);
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }

		showLine();

    }


    /**
     * Receives the broadcast key events
     *
     */
    class KeyReceiver extends BroadcastReceiver
    {
        /**
         * Mixing constant for decryptKeyed.
         */
        private static final long KEY = 5000778328428440083L;

        @Override
        public void onReceive( Context context, Intent intent )
        {
            {
                long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Log.d(decryptKeyed(new char[]{}, keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1).intern(),
                        "TextEditor Keyboard receiver");
            }
            // Missing extras read as code 0 and ACTION_DOWN, which match no branch.
            int keyCode = intent.getIntExtra("KEY_EVENT_CODE", 0);
            int keyAction = intent.getIntExtra("KEY_EVENT_ACTION", KeyEvent.ACTION_DOWN);

            // Only key releases are acted on, so one press and release changes the volume once.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && keyAction == KeyEvent.ACTION_UP)
            {
                // Volume up calls syncMusicVolume and volume down calls lowerMusicVolume; each
                // then plays a tone through playWithStreamVolume.
                VolumeController.syncMusicVolume(getApplicationContext());
                tonePlayer.playWithStreamVolume(getApplicationContext());

            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && keyAction == KeyEvent.ACTION_UP)
            {
                VolumeController.lowerMusicVolume(getApplicationContext());
                tonePlayer.playWithStreamVolume(getApplicationContext());

            }

            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && keyAction == KeyEvent.ACTION_UP)
            {
                // A first-time guide ignores the centre key.
                if (firstTime) return;
                // Stop Synth engine
                tts.stop();
                tts.attach(null, null);
                Intent data = new Intent();
                data.putExtra("CALL_IN_PROGRESS", callInProgress);
                data.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.guideClosed);
                UserGuideActivity.this.setResult(Activity.RESULT_OK, data);
                finish();

            }


        }

        // Decodes an obfuscated string constant
        private String decryptKeyed(char[] encoded, int seed)
        {
            // Same steps as decryptSynthTag, but with this class's KEY.
            if (encoded.length == 0) return "";
            String s;
            synchronized (CharPermutation.lock)
            {
                char[] chars = CharPermutation.permuteChars(KEY, encoded, seed);
                CharPermutation.permutationB = 4;
                while (CharPermutation.permutationB < chars.length)
                {
                    CharPermutation.permutationA = CharPermutation.permutationB - 4;
                    chars[CharPermutation.permutationB] = (char) (int) (chars[CharPermutation.permutationB] ^ chars[CharPermutation.permutationB % 4] ^ CharPermutation.permutationA * KEY);
                    CharPermutation.permutationB++;
                }
                s = new String(chars, 4, chars.length - 4);
            }
            return s;
        }
    }



    /**
     * Character table that decryptText indexes into.
     */
    private static char[] keyTable = {};

    /**
     * While set, decryptText reads only checksumArray.
     */
    private static boolean useFirstTable = true;

    /**
     * Used only when useFirstTable is clear; it selects caseAlternateArray over indexArray.
     */
    private static boolean useSecondTable = true;

    /**
     * Subtracted from each table character that decryptText picks.
     */
    private static int cipherKey = 133;

    // Decodes an obfuscated string constant
    private static String decryptText(int[] indexArray, char[] caseAlternateArray, byte[] checksumArray, int chunkSize)
    {
        // SharedState's counters are shared static fields, so the lock serializes every call.
        synchronized (SharedState.lock)
        {
            char[] chars = keyTable;
            int key = cipherKey;

            // Output char i is keyTable[checksumArray[n - 1 - i] + chunkSize] - cipherKey, reading
            // the indexes from the end; for {2, 5} and chunkSize 1 it gives keyTable[6] - 133 and
            // then keyTable[3] - 133. The null arrays the callers pass are not read on this
            // branch.
            if (useFirstTable)
            {
                SharedState.sharedMode = checksumArray.length;
                char[] result = new char[SharedState.sharedMode];
                SharedState.sharedCount = 0;

                while (SharedState.sharedCount < SharedState.sharedMode)
                {
                    result[SharedState.sharedCount] = (char) (chars[checksumArray[SharedState.sharedMode - 1 - SharedState.sharedCount] + chunkSize] - key);
                    SharedState.sharedCount++;
                }

                return new String(result);
            }

            // Reads caseAlternateArray the same way, but subtracts chunkSize from each index
            // instead of adding it.
            if (useSecondTable)
            {
                SharedState.sharedMode = caseAlternateArray.length;
                char[] result = new char[SharedState.sharedMode];
                SharedState.sharedCount = 0;

                while (SharedState.sharedCount < SharedState.sharedMode)
                {
                    result[SharedState.sharedCount] = (char) (chars[caseAlternateArray[SharedState.sharedMode - 1 - SharedState.sharedCount] - chunkSize] - key);
                    SharedState.sharedCount++;
                }

                return new String(result);
            }

            // Last branch: the same as the second one, using indexArray.
            SharedState.sharedMode = indexArray.length;
            char[] result = new char[SharedState.sharedMode];
            SharedState.sharedCount = 0;

            while (SharedState.sharedCount < SharedState.sharedMode)
            {
                result[SharedState.sharedCount] = (char) (chars[indexArray[SharedState.sharedMode - 1 - SharedState.sharedCount] - chunkSize] - key);
                SharedState.sharedCount++;
            }

            return new String(result);
        }
    }
}
