/*
 * Turns one spoken phrase into either an app command code with a text parameter, or plain text,
 * and hands the result to a CommandListener. startListening creates an Android SpeechRecognizer
 * that asks for a single free-form result in the speaker's language, and stopListening destroys it
 * and cancels the pending ready and timeout tasks. Recognized text enters handleRecognizedText,
 * which first tries date, time and battery requests and answers them aloud through the TtsManager.
 * Otherwise, depending on the RecognitionMode and the group set with setCommandGroup,
 * classifyCommand runs keyword detectors that fuzzy-match the phrase against lists built by
 * initKeywords, and the best-ranked detector wins. All detectors write into the shared
 * commandResult record and the static FuzzyMatcher fields, so each call overwrites what the
 * previous one left there.
 */
package app.voice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.PhoneNumberUtils;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One instance is tied to one Activity and its TtsManager. The static keyword tables are shared by
 * every instance, and the static instance field points at whichever instance was constructed last.
 */
public class VoiceCommandRecognizer {
    /**
     * RECOGNIZE_TEXT delivers the lowercased phrase as text. RECOGNIZE_COMMAND delivers only a
     * classified command, with code 0 when nothing matched. RECOGNIZE_COMMAND_AND_TEXT delivers a
     * command when one is found and the text otherwise. RECOGNIZE_TEXT also mutes the music stream
     * while listening.
     */
    public enum RecognitionMode {
        RECOGNIZE_TEXT, RECOGNIZE_COMMAND, RECOGNIZE_COMMAND_AND_TEXT
    }

    /**
     * Starts true, but every constructor call sets it to false; nothing else in this class changes
     * it.
     */
    public static boolean active = true;

    /**
     * Chosen by setLanguage. classifyCommand also uses it to normalize each phrase before any
     * keyword matching.
     */
    BaseVocabulary languageStrategy;

    /**
     * Static map from the name, phone and number keys to codes 5, 5 and 6. It is filled only once,
     * by the first instance to run initKeywords, so later instances keep that first instance's
     * keys and codes.
     */
    static ContentValues commandValues;
    /**
     * Static union of every keyword array except the digit words, read by containsKnownKeyword. It
     * is appended to whenever an instance builds its own keyword lists, which start null on each
     * new instance.
     */
    static ArrayList<String> allKeywords;

    /**
     * Parallel static tables built once by initHelpKeys: the help key at index i has its code at
     * helpCodes[i].
     */
    static ArrayList<String> helpKeyList;
    static int[] helpCodes;

    /**
     * Cleared at the start of every handleRecognizedText call.
     */
    public static boolean globalHandled;
    /**
     * False from the ready tone until a timeout or stopListening; true otherwise, including right
     * after construction.
     */
    public boolean idle;
    /**
     * When false, handleGlobalCommand still recognizes date, time and battery requests and reports
     * them as handled, but says nothing.
     */
    public boolean speakResults;
    public boolean feedbackEnabled;

    RecognitionMode recognitionMode = RecognitionMode.RECOGNIZE_COMMAND;
    /**
     * When true in RECOGNIZE_COMMAND mode, the classified command is shown in
     * RecognitionLogActivity instead of being passed to onCommand.
     */
    boolean logRecognizedText;

    /**
     * The only entry initHelpKeys puts into helpKeyList.
     */
    public String helpKeyword = "aiuto";
    /**
     * Keys into commandValues and the entries setCommandGroup offers for whole-phrase fuzzy
     * matching in groups 100 and 600. setLanguage runs before initKeywords in the constructor, so
     * values the vocabulary assigns here are the ones captured.
     */
    public String nameKey = "";
    public String phoneKey = "";

    public String numberKey = "";

    /**
     * Copied into abortKeywords. A phrase token that fuzzy-matches one of these makes
     * isAbortCommand report code 7.
     */
    public String[] abortWords = { "niente", "nulla", "taci", "zitta", "silenzio", "dormi", "dormire", "chiudi", "", "bocca" };
    public ArrayList<String> abortKeywords = null;

    /**
     * Copied into helpKeywords. A matching token makes isHelpCommand report code 1.
     */
    public String[] helpWords = { "aiuto", "aiutami", "guida", "manuale", "istruzioni", "indicazioni", "", "utilizzo" };
    public ArrayList<String> helpKeywords = null;

    /**
     * The detectors that use these lists treat entries before a "#" entry as action words that
     * must match, and entries after it as optional context words. This list has no "#", so every
     * entry is an action word.
     */
    public String[] dateWords = { "data", "giorno", "" };
    public ArrayList<String> dateKeywords = null;

    public String[] timeWords = { "", "", "" };
    public ArrayList<String> timeKeywords = null;

    /**
     * isBatteryCommand matches only the entries before "#"; a hit on any of them gives code 2.
     */
    public String[] batteryWords = { "caricabatteria", "carica", "batteria", "livello", "#", "della", "dimmi" };
    public ArrayList<String> batteryKeywords = null;

    /**
     * Entries before "#" are the verbs isNewContactCommand requires. Entries after it are context
     * words. At least one context word or one contact word must also appear, or the phrase is
     * rejected.
     */
    public String[] addContactWords = { "inserisci", "inseriscimi", "inserire", "metti", "mettimi", "mettere", "aggiungi",
            "aggiungere", "aggiungimi", "", "#", "", "", "", "", "", "del", "nella", "alla", "telefonica", "telefono","vorrei", "", "piacerebbe", "", "", "potresti" };
    /**
     * The "#" is the third entry, so only the first two entries are lead words that must match.
     * The rest count only once a lead word has matched.
     */
    public String[] lastCallContactWords = { "ultima", "ultimo", "#", "inserisci", "inseriscimi", "inserire", "metti", "mettimi",
            "mettere", "aggiungi", "aggiungere", "aggiungimi","chiamata", "numero"  };

    /**
     * isNewContactCommand looks these up by plain substring search. The new and delete contact
     * commands also strip them from the text that becomes the contact name.
     */
    public String[] contactWords = { "nominativo", "nominativi", "contatto", "contatti", "nome", "nomi" };

    public String[] blankWords = { "", "", "", "" };

    public String[] specialSymbols = { "+", "+", "#", "*" };

    /**
     * Verbs before "#" must match for code 202. Context words after it are optional, and any that
     * match are stripped from the contact name.
     */
    public String[] deleteWords = { "cancella", "cancellare", "cancellami", "elimina", "eliminare", "togli", "togliere", "toglimi", "#", "vorrei", "", "piacerebbe", "", "", "potresti", "dalla", "" };

    /**
     * isReadContactsCommand needs a hit on each side of "#" for code 203. The new and delete
     * contact commands also strip the whole list from the text that becomes the contact name.
     */
    public String[] readContactWords = { "nominativi", "contatti", "nomi", "rubrica", "#", "apri", "aprire", "aprimi", "leggi", "leggere", "leggimi", "consulta", "tutti", "telefonica", "vorrei", "", "piacerebbe", "", "", "potresti" };

    public ArrayList<String> addContactKeywords = null;
    public ArrayList<String> contactKeywords = null;
    public ArrayList<String> deleteKeywords = null;
    public ArrayList<String> readContactKeywords = null;
    public ArrayList<String> lastCallContactKeywords = null;

    /**
     * Words before "#" must match for a call command (code 401). Matched context words after it
     * are stripped, and whatever text remains is the call target.
     */
    public String[] callWords = { "chiamata", "chiama", "chiamami", "chiamare", "telefona", "telefonata", "telefonare", "telefono", "numero", "#", "", "", "fammi", "fare", "", "", "", "", "colpo", "","vorrei", "", "piacerebbe", "", "", "potresti", "fare" };
    public ArrayList<String> callKeywords = null;

    /**
     * Verbs before "#" count toward a send-message command (code 501) but are not required by
     * themselves. Recipient phrases or sms words can stand in for them.
     */
    public String[] sendSmsWords = { "scrivi", "scrivimi", "scrivere", "manda", "mandami", "mandare", "invia", "inviami",
            "inviare", "spedire", "spediscimi", "#", "", "", "vorrei", "", "piacerebbe", "", "", "potresti" };
    public String[] writeSmsWords = { "scrivi", "scrivimi", "scrivere" };
    /**
     * Matched as substrings of the whole phrase, not token by token, so multiword entries can be
     * found. Any hit lifts the keyword count to 255 in isSendSmsCommand.
     */
    public String[] smsRecipientPhrases = { "messaggio a", "messaggio per", "sms a", "sms per" };
    /**
     * Also found by substring search. Each one present adds 1 to the keyword count, and all are
     * removed before the recipient name is extracted.
     */
    public String[] smsWords = { "messaggio", "sms" };

    /**
     * isReadSmsCommand needs a hit on each side of "#" for code 502.
     */
    public String[] readSmsWords = { "sms", "messaggi", "#", "", "", "leggi", "leggimi", "dimmi", "leggere", "leggermi",
            "ascolta", "ascoltare", "mostrare", "mostrami", "mostrarmi", "tutti", "", "ricevuti", "vorrei", "", "piacerebbe", "", "", "potresti" };
    /**
     * Feeds readSmsFromKeywords. In isReadSmsFromCommand only the part before "#" is required;
     * matches after it are optional and are stripped from the sender name.
     */
    public String[] readSmsAllWords = { "sms", "messaggi", "#", "", "", "leggi", "leggimi", "dimmi", "leggere", "leggermi",
            "ascolta", "ascoltare", "mostrare", "mostrami", "mostrarmi", "tutti", "", "inviati", "ricevuti", "", "", "vorrei", "", "piacerebbe", "", "", "potresti" };

    public ArrayList<String> sendSmsKeywords = null;
    public ArrayList<String> readSmsKeywords = null;
    public ArrayList<String> readSmsFromKeywords = null;
    public ArrayList<String> writeSmsKeywords = null;
    public ArrayList<String> smsRecipientKeywords = null;
    public ArrayList<String> smsKeywords = null;

    public String[] digitWords = { "zero", "", "", "", "quattro", "cinque", "", "sette", "otto", "nove", "cancelletto",
            "asterisco" };
    public String[] digitSymbols = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "#", "*" };
    public ArrayList<String> digitKeywords = null;

    /**
     * Parallel arrays rebuilt by setCommandGroup: commandCodes[i] is the code for
     * commandStrings.get(i). matchCommand relies on this to turn a fuzzy index into a code.
     */
    ArrayList<String> commandStrings;
    int[] commandCodes;

    /**
     * Created fresh by each startListening call; stopListening destroys it and sets it back to
     * null.
     */
    SpeechRecognizer speechRecognizer = null;
    Intent recognizerIntent;

    /**
     * When false, handleRecognizedText skips the date, time and battery check and goes straight to
     * mode dispatch.
     */
    public boolean globalCommandsEnabled;
    /**
     * Language code taken from the TtsManager. It selects the vocabulary, is sent as the
     * recognizer's language and formats spoken dates and times.
     */
    String speakerLanguage;

    /**
     * Stays -1 until setCommandGroup is called. classifyCommand acts only on groups 100 and 600.
     */
    int commandGroup;
    /**
     * Read from the launching intent's "GLOBAL_COMMAND" extra, defaulting to 0. In this class it
     * is only logged.
     */
    int globalCommand;
    /**
     * Running best candidate across the detectors within one group-100 classifyCommand call. Any
     * detector that fires has at least one matched keyword, so it always beats the starting
     * maxKeywords of 0.
     */
    double bestRank = 255.0;
    int maxKeywords = 0;
    int bestCommandCode = 0;
    String bestParameter = "";

    long listenStartTime;
    boolean pendingResult;

    /**
     * Created once with a reference back to this recognizer and attached to every new
     * SpeechRecognizer built by startListening.
     */
    RecognitionListener recognitionListener = new RecognitionCallback(this);
    AudioManager audioManager;
    int volume;

    Activity activity;
    String activityClassName;

    CommandListener commandHandler;
    TtsManager tts;

    /**
     * Scratch record shared by all detectors and by handleGlobalCommand. secondValue holds the
     * command code and tag the parameter. firstValue counts matched keywords, and ratio holds
     * their summed match distance, which is divided by firstValue at the end.
     */
    RecordData commandResult;
    TonePlayer feedback;

    /**
     * Created in the constructor with no Looper argument, so it posts to the looper of the thread
     * that built this object.
     */
    Handler handler;
    /**
     * Runs 5 s after readyTask unless stopListening removes it first. It plays the timeout tone
     * and marks the recognizer idle again.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            float length = PointF.length(0.0F, 0.0F);
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            Log.i(decodeTimeoutTag((char) (55531 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)),
                    (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 9,
                    View.MeasureSpec.makeMeasureSpec(0, 0)).intern(), "Recognition TimeOut");
            feedback.playTimeoutTone();

            idle = true;
        }
    };

    /**
     * Plays the ready tone, marks listening as active and arms the timeout.
     */
    Runnable readyTask = new Runnable() {
        @Override
        public void run() {
            float maxVolume = AudioTrack.getMaxVolume();
            Log.i(decodeReadyTag((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 76,
                    454075861 - (KeyEvent.getMaxKeyCode() >> 16), (short) (-7 - TextUtils.indexOf("", '0')),
                    -67497184 - TextUtils.getTrimmedLength(""), (byte) (-71 - TextUtils.indexOf("", ""))).intern(),
                    "Recognition Ready");
            feedback.playReadyTone();

            idle = false;

            // Each run arms a new 5000 ms timeout; stopListening removes any pending one along
            // with any pending ready task.
            handler.postDelayed(timeoutTask, 5000L);
        }
    };

    /**
     * Overwritten by every constructor call, so it always refers to the most recently built
     * recognizer.
     */
    private static VoiceCommandRecognizer instance;

    // Log tags are stored encoded and decoded at runtime.
    private static long xorKey = -4003974049975228234L;

    private static long timeoutTagKey = 4412937418599107553L;
    private static char[] timeoutTagChars = {};

    private static int readyTagLengthBase = 74;
    private static int readyTagOffset = -454075861;
    private static int readyTagCharBase = 67497260;
    private static short[] readyTagShorts;
    private static byte[] readyTagBytes = {};

    /**
     * Builds the result char by char: each output char is the input char XORed with its index
     * times offset and with xorKey. The cast to char keeps only the low 16 bits of that long
     * expression.
     */
    private static String decodeString(char[] chars, int offset) {
        String str;

        // SeededDecoder keeps the seed and loop index in static fields, so the whole loop must
        // hold its lock. Without it, concurrent decodes would overwrite each other's index and
        // seed.
        synchronized (SeededDecoder.lock) {
            SeededDecoder.seed = offset;

            char[] buf = new char[chars.length];
            SeededDecoder.index = 0;

            while (SeededDecoder.index < chars.length) {
                buf[SeededDecoder.index] = (char) (chars[SeededDecoder.index]
                        ^ SeededDecoder.index * SeededDecoder.seed ^ xorKey);

                SeededDecoder.index++;
            }

            str = new String(buf);
        }

        return str;
    }

    /**
     * Reads length chars from timeoutTagChars starting at offset, XORing each with its index times
     * timeoutTagKey and with key.
     */
    private static String decodeTimeoutTag(char key, int length, int offset) {
        // Returns at once when the table holds no chars, before any index into it is computed.
        if (timeoutTagChars.length == 0) return "";
        String result;

        synchronized (ByteDecodeScratch.lock) {
            char[] chars = new char[length];
            ByteDecodeScratch.index = 0;

            while (ByteDecodeScratch.index < length) {
                chars[ByteDecodeScratch.index] = (char) (timeoutTagChars[ByteDecodeScratch.index + offset]
                        ^ ByteDecodeScratch.index * timeoutTagKey ^ key);
                ByteDecodeScratch.index++;
            }

            result = new String(chars);
        }

        return result;
    }

    /**
     * Delta decoding: the first char is first plus readyTagCharBase. Each later char adds ((value
     * + shift) XOR mask) to the previous char, reading table values backwards from a start index
     * derived from offset and count.
     */
    private static String decodeReadyTag(int length, int offset, short shift, int first, byte mask) {
        if (readyTagBytes.length == 0) return "";
        String result;

        synchronized (DecodeState.decodeLock) {
            StringBuilder builder = new StringBuilder();
            // A count of -1 means the length itself is stored in the table at the offset slot, and
            // the chars then start one slot later.
            int count = length + readyTagLengthBase;
            boolean lengthInTable = count == -1;

            if (lengthInTable) {
                if (readyTagBytes != null)
                    count = (byte) (readyTagBytes[readyTagOffset + offset] + readyTagLengthBase);
                else
                    count = (short) (readyTagShorts[readyTagOffset + offset] + readyTagLengthBase);
            }

            // A count of zero or less yields an empty string.
            if (count > 0) {
                DecodeState.byteIndex = offset + count - 2 + readyTagOffset + (lengthInTable ? 1 : 0);
                DecodeState.currentChar = (char) (first + readyTagCharBase);
                builder.append(DecodeState.currentChar);
                DecodeState.previousChar = DecodeState.currentChar;
                DecodeState.charCounter = 1;

                while (DecodeState.charCounter < count) {
                    if (readyTagBytes != null) {
                        byte value = readyTagBytes[DecodeState.byteIndex--];
                        DecodeState.currentChar = (char) (DecodeState.previousChar + ((byte) (value + shift) ^ mask));
                    } else {
                        short value = readyTagShorts[DecodeState.byteIndex--];
                        DecodeState.currentChar = (char) (DecodeState.previousChar + ((short) (value + shift) ^ mask));
                    }

                    builder.append(DecodeState.currentChar);
                    DecodeState.previousChar = DecodeState.currentChar;
                    DecodeState.charCounter++;
                }
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * Order matters here: setLanguage loads the vocabulary before initKeywords copies the public
     * word arrays and keys. The tts argument must already report its language, because that code
     * drives both the vocabulary choice and the recognizer's EXTRA_LANGUAGE.
     */
    public VoiceCommandRecognizer(Activity activity, CommandListener handler, RecognitionMode recognitionMode,
            TtsManager tts) {
        this.tts = tts;
        this.commandHandler = handler;
        // Tone player used for the ready and timeout tones and for the error tone in
        // handleRecognizedText.
        feedback = new TonePlayer(activity.getResources());

        this.activity = activity;
        Intent intent = activity.getIntent();
        this.activityClassName = this.activity.getClass().getCanonicalName();

        // Defaults to 0 when the launching intent carries no such extra.
        globalCommand = intent.getIntExtra("GLOBAL_COMMAND", 0);

        this.recognitionMode = recognitionMode;
        // No command group until setCommandGroup is called, so classifyCommand does nothing before
        // then.
        this.commandGroup = -1;

        // The shared scratch record is allocated once here and reused for every phrase.
        commandResult = new RecordData();

        commandStrings = new ArrayList<String>();

        globalCommandsEnabled = true;
        speakResults = true;
        feedbackEnabled = true;

        active = false;

        // The speaker language is taken from the TTS engine, so recognition and spoken answers use
        // the same language.
        this.speakerLanguage = tts.getLanguageCode();

        String language = speakerLanguage;
        Log.i(decodeString(new char[]{}, ExpandableListView.getPackedPositionChild(0L) + 44742).intern(),
                "Speaker Language=" + language);

        // Must run before initKeywords; see the constructor comment.
        setLanguage(language);

        // Builds this instance's keyword lists and, on first use, the static tables.
        initKeywords();

        volume = VolumeController.getMusicVolume(this.activity);

        Log.d(decodeString(new char[]{}, 44741 - TextUtils.getOffsetBefore("", 0)).intern(),
                "Volume Manager Volume=" + volume);

        volume = VolumeController.getMusicVolume(this.activity);

        // Used to mute and unmute the alarm and music streams around each listening session.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.handler = new Handler();

        VoiceCommandRecognizer.instance = this;

        // The recognizer starts idle; readyTask is the only place in this class that clears the
        // flag.
        idle = true;
    }

    /**
     * Picks the vocabulary that matches the speaker language and lets it
     * load its keywords into this recognizer.
     */
    void setLanguage(String language) {
        Log.i("AUDIOBOOK", "Recognition Language=" + language);

        if (language.equals("")) {
            languageStrategy = new BaseVocabulary();
        } else if (language.equals("") || language.equals("")) {
            languageStrategy = new VoiceVocabularyConfig();
        } else if (language.equals("")) {
            languageStrategy = new FrenchVocabulary();
        } else if (language.equals("")) {
            languageStrategy = new BaseVocabulary();
        } else if (language.contains("")) {
            languageStrategy = new BaseVocabulary();
        } else if (language.contains("") || language.contains("")) {
            languageStrategy = new VocabularyTable();
        } else {
            languageStrategy = new VoiceVocabularyConfig();
        }

        // Runs last, after languageStrategy is set, so the chosen vocabulary can read and assign
        // fields on this recognizer.
        languageStrategy.loadVocabulary(this);
    }

    /**
     * Takes effect on the next startListening, which decides music muting, and on the next
     * handleRecognizedText, which decides dispatch.
     */
    public void setRecognitionMode(RecognitionMode recognitionMode) {
        this.recognitionMode = recognitionMode;
    }

    /**
     * Each list is built only while it is still null, so a second call on the same instance adds
     * nothing to it. Every word except the digit words is also appended to the static allKeywords.
     * The static help tables are built last.
     */
    void initKeywords() {
        // Filled only by the first instance to get here. If two of the keys are equal, the later
        // put overwrites the earlier code.
        if (commandValues == null) {
            commandValues = new ContentValues();

            commandValues.put(nameKey, Integer.valueOf(5));
            commandValues.put(phoneKey, Integer.valueOf(5));
            commandValues.put(numberKey, Integer.valueOf(6));
        }

        if (allKeywords == null)
            allKeywords = new ArrayList<String>();

        if (abortKeywords == null) {
            abortKeywords = new ArrayList<String>();

            for (int i = 0; i < abortWords.length; i++) {
                abortKeywords.add(abortWords[i]);
                allKeywords.add(abortWords[i]);
            }
        }

        if (helpKeywords == null) {
            helpKeywords = new ArrayList<String>();

            for (int i = 0; i < helpWords.length; i++) {
                helpKeywords.add(helpWords[i]);
                allKeywords.add(helpWords[i]);
            }
        }

        if (batteryKeywords == null) {
            batteryKeywords = new ArrayList<String>();

            for (int i = 0; i < batteryWords.length; i++) {
                batteryKeywords.add(batteryWords[i]);
                allKeywords.add(batteryWords[i]);
            }
        }

        if (dateKeywords == null) {
            dateKeywords = new ArrayList<String>();

            for (int i = 0; i < dateWords.length; i++) {
                dateKeywords.add(dateWords[i]);
                allKeywords.add(dateWords[i]);
            }
        }

        if (timeKeywords == null) {
            timeKeywords = new ArrayList<String>();

            for (int i = 0; i < timeWords.length; i++) {
                timeKeywords.add(timeWords[i]);
                allKeywords.add(timeWords[i]);
            }
        }

        if (contactKeywords == null) {
            contactKeywords = new ArrayList<String>();

            for (int i = 0; i < contactWords.length; i++) {
                contactKeywords.add(contactWords[i]);
                allKeywords.add(contactWords[i]);
            }
        }

        if (addContactKeywords == null) {
            addContactKeywords = new ArrayList<String>();

            for (int i = 0; i < addContactWords.length; i++) {
                addContactKeywords.add(addContactWords[i]);
                allKeywords.add(addContactWords[i]);
            }
        }

        if (deleteKeywords == null) {
            deleteKeywords = new ArrayList<String>();

            for (int i = 0; i < deleteWords.length; i++) {
                deleteKeywords.add(deleteWords[i]);
                allKeywords.add(deleteWords[i]);
            }
        }

        if (readContactKeywords == null) {
            readContactKeywords = new ArrayList<String>();

            for (int i = 0; i < readContactWords.length; i++) {
                readContactKeywords.add(readContactWords[i]);
                allKeywords.add(readContactWords[i]);
            }
        }

        if (lastCallContactKeywords == null) {
            lastCallContactKeywords = new ArrayList<String>();

            for (int i = 0; i < lastCallContactWords.length; i++) {
                lastCallContactKeywords.add(lastCallContactWords[i]);
                allKeywords.add(lastCallContactWords[i]);
            }
        }

        if (callKeywords == null) {
            callKeywords = new ArrayList<String>();

            for (int i = 0; i < callWords.length; i++) {
                callKeywords.add(callWords[i]);
                allKeywords.add(callWords[i]);
            }
        }

        if (writeSmsKeywords == null) {
            writeSmsKeywords = new ArrayList<String>();

            for (int i = 0; i < writeSmsWords.length; i++) {
                writeSmsKeywords.add(writeSmsWords[i]);
                allKeywords.add(writeSmsWords[i]);
            }
        }

        if (smsRecipientKeywords == null) {
            smsRecipientKeywords = new ArrayList<String>();

            for (int i = 0; i < smsRecipientPhrases.length; i++) {
                smsRecipientKeywords.add(smsRecipientPhrases[i]);
                allKeywords.add(smsRecipientPhrases[i]);
            }
        }

        if (smsKeywords == null) {
            smsKeywords = new ArrayList<String>();

            for (int i = 0; i < smsWords.length; i++) {
                smsKeywords.add(smsWords[i]);
                allKeywords.add(smsWords[i]);
            }
        }

        if (sendSmsKeywords == null) {
            sendSmsKeywords = new ArrayList<String>();

            for (int i = 0; i < sendSmsWords.length; i++) {
                sendSmsKeywords.add(sendSmsWords[i]);
                allKeywords.add(sendSmsWords[i]);
            }
        }

        if (readSmsKeywords == null) {
            readSmsKeywords = new ArrayList<String>();

            for (int i = 0; i < readSmsWords.length; i++) {
                readSmsKeywords.add(readSmsWords[i]);
                allKeywords.add(readSmsWords[i]);
            }
        }

        if (readSmsFromKeywords == null) {
            readSmsFromKeywords = new ArrayList<String>();

            for (int i = 0; i < readSmsAllWords.length; i++) {
                readSmsFromKeywords.add(readSmsAllWords[i]);
                allKeywords.add(readSmsAllWords[i]);
            }
        }

        // Digit words are kept out of allKeywords, so containsKnownKeyword never counts them.
        if (digitKeywords == null) {
            digitKeywords = new ArrayList<String>();

            for (int i = 0; i < digitWords.length; i++) {
                digitKeywords.add(digitWords[i]);
            }
        }

        // Runs after commandValues exists, because initHelpKeys looks codes up in it.
        initHelpKeys();
    }

    /**
     * Built once for all instances, from this instance's helpKeyword.
     */
    void initHelpKeys() {
        if (helpKeyList == null) {
            helpKeyList = new ArrayList<String>();
            helpKeyList.add(helpKeyword);
            helpCodes = new int[helpKeyList.size()];

            for (int i = 0; i < helpKeyList.size(); i++) {
                String key = helpKeyList.get(i);

                try {
                    // ContentValues.getAsInteger returns null for a missing key. Unboxing that
                    // null throws, the catch swallows it, and the code stays 0.
                    helpCodes[i] = commandValues.getAsInteger(key);
                }
                catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Groups 100 and 600 both offer the name, phone and number keys for whole-phrase fallback
     * matching. Any other group leaves the list empty, and classifyCommand then ignores the phrase
     * anyway.
     */
    public void setCommandGroup(int commandGroup) {
        this.commandGroup = commandGroup;

        // Cleared first so switching groups never leaves keys from the previous group behind.
        commandStrings.clear();

        LengthComparator comparator = new LengthComparator();

        if (this.commandGroup == 100) {
            commandStrings.add(nameKey);
            commandStrings.add(phoneKey);
            commandStrings.add(numberKey);

        } else if (this.commandGroup == 600) {
            commandStrings.add(nameKey);
            commandStrings.add(phoneKey);
            commandStrings.add(numberKey);
        }

        // Longest keys first. The comparator returns 0 for equal lengths and Collections.sort is
        // stable, so equal-length keys keep insertion order.
        Collections.sort(commandStrings, comparator);

        // Codes are looked up after sorting, so index i in both arrays refers to the same key.
        commandCodes = new int[commandStrings.size()];

        for (int i = 0; i < commandStrings.size(); i++) {
            String key = commandStrings.get(i);

            try {
                // A key missing from commandValues leaves code 0 at that index, which matchCommand
                // then reports as no command.
                commandCodes[i] = commandValues.getAsInteger(key);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds a new recognizer on every call and asks for one final free-form result in
     * speakerLanguage, with dictation and partial results turned off.
     */
    public void startListening(boolean shortTone) {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        speechRecognizer.setRecognitionListener(recognitionListener);

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, speakerLanguage);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        recognizerIntent.putExtra("android.speech.extra.DICTATION_MODE", false);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);

        // Cleared at the start of every listening session.
        pendingResult = false;

        // Both streams are unmuted first, which undoes a mute left by an earlier text-mode
        // session. In RECOGNIZE_TEXT mode the music stream is then muted again for this session.
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        volume = VolumeController.getMusicVolume(activity);

        Log.d(decodeString(new char[]{}, MotionEvent.axisFromString("") + 44742).intern(),
                "Volume Manager Volume=" + volume);

        if (recognitionMode == RecognitionMode.RECOGNIZE_TEXT) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        // Wall-clock start time of this listening session.
        listenStartTime = System.currentTimeMillis();

        speechRecognizer.startListening(recognizerIntent);
    }

    /**
     * Tolerates a null recognizer, so calling it when nothing is listening only unmutes music,
     * clears the pending tasks and sets idle.
     */
    public void stopListening() {
        try {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

            volume = VolumeController.getMusicVolume(activity);

            Log.w(decodeString(new char[]{}, (ViewConfiguration.getScrollDefaultDelay() >> 16) + 44741).intern(),
                    "StopRecognition Current Audio Volume=" + volume);

            if (speechRecognizer != null) {
                speechRecognizer.cancel();
                // Detaching the listener before destroy keeps late callbacks from reaching this
                // object.
                speechRecognizer.setRecognitionListener(null);
                speechRecognizer.destroy();
                speechRecognizer = null;
            }

            // Removing both tasks stops a pending ready tone or timeout from firing after
            // listening ended and flipping idle.
            handler.removeCallbacks(timeoutTask);
            handler.removeCallbacks(readyTask);

            idle = true;
        }
        catch (Exception ex) {
            String msg = ex.getMessage();
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            Log.e(decodeString(new char[]{},
                    (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 44740).intern(),
                    "VoiceCommand StopRecognition error=" + msg);
        }
    }

    /**
     * Asks FuzzyMatcher for the closest entry of keywords; a smaller factor means a closer match.
     * Only a factor at or below 0.25 fills label and distance, and callers treat an empty label as
     * no match. Any exception, such as an index outside the list, is swallowed and the unfilled
     * Overlay is returned.
     */
    Overlay findBestMatch(String word, List<String> keywords) {
        FuzzyMatcher.lastMatch = "";
        // threshold is a static field that matchCommand sets to 0.55, so it must be reset here on
        // every call.
        FuzzyMatcher.threshold = 0.25;

        Overlay match = new Overlay();

        try {
            if (word.startsWith(""))
                word = word.substring(2);

            double matchFactor = FuzzyMatcher.match(word, keywords, true);

            double threshold = FuzzyMatcher.threshold;
            int matchIndex = FuzzyMatcher.matchIndex;
            String found = keywords.get(FuzzyMatcher.matchIndex);

            Log.i(decodeString(new char[]{}, 44741 - KeyEvent.keyCodeFromString("")).intern(),
                    "Search: " + word + " Fuzzy Thresold=" + threshold + " Search Result=" + matchFactor
                    + " Index=" + matchIndex + " word=" + found);

            // Example: a factor of 0.2 is accepted, while 0.3 leaves the result unfilled even
            // though matchCommand would accept it.
            if (matchFactor <= FuzzyMatcher.threshold) {
                match.label = keywords.get(FuzzyMatcher.matchIndex);
                match.distance = matchFactor;
            }
        }
        catch (Exception ex) {
        }

        return match;
    }

    /**
     * Fuzzy-matches the whole phrase against the group's command keys, using the looser 0.55
     * threshold. On a hit, secondValue is the code at the same index in commandCodes and label is
     * the key. Otherwise the record keeps code 0 and empty strings, including when commandStrings
     * is empty and get throws.
     */
    RecordData matchCommand(String command) {
        FuzzyMatcher.lastMatch = "";
        FuzzyMatcher.threshold = .55;

        // Returns a new record rather than the shared commandResult, so classifyCommand can copy
        // fields from it selectively.
        RecordData commandResult = new RecordData();

        commandResult.secondValue = 0;
        commandResult.label = "";
        commandResult.tag = "";

        try {
            double matchFactor = FuzzyMatcher.match(command, commandStrings, true);

            double threshold = FuzzyMatcher.threshold;
            int matchIndex = FuzzyMatcher.matchIndex;
            String word = commandStrings.get(FuzzyMatcher.matchIndex);

            Log.i(decodeString(new char[]{}, TextUtils.getOffsetAfter("", 0) + 44741).intern(),
                    "Fuzzy Thresold=" + threshold + " Search Result=" + matchFactor
                    + " Index=" + matchIndex + " Command=" + word);

            // Example: a factor of 0.4 passes here, although the same factor would fail the 0.25
            // threshold used for single tokens in findBestMatch.
            if (matchFactor <= FuzzyMatcher.threshold) {
                int index = FuzzyMatcher.matchIndex;
                int commandCode = commandCodes[index];

                Log.i(decodeString(new char[]{}, KeyEvent.getDeadChar(0, 0) + 44741).intern(),
                        "Command Code=" + commandCode);

                commandResult.secondValue = commandCode;
                commandResult.label = commandStrings.get(index);
            }
        }
        catch (Exception ex) {
        }

        return commandResult;
    }

    /**
     * Global requests take priority: when handleGlobalCommand answers one, the listener only gets
     * onNoCommand and mode dispatch is skipped. Any exception during dispatch plays the timeout
     * tone instead of propagating.
     */
    void handleRecognizedText(String text) {
        // Lowercased once here; both the global check and the text result use this form.
        String textLowter = text.toLowerCase();

        long elapsedRealtime = SystemClock.elapsedRealtime();
        Log.d(decodeString(new char[]{}, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 44740).intern(),
                "Can execute Global Commands=" + globalCommandsEnabled);

        globalHandled = false;

        if (globalCommandsEnabled) {
            if (handleGlobalCommand(textLowter)) {
                Log.i(decodeString(new char[]{}, (ViewConfiguration.getEdgeSlop() >> 16) + 44741).intern(),
                        "Global Command");

                // handleGlobalCommand has already called onNoCommand, so on this path the listener
                // receives it twice.
                commandHandler.onNoCommand();
                return;
            }
        }

        try {
            // Command mode: the classified code and parameter go to the listener, or to the log
            // screen when logRecognizedText is set.
            if (recognitionMode == RecognitionMode.RECOGNIZE_COMMAND) {
                classifyCommand(textLowter);
                // Read after classifyCommand because it writes its result into the shared
                // commandResult.
                int command = commandResult.secondValue;
                String parameter = commandResult.tag;

                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                Log.i(decodeString(new char[]{},
                        44740 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)).intern(),
                        "Command=" + command + " parameter=" + parameter);

                if (logRecognizedText) {
                    String message = "Testo riconosciuto:\r\n" + text + "\r\n\r\n";

                    message = message + describeCommand(commandResult.secondValue, commandResult.tag);
                    String classname = this.activity.getLocalClassName();

                    Log.i(decodeString(new char[]{}, TextUtils.indexOf("", "", 0) + 44741).intern(),
                            "Current Context=" + classname);

                    Intent intent = new Intent(activity, RecognitionLogActivity.class);

                    intent.putExtra("LOG_TEXT", message);
                    intent.putExtra("COMMAND", commandResult.secondValue);
                    intent.putExtra("PARAMETER", commandResult.tag);

                    // Request code 600. The command and parameter travel as extras so the log
                    // screen can hand them back to the activity.
                    activity.startActivityForResult(intent, 600);
                }
                else
                    commandHandler.onCommand(commandResult.secondValue, commandResult.tag);

                return;
            }
            else if ((recognitionMode == RecognitionMode.RECOGNIZE_TEXT))
                commandHandler.onTextResult(0, textLowter);
            else if (recognitionMode == RecognitionMode.RECOGNIZE_COMMAND_AND_TEXT) {
                // A nonzero code means some detector or the fallback matched; code 0 falls through
                // to a text result.
                classifyCommand(textLowter);

                if (commandResult.secondValue != 0) {
                    commandHandler.onCommand(commandResult.secondValue, commandResult.tag);
                }
                else
                    commandHandler.onTextResult(0, textLowter);
            }
        }
        catch (Exception ex) {
            feedback.playTimeoutTone();
        }
    }

    /**
     * Builds the text shown on the log screen. Code 0 gives only the invalid-command notice, and
     * codes not listed here give an empty command name. Example: code 401 with parameter "mario"
     * gives "Comando: \r\nChiama\r\nParametro:\r\nmario".
     */
    String describeCommand(int commandCode, String parameter) {
        if (commandCode == 0)
            return "COMANDO NON VALIDO";

        String command;

        switch (commandCode) {
            case 1:
                command = "Aiuto";
                break;

            case 2:
                command = "Batteria";
                break;

            case 3:
                command = "Data";
                break;

            case 4:
                command = "";
                break;

            case 7:
                command = "Annulla";
                break;

            case 401:
                command = "Chiama";
                break;

            case 201:
                command = "Nuovo Contatto";
                break;

            case 202:
                command = "Elimina Contatto";
                break;

            case 203:
                command = "Leggi Contatti";
                break;

            case 204:
                command = "Inserisci ultima chiamata in rubrica";
                break;

            case 501:
                command = "Nuovo Messaggio";
                break;

            case 502:
                command = "Leggi i Messaggi";
                break;

            case 503:
                command = "Leggi i Messaggi di:";
                break;

            default:
                command = "";
                break;
        }

        return "Comando: \r\n" + command + "\r\nParametro:\r\n" + parameter;
    }

    /**
     * More matched keywords wins outright. With equal counts the lower average distance wins, and
     * an exact tie keeps the earlier detector. Example: if the best so far is 1 keyword at 0.0, a
     * result of 2 keywords at 0.2 replaces it, while 1 keyword at 0.1 does not.
     */
    void updateBestCommandRank() {
        if ((commandResult.firstValue > maxKeywords) || ((commandResult.firstValue == maxKeywords) && (commandResult.ratio < bestRank))) {
            maxKeywords = commandResult.firstValue;
            bestRank = commandResult.ratio;
            bestCommandCode = commandResult.secondValue;
            bestParameter = commandResult.tag;
        }

        Log.d(decodeString(new char[]{}, 44741 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern(),
                "command rank=" + commandResult.ratio + " word=" + commandResult.firstValue
                + " new command rank=" + bestRank + " maxKeywords=" + maxKeywords);

        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Log.d(decodeString(new char[]{}, 44741 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)).intern(),
                "current command=" + bestCommandCode + " parameter=" + bestParameter);
    }

    /**
     * Deletes occurrences of keyword that stand as whole words: preceded by the start or a space,
     * and followed by a space or the end. After a deletion the search restarts from the beginning;
     * after a skipped hit it resumes past that hit. The space after a deleted word stays, so
     * callers trim.
     */
    void removeKeyword(StringBuilder sb, String keyword) {
        int pos, end, next;
        char ch;
        boolean delete;

        String tag = decodeString(new char[]{}, TextUtils.indexOf("", "", 0) + 44741).intern();

        Log.d(tag, "DeleteKeywordFromCommandString");
        Log.i(tag, "Command string=" + sb + " keyword=" + keyword);

        // Example: in "chiama mario", "chiama" at 0 is deleted, leaving " mario". When removing
        // "ma" instead, its hit at 4 is skipped because 'a' precedes it, and the hit in "mario" is
        // skipped because 'r' follows it.
        pos = sb.indexOf(keyword);

        while (pos != -1) {
            next = -1;
            delete = true;

            end = pos + keyword.length();

            Log.i(tag, "keyword pos=" + pos + " end=" + end);

            if (end < sb.length()) {
                ch = sb.charAt(end);

                Log.i(tag, "Next char=" + ch);

                // A following space alone is not enough; the keyword must also begin a word.
                if (ch == ' ') {
                    if (pos > 0) {
                        ch = sb.charAt(pos - 1);

                        Log.i(tag, "Previous char=" + ch);

                        if (ch != ' ')
                            delete = false;
                    }

                    if (delete) {
                        sb.delete(pos, pos + keyword.length());
                        // Restarting from the beginning is needed because the deletion shifted
                        // every later index.
                        next = sb.indexOf(keyword);
                    }
                    else
                        next = sb.indexOf(keyword, pos + keyword.length());
                }
                else
                    next = sb.indexOf(keyword, pos + keyword.length());

            }
            else {
                // The keyword ends the text. It is deleted only at the start or after a space, and
                // the loop then stops because next is still -1.
                Log.i(tag, "Last word");

                if (pos > 0) {
                    ch = sb.charAt(pos - 1);

                    Log.i(tag, "Previous char=" + ch);

                    if (ch != ' ')
                        delete = false;
                }

                if (delete)
                    sb.delete(pos, pos + keyword.length());
            }

            pos = next;

            Log.i(tag, "Command string=" + sb.toString());
        }
    }

    /**
     * Resets the code and parameter first, so groups other than 100 and 600 end with code 0 and an
     * empty parameter.
     */
    void classifyCommand(String command) {
        RecordData entry;

        String tag = decodeString(new char[]{}, 44740 - (byte) KeyEvent.getModifierMetaStateMask()).intern();

        commandResult.secondValue = 0;
        commandResult.tag = "";

        Log.w(tag, "COMMANDS GROUP=" + commandGroup + " COMMAND= " + command);

        // Normalized by the vocabulary and lowercased before any detector sees it, so all keyword
        // comparisons work on this form.
        command = languageStrategy.normalize(command);
        command = command.toLowerCase();

        // Group 100 runs every detector in this fixed order. Each detector overwrites the shared
        // count and distance, and only detectors that return true reach the ranking, so the order
        // decides exact ties.
        if (commandGroup == 100) {
            boolean hasValidCommand;

            // Reset so the winner from an earlier phrase cannot carry over.
            bestRank = 255.0;
            maxKeywords = 0;
            bestCommandCode = 0;
            bestParameter = "";

            // The contact-from-call and delete-contact detectors raise their count to at least 255
            // after a lead hit, and send-message does the same when a recipient phrase is present.
            // When they fire, they outrank detectors that merely matched a few words.
            hasValidCommand = isAddContactFromCallCommand(command);

            Log.d(tag, "AddContactFromCall command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is Add contact from call command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isAbortCommand(command);

            Log.d(tag, "Abort command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is abort command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isDateCommand(command);

            Log.d(tag, "Date command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is date command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isTimeCommand(command);

            Log.d(tag, "Time command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is time command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isBatteryCommand(command);

            Log.d(tag, "Battery command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is battery command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isHelpCommand(command);

            Log.d(tag, "Help command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is Help command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isCallContactCommand(command);

            Log.d(tag, "Call command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is call command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isReadSmsFromCommand(command);

            Log.d(tag, "Read sms from command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is read sms from command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isReadSmsCommand(command);

            Log.d(tag, "read sms command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is read sms command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isSendSmsCommand(command);

            Log.d(tag, "send sms command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is sms command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isNewContactCommand(command);

            Log.d(tag, "new contact command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is new contact command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isDeleteContactCommand(command);

            Log.d(tag, "new contact command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
            Log.i(tag, "Is delete contact command=" + hasValidCommand);

            if (hasValidCommand) {
                updateBestCommandRank();
            }

            hasValidCommand = isReadContactsCommand(command);

            Log.d(tag, "read contacts command rank=" + commandResult.ratio + " word=" + commandResult.firstValue
                    + " bestrank=" + bestRank + " maxKeywords=" + maxKeywords);
            Log.i(tag, "Is read contacts command=" + hasValidCommand);

            if (hasValidCommand)
                updateBestCommandRank();

            // Some detector fired, and its code and parameter become the result.
            if (bestCommandCode != 0) {
                commandResult.secondValue = bestCommandCode;
                commandResult.tag = bestParameter;
            }
            else {
                // No detector fired, so the whole phrase is fuzzy-matched against the group's
                // keys. On failure the parameter is the normalized phrase itself, so the listener
                // still receives the text.
                entry = matchCommand(command);
                commandResult.secondValue = entry.secondValue;

                if (entry.secondValue != 0)
                    commandResult.tag = entry.label;
                else
                    commandResult.tag = command;
            }
        }
        else if (commandGroup == 600) {
            // Group 600 uses only the whole-phrase key match, never the keyword detectors.
            entry = matchCommand(command);
            commandResult.secondValue = entry.secondValue;

            if (entry.secondValue == 0) {
                commandResult.tag = command;
            }
            else
                commandResult.tag = entry.label;
        }
    }

    /**
     * Checks only date, time and battery requests. Returns true when the winner is a date or time
     * code, or a battery code whose status could be read; with speakResults false those codes
     * still return true but nothing is spoken. onNoCommand is called on every path that returns.
     */
    boolean handleGlobalCommand(String command) {
        String tag = decodeString(new char[]{}, 44741 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern();
        boolean result = true;
        boolean hasValidCommand;
        double bestResult = 255.0;
        int bestKeywords = 0;
        int bestCode = 0;
        String bestParameter = "";

        // Shares commandResult with classifyCommand, which resets it again before classifying.
        commandResult.secondValue = 0;
        commandResult.tag = "";

        Log.w(tag, "COMMAND " + command + " GLOBAL COMMAND=" + globalCommand);

        command = command.toLowerCase();
        hasValidCommand = isDateCommand(command);

        Log.d(tag, "Date command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
        Log.i(tag, "Is date command=" + hasValidCommand);

        if (hasValidCommand) {
            // Lower average distance wins, and more keywords break an exact tie. Example: date at
            // 0.1 with 1 keyword, then time at 0.1 with 2 keywords, leaves time as the winner.
            if ((commandResult.ratio == bestResult
                    && commandResult.firstValue > bestKeywords) ||
                    (commandResult.ratio < bestResult)) {

                bestKeywords = commandResult.firstValue;
                bestResult = commandResult.ratio;
                bestCode = commandResult.secondValue;
                bestParameter = commandResult.tag;
            }
        }

        hasValidCommand = isTimeCommand(command);

        Log.d(tag, "Time command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
        Log.i(tag, "Is time command=" + hasValidCommand);

        if (hasValidCommand) {
            if ((commandResult.ratio == bestResult
                    && commandResult.firstValue > bestKeywords) ||
                    (commandResult.ratio < bestResult)) {

                bestKeywords = commandResult.firstValue;
                bestResult = commandResult.ratio;
                bestCode = commandResult.secondValue;
                bestParameter = commandResult.tag;
            }
        }

        hasValidCommand = isBatteryCommand(command);

        Log.d(tag, "Battery command rank=" + commandResult.ratio + " word=" + commandResult.firstValue);
        Log.i(tag, "Is battery command=" + hasValidCommand);

        if (hasValidCommand) {
            if ((commandResult.ratio == bestResult
                    && commandResult.firstValue > bestKeywords) ||
                    (commandResult.ratio < bestResult)) {

                bestCode = commandResult.secondValue;
                bestParameter = commandResult.tag;
            }
        }

        // The winner is written back so callers and the checks below read one result.
        commandResult.secondValue = bestCode;
        commandResult.tag = bestParameter;

        if (commandResult.secondValue == 0) {
            result = false;

            commandHandler.onNoCommand();
        }
        else {
            commandHandler.onNoCommand();

            if (commandResult.secondValue == 3) {
                if (speakResults) {
                    String date = LocalizedDates.getFormattedDate(speakerLanguage);

                    // Stops any speech in progress so the answer is heard immediately.
                    tts.stop();
                    tts.speak(date);
                }
            }
            else if (commandResult.secondValue == 4) {
                if (speakResults) {
                    String time = LocalizedDates.getFormattedTime(speakerLanguage);

                    tts.stop();
                    tts.speak(time);
                }
            }
            else if (commandResult.secondValue == 2) {
                // Battery status is read only when it will be spoken. A failure while reading or
                // speaking it makes the request count as unhandled.
                if (speakResults) {
                    try {
                        String text = BatteryMonitor.describeStatus();

                        tts.stop();
                        tts.speak(text);

                        result = true;
                    }
                    catch (Exception ex) {
                        Log.e(tag, "Check Battery Error=" + ex.getMessage());
                        result = false;
                    }
                }
            }
            else
                result = false;
        }

        return result;
    }

    /**
     * Spaces are ignored, and every other char must pass PhoneNumberUtils.isDialable, which
     * accepts digits and dial symbols such as '*', '#' and '+'. A string of only spaces returns
     * true. Detectors use this to skip number tokens, which therefore stay in any extracted
     * parameter.
     */
    public static boolean isDialableNumber(String number) {
        int len = number.length();
        boolean result = true;
        char ch;
        for (int i = 0; i < len; i++) {
            ch = number.charAt(i);

            if (ch != ' ') {
                if (!PhoneNumberUtils.isDialable(ch)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Static, and reads the static allKeywords, so some instance must already have run
     * initKeywords. Entries of three chars or fewer after trimming are ignored, and the rest must
     * equal a stored keyword exactly.
     */
    public static boolean containsKnownKeyword(String command) {
        String[] names = command.toLowerCase().split("");

        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().length() <= 3)
                continue;

            if (allKeywords.indexOf(names[i]) >= 0)
                return true;
        }

        return false;
    }

    /**
     * Tokens of two chars or fewer are skipped. Each remaining token that fuzzy-matches an abort
     * word adds 1 to firstValue and its distance to ratio, and ratio is averaged at the end.
     * Example: hits at distances 0.0 and 0.2 give firstValue 2 and ratio 0.1. Reports code 7 with
     * no parameter.
     */
    boolean isAbortCommand(String command) {
        boolean result = false;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();

        // Count and distance start from zero on every call, because the record is shared with the
        // previous detector.
        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            if (word.length() <= 2) {
                keywords.add(word);
                continue;
            }

            Overlay op = findBestMatch(word, abortKeywords);

            Log.w(decodeString(new char[]{}, 44789 - AndroidCharacter.getMirror('0')).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
                keywords.add(word);
            }
        }

        // Returns before dividing, so the division below always has a firstValue of at least 1.
        if (!result)
            return false;

        commandResult.secondValue = 7;
        commandResult.tag = "";

        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return result;
    }

    /**
     * Same scoring as isAbortCommand against the help words, reporting code 1 with no parameter.
     */
    boolean isHelpCommand(String command) {
        boolean result = false;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            if (word.length() <= 2) {
                keywords.add(word);
                continue;
            }

            Overlay op = findBestMatch(word, helpKeywords);

            Log.w(decodeString(new char[]{}, (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 44741).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                keywords.add(word);
                result = true;
            }
        }

        if (!result)
            return false;

        commandResult.secondValue = 1;
        commandResult.tag = "";

        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return result;
    }

    /**
     * Only the words before "#" are matched, and no token-length filter applies. Any hit gives
     * code 2 with no parameter and the averaged distance.
     */
    boolean isBatteryCommand(String command) {
        boolean hasActionWords = false;
        boolean result = false;
        String[] words = command.split("");
        ArrayList<String> keywords;

        ArrayList<String> actionKeywords = new ArrayList<String>();
        ArrayList<String> contextKeywords = new ArrayList<String>();

        // Splits the list at the "#" entry: everything before it goes to actionKeywords.
        for (int i = 0; i < batteryKeywords.size(); i++) {
            String word = batteryKeywords.get(i);

            if (word.equals("#")) {
                hasActionWords = true;
                continue;
            }

            if (!hasActionWords)
                keywords = actionKeywords;
            else
                keywords = contextKeywords;

            keywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(decodeString(new char[]{}, 44741 - (android.os.Process.myPid() >> 22)).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
            }
        }

        if (!result)
            return false;

        commandResult.secondValue = 2;
        commandResult.tag = "";

        // firstValue is at least 1 here, because result can only be true after a hit.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * The primary pass must find an action word. The secondary pass only adds context hits and
     * never rejects; it skips number tokens and tokens of two chars or fewer. Reports code 3 with
     * no parameter.
     */
    boolean isDateCommand(String command) {
        boolean hasContextWords = false;
        boolean result = false;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> actionKeywords = new ArrayList<String>();
        ArrayList<String> contextKeywords = new ArrayList<String>();

        // Entries before a "#" become action words and entries after it context words; with no
        // "#", every entry is an action word.
        for (int i = 0; i < dateKeywords.size(); i++) {
            String word = dateKeywords.get(i);

            if (word.equals("#")) {
                hasContextWords = true;
                continue;
            }

            if (!hasContextWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(decodeString(new char[]{}, 44741 - TextUtils.indexOf("", "")).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
            }
        }

        if (!result)
            return false;

        Log.i(decodeString(new char[]{}, 44741 - Color.alpha(0)).intern(), "Check secondary keywords");

        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            if (isDialableNumber(word))
                continue;

            if (word.length() <= 2) {
                keywords.add(word);
                continue;
            }

            Overlay op = findBestMatch(word, contextKeywords);

            Log.w(decodeString(new char[]{}, 44741 - Color.alpha(0)).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                command.indexOf(word);
                word.length();

                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                keywords.add(word);
            }
        }

        commandResult.secondValue = 3;
        commandResult.tag = "";

        // firstValue is at least 1, because the primary pass must have hit to get here.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * Same shape as isDateCommand, over the time words, reporting code 4 with no parameter.
     */
    boolean isTimeCommand(String command) {
        boolean hasContextWords = false;
        boolean result = false;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> actionKeywords = new ArrayList<String>();
        ArrayList<String> contextKeywords = new ArrayList<String>();

        for (int i = 0; i < timeKeywords.size(); i++) {
            String word = timeKeywords.get(i);

            if (word.equals("#")) {
                hasContextWords = true;
                continue;
            }

            if (!hasContextWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Log.w(decodeString(new char[]{}, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 44740).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
            }
        }

        if (!result)
            return false;

        Log.i(decodeString(new char[]{}, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 44741).intern(),
                "Check secondary keywords");

        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            if (isDialableNumber(word))
                continue;

            if (word.length() <= 2) {
                keywords.add(word);
                continue;
            }

            Overlay op = findBestMatch(word, contextKeywords);

            Log.w(decodeString(new char[]{}, ExpandableListView.getPackedPositionType(0L) + 44741).intern(),
                    "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                command.indexOf(word);
                word.length();

                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                keywords.add(word);
            }
        }

        commandResult.secondValue = 4;
        commandResult.tag = "";

        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * Needs at least one hit on each side of the "#" marker, and reports code 203 with no
     * parameter. Example: one action hit at 0.1 and one context hit at 0.0 give firstValue 2 and
     * ratio 0.05.
     */
    boolean isReadContactsCommand(String command) {
        String tag = decodeString(new char[]{}, 44741 - View.combineMeasuredStates(0, 0)).intern();

        int len = 0;
        boolean result = false;
        boolean hasActionWords = false;
        String[] words = command.split("");

        int index = 0;
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> actionKeywords = new ArrayList<String>();
        ArrayList<String> contextKeywords = new ArrayList<String>();

        for (int i = 0; i < readContactKeywords.size(); i++) {
            String word = readContactKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasActionWords = true;
                continue;
            }

            if (!hasActionWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        Log.d(tag, "Check primary keywords");

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                keywords.add(words[i]);
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
            }
        }

        if (!result)
            return false;

        Log.i(tag, "Check secondary keywords");

        // Reset so the second pass must succeed on its own.
        result = false;

        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            if (words[i].length() <= 2) {
                keywords.add(words[i]);
                continue;
            }

            Overlay op = findBestMatch(words[i], contextKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                index = command.indexOf(words[i]);
                len = words[i].length();

                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
                keywords.add(words[i]);
            }
        }

        if (!result)
            return false;

        commandResult.secondValue = 203;

        commandResult.tag = "";
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;
        return true;
    }

    /**
     * Needs a hit on each side of "#", reporting code 502 with no parameter. Unlike
     * isReadContactsCommand, the secondary pass applies no token-length filter.
     */
    boolean isReadSmsCommand(String command) {
        String tag = decodeString(new char[]{}, TextUtils.lastIndexOf("", '0', 0, 0) + 44742).intern();

        boolean hasActionWords;

        int index = 0;

        boolean conditionResult = false;
        String[] words = command.split("");

        ArrayList<String> actionKeywords;

        ArrayList<String> contextKeywords;

        actionKeywords = new ArrayList<String>();
        contextKeywords = new ArrayList<String>();

        hasActionWords = false;

        for (int i = 0; i < readSmsKeywords.size(); i++) {
            String word = readSmsKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");

                hasActionWords = true;
                continue;
            }

            if (!hasActionWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        Log.d(tag, "Check primary keywords");

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                conditionResult = true;
            }
        }

        if (!conditionResult)
            return false;

        Log.i(tag, "Check secondary keywords");

        conditionResult = false;

        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            Overlay op = findBestMatch(words[i], contextKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                index = command.indexOf(words[i]);
                int len = words[i].length();

                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                conditionResult = true;
            }
        }

        if (!conditionResult)
            return false;

        Log.i(tag, "words found=" + commandResult.firstValue);

        commandResult.secondValue = 502;

        commandResult.tag = "";
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * Reads messages from a named sender. An action word must match and context words are
     * optional. What remains after removing every matched token becomes the sender, returned in
     * tag with code 503, and the command is rejected when nothing remains.
     */
    boolean isReadSmsFromCommand(String command) {

        String tag = decodeString(new char[]{}, 44741 - Color.argb(0, 0, 0, 0)).intern();

        if (speakerLanguage.equals("")) {
            return false;
        }

        Log.i(tag, "CheckReadSmsFromCommand Command string=" + command);

        boolean hasActionWords;
        int index = 0;
        boolean result;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> actionKeywords = new ArrayList<String>();
        ArrayList<String> contextKeywords;
        ArrayList<String> contactKeywords = new ArrayList<String>();

        hasActionWords = false;

        for (int i = 0; i < readSmsFromKeywords.size(); i++) {
            String word = readSmsFromKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasActionWords = true;
                continue;
            }

            if (!hasActionWords)
                contextKeywords = actionKeywords;
            else
                contextKeywords = contactKeywords;

            contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        Log.d(tag, "Check primary keywords");
        result = false;

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                keywords.add(words[i]);
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                result = true;
            }
        }

        if (!result)
            return false;

        Log.d(tag, "Check secondary keywords");

        // Number tokens are skipped here, so a spoken number is never stripped and can serve as
        // the sender.
        for (int i = 0; i < words.length; i++) {
            if (!isDialableNumber(words[i])) {
                Overlay op = findBestMatch(words[i], contactKeywords);

                Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

                if (!op.label.isEmpty()) {
                    index = command.indexOf(words[i]);
                    int len = words[i].length();

                    commandResult.firstValue++;
                    commandResult.ratio += op.distance;
                    keywords.add(words[i]);
                }
            }
        }

        Log.i(tag, "words found=" + commandResult.firstValue);

        // Starts from the full phrase and strips matched tokens one at a time; removeKeyword
        // removes only whole-word occurrences.
        StringBuilder sb = new StringBuilder(command);

        for (int i = 0; i < keywords.size(); i++) {
            removeKeyword(sb, keywords.get(i));
        }

        String contact = sb.toString().trim();
        Log.w(tag, "Contact=" + contact);

        // Nothing is left to name a sender, so this is not a read-from command.
        if (contact.isEmpty())
            return false;

        if (speakerLanguage.equals("")) {
            index = contact.indexOf("");
            if (index > 0) {
                sb = new StringBuilder(contact);
                sb.delete(index, index + 2);
                contact = sb.toString();
            }
        }
        else if (speakerLanguage.equals("")) {
            index = contact.indexOf("");

            Log.i(tag, "pos=" + index);

            if (index > 0) {
                sb = new StringBuilder(contact);
                sb.delete(index, index + 2);
                contact = sb.toString();
            }

        }
        commandResult.secondValue = 503;
        commandResult.tag = contact;

        // firstValue is at least 1, from the required primary hit.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * A verb before "#" must match. The phrase is then accepted only if a context word or one of
     * the contact words also occurs. The text left after stripping matched tokens and every
     * contact and read-contact word becomes the name, with code 201.
     */
    boolean isNewContactCommand(String command) {
        String tag = decodeString(new char[]{}, 44741 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern();

        Log.d(tag, "CheckNewContactCommand");

        int index;
        String[] words = command.split("");

        ArrayList<String> keywords = new ArrayList<String>();

        ArrayList<String> actionKeywords = new ArrayList<String>();

        ArrayList<String> contextKeywords = new ArrayList<String>();

        boolean hasContactWords = false;

        for (int i = 0; i < addContactKeywords.size(); i++) {
            String word = addContactKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasContactWords = true;
                continue;
            }

            if (!hasContactWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        Log.d(tag, "Check primary keywords");
        int actionFound = 0;

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                keywords.add(words[i]);

                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                actionFound++;
            }
        }

        // Without a verb the phrase is not a new-contact command, however many context words it
        // holds.
        if (actionFound == 0)
            return false;

        Log.i(tag, "Check secondary keywords");
        int contextFound = 0;

        for (int i = 0; i < words.length; i++) {
            if (!isDialableNumber(words[i])) {
                Overlay op = findBestMatch(words[i], contextKeywords);

                Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

                if (!op.label.isEmpty()) {
                    commandResult.firstValue++;
                    commandResult.ratio += op.distance;
                    keywords.add(words[i]);
                    contextFound++;
                }
            }
        }

        int len = contactKeywords.size();
        int contactKeywordsFound = 0;

        for (int i = 0; i < len; i++) {
            String word = contactKeywords.get(i);

            // Plain substring search, so a contact word inside a longer word also counts.
            index = command.indexOf(word);
            if (index >= 0) {
                Log.i(tag, "Contact key found=" + word);
                contactKeywordsFound++;
            }
        }

        // A verb alone is not enough; one context word or contact word must accompany it.
        if ((actionFound > 0) && (contextFound == 0) && (contactKeywordsFound == 0))
            return false;

        if ((actionFound == 0) && (contextFound == 0) && (contactKeywordsFound > 0))
            return false;

        if ((actionFound == 0) && (contextFound > 0) && (contactKeywordsFound == 0))
            return false;

        StringBuilder sb = new StringBuilder(command);

        for (int i = 0; i < keywords.size(); i++) {
            removeKeyword(sb, keywords.get(i));
        }

        // Contact and read-contact words are stripped even when they were not matched above, so
        // they never end up in the name.
        for (int i = 0; i < contactKeywords.size(); i++) {
            removeKeyword(sb, contactKeywords.get(i));
        }

        for (int i = 0; i < readContactKeywords.size(); i++) {
            removeKeyword(sb, readContactKeywords.get(i));
        }

        String contact = sb.toString().trim();

        Log.w(tag, "Possible Contact=" + contact);

        String[] names = contact.split("");

        contact = "";

        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();

            Log.i(tag, "word=" + name + " len=" + name.length());

            if (name.length() > 0)
                contact += name + " ";
        }

        contact = contact.trim();
        Log.w(tag, "Contact=" + contact);

        // When the cleaned name is not a substring of the original phrase, the parameter is left
        // empty.
        index = command.indexOf(contact);

        if (index == -1)
            commandResult.tag = "";
        else
            commandResult.tag = contact;

        commandResult.secondValue = 201;
        // firstValue is at least 1, from the verb hit.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * A verb must match, ignoring number tokens, and firstValue then jumps to 255 so this detector
     * outranks ordinary ones in classifyCommand. Context hits add to that count. The parameter is
     * the text left after stripping matched tokens and all read-contact, add-contact and contact
     * words, and it may be empty; reports code 202.
     */
    boolean isDeleteContactCommand(String command) {
        String tag = decodeString(new char[]{}, (ViewConfiguration.getTapTimeout() >> 16) + 44741).intern();

        Log.d(tag, "CheckDeleteContactCommand");

        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> contextKeywords;
        ArrayList<String> actionKeywords = new ArrayList<String>();

        contextKeywords = new ArrayList<String>();

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        boolean hasContactWords = false;

        for (int i = 0; i < deleteKeywords.size(); i++) {
            String word = deleteKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasContactWords = true;
                continue;
            }

            if (!hasContactWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                keywords.add(words[i]);
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
            }
        }

        if (commandResult.firstValue == 0)
            return false;

        // Example: one verb hit at 0.1 and one context hit at 0.0 give firstValue 256 and ratio
        // 0.1 / 256, about 0.0004.
        commandResult.firstValue = 255;

        if (contextKeywords.size() != 0) {
            Log.i(tag, "Check secondary keywords");

            for (int i = 0; i < words.length; i++) {
                if (isDialableNumber(words[i]))
                    continue;

                // Short tokens are collected so they get stripped from the name as well.
                if (words[i].length() <= 2)
                    keywords.add(words[i]);
                else {
                    Overlay op = findBestMatch(words[i], contextKeywords);

                    Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

                    if (!op.label.isEmpty()) {
                        commandResult.firstValue++;
                        commandResult.ratio += op.distance;
                        keywords.add(words[i]);
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder(command);

        for (int i = 0; i < keywords.size(); i++) {
            removeKeyword(sb, keywords.get(i));
        }

        for (int i = 0; i < readContactKeywords.size(); i++) {
            removeKeyword(sb, readContactKeywords.get(i));
        }

        for (int i = 0; i < addContactKeywords.size(); i++) {
            removeKeyword(sb, addContactKeywords.get(i));
        }

        for (int i = 0; i < contactKeywords.size(); i++) {
            removeKeyword(sb, contactKeywords.get(i));
        }

        String contact = sb.toString().trim();
        Log.w(tag, "Contact=" + contact);

        commandResult.secondValue = 202;
        commandResult.tag = contact;
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * An action word must match. Matched context tokens and empty tokens are stripped along with
     * it, and the rest becomes the call target in tag, with code 401. Number tokens are skipped in
     * the secondary pass, so a spoken number survives into the target.
     */
    boolean isCallContactCommand(String command) {
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        String tag = decodeString(new char[]{},
                44741 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1)).intern();
        int lastKeywordIndex = -1;
        boolean result = false;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();
        ArrayList<String> actionKeywords;
        ArrayList<String> contextKeywords;
        boolean hasContactWords = false;
        int len;

        actionKeywords = new ArrayList<String>();
        contextKeywords = new ArrayList<String>();

        for (int i = 0; i < callKeywords.size(); i++) {
            String word = callKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasContactWords = true;
                continue;
            }

            if (!hasContactWords)
                actionKeywords.add(word);
            else
                contextKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        Log.d(tag, "Check primary keywords");

        for (int i = 0; i < words.length; i++) {
            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                keywords.add(words[i]);
                result = true;
            }
        }

        if (!result)
            return false;

        Log.i(tag, "Check secondary keywords");

        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            if (words[i].length() > 0) {
                Overlay op = findBestMatch(words[i], contextKeywords);

                Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

                if (!op.label.isEmpty()) {
                    // Recorded only for the log line below.
                    lastKeywordIndex = command.indexOf(words[i]);
                    int len2 = words[i].length();

                    commandResult.firstValue++;
                    commandResult.ratio += op.distance;
                    keywords.add(words[i]);
                }
            }
            else
                keywords.add(words[i]);
        }

        Log.i(tag, "Last keyword index=" + lastKeywordIndex);

        StringBuilder sb = new StringBuilder(command);

        len = keywords.size();

        for (int i = 0; i < len; i++) {
            removeKeyword(sb, keywords.get(i));
        }

        String contact = sb.toString().trim();
        Log.w(tag, "Contact=" + contact);

        commandResult.secondValue = 401;
        commandResult.tag = contact;
        // firstValue is at least 1, from the required action hit.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * Unlike the other detectors, a matched verb is not required: a recipient phrase or an sms
     * word found anywhere in the text is enough. The text left after stripping these and the
     * matched tokens becomes the recipient, with code 501.
     */
    boolean isSendSmsCommand(String command) {
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        String tag = decodeString(new char[]{},
                (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 44742).intern();

        int index;
        boolean result = false;

        String[] words = command.split("");

        ArrayList<String> keywords = new ArrayList<String>();

        ArrayList<String> actionKeywords = new ArrayList<String>();

        ArrayList<String> contactKeywords = new ArrayList<String>();

        boolean hasContactWords = false;

        for (int i = 0; i < sendSmsKeywords.size(); i++) {
            String word = sendSmsKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasContactWords = true;
                continue;
            }

            if (!hasContactWords)
                actionKeywords.add(word);
            else
                contactKeywords.add(word);
        }

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        Log.d(tag, "Check primary keywords");

        // Number tokens are skipped in both passes, so a spoken number stays in the recipient.
        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            Overlay op = findBestMatch(words[i], actionKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                keywords.add(words[i]);
                result = true;
            }
        }

        Log.i(tag, "Check secondary keywords");

        int targetFound = 0;

        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            Overlay op = findBestMatch(words[i], contactKeywords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
                keywords.add(words[i]);
                targetFound++;
            }
        }
        int targetSmsFound = 0;

        // Recipient phrases are looked up as substrings of the whole text, so multiword phrases
        // are found.
        for (int i = 0; i < smsRecipientKeywords.size(); i++) {
            String word = smsRecipientKeywords.get(i);

            index = command.indexOf(word);
            if (index >= 0) {
                Log.i(tag, "Send to key found=" + word);
                targetSmsFound++;
            }
        }

        // Any recipient phrase forces the count to 255, and each sms word found afterwards adds 1.
        // For example, text containing "messaggio a" reaches 256, because "messaggio" is also a
        // substring.
        if (targetSmsFound > 0)
            commandResult.firstValue = 255;

        int smsKeywordsFound = 0;

        for (int i = 0; i < smsKeywords.size(); i++) {
            String word = smsKeywords.get(i);

            index = command.indexOf(word);
            if (index >= 0) {
                Log.i(tag, "Sms key found=" + word);
                smsKeywordsFound++;
                commandResult.firstValue++;
            }
        }

        if ((!result) && (targetSmsFound == 0) && (targetFound == 0) && (smsKeywordsFound == 0))
            return false;

        // Rejects the phrase unless it has a verb hit, a recipient phrase or an sms word.
        if ((!result) && (targetSmsFound == 0) && (smsKeywordsFound == 0))
            return false;

        // Recipient phrases are removed before the bare sms words because each phrase contains one
        // of them. Removing "messaggio" first would leave "a" behind, and the phrase would no
        // longer be found.
        StringBuilder sb = new StringBuilder(command);

        int len = smsRecipientKeywords.size();

        for (int i = 0; i < len; i++) {
            removeKeyword(sb, smsRecipientKeywords.get(i));
        }

        len = smsKeywords.size();

        for (int i = 0; i < len; i++) {
            removeKeyword(sb, smsKeywords.get(i));
        }

        len = keywords.size();

        for (int i = 0; i < len; i++) {
            removeKeyword(sb, keywords.get(i));
        }

        String contact = sb.toString().trim();

        Log.w(tag, "Contact=" + contact);

        commandResult.secondValue = 501;
        commandResult.tag = contact;
        // firstValue is at least 1 here, because acceptance needs a verb hit, a recipient phrase
        // or an sms word, and each of these raised it.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /**
     * A lead word must match, ignoring number tokens. The count then jumps to 255 so this detector
     * outranks ordinary ones, context hits add to it, and code 204 is reported with no parameter.
     */
    boolean isAddContactFromCallCommand(String command) {
        String tag = decodeString(new char[]{}, 44740 - TextUtils.indexOf("", '0', 0, 0)).intern();

        Log.d(tag, "CheckLastCallContactCommand");

        boolean hasContextWords;
        String[] words = command.split("");
        ArrayList<String> keywords = new ArrayList<String>();

        ArrayList<String> leadWords = new ArrayList<String>();

        ArrayList<String> contactWords = new ArrayList<String>();

        commandResult.ratio = 0.0;
        commandResult.firstValue = 0;

        hasContextWords = false;

        for (int i = 0; i < lastCallContactKeywords.size(); i++) {
            String word = lastCallContactKeywords.get(i);

            Log.i(tag, "key=" + word);

            if (word.equals("#")) {
                Log.d(tag, "marker found");
                hasContextWords = true;
                continue;
            }

            if (!hasContextWords)
                leadWords.add(word);
            else
                contactWords.add(word);
        }

        for (int i = 0; i < words.length; i++) {
            if (isDialableNumber(words[i]))
                continue;

            Overlay op = findBestMatch(words[i], leadWords);

            Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

            if (!op.label.isEmpty()) {
                keywords.add(words[i]);
                commandResult.firstValue++;
                commandResult.ratio += op.distance;
            }
        }

        // Without a lead word the phrase is rejected before the count boost.
        if (commandResult.firstValue == 0)
            return false;

        commandResult.firstValue = 255;

        if (contactWords.size() != 0) {
            Log.i(tag, "Check secondary keywords");

            for (int i = 0; i < words.length; i++) {
                if (isDialableNumber(words[i]))
                    continue;

                if (words[i].length() > 2) {
                    Overlay op = findBestMatch(words[i], contactWords);

                    Log.w(tag, "Current word=" + words[i] + " result=" + op.label);

                    if (!op.label.isEmpty()) {
                        commandResult.firstValue++;
                        commandResult.ratio += op.distance;

                        keywords.add(words[i]);
                    }
                }
                else
                    keywords.add(words[i]);
            }
        }

        commandResult.secondValue = 204;
        commandResult.tag = "";
        // Example: one lead hit at 0.2 and no context hits give firstValue 255 and ratio 0.2 /
        // 255.
        commandResult.ratio = commandResult.ratio / commandResult.firstValue;

        return true;
    }

    /** Orders strings from the longest to the shortest. */
    class LengthComparator implements Comparator {
        /**
         * Raw Comparator, so a non-String element throws ClassCastException at these casts.
         * Example: "numero" (6 chars) sorts before "nome" (4 chars), and two keys of equal length
         * compare as 0.
         */
        @Override
        public int compare(Object obj1, Object obj2) {
            String str1 = (String) obj1;
            String str2 = (String) obj2;

            if (str1.length() == str2.length())
                return 0;
            else if (str1.length() > str2.length())
                return -1;

            return 1;
        }
    }
}
