package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SmsReaderActivity extends Activity {
    private static final char[] cipherKey = {};
    SmsInboxManager smsInbox;
    SmsKeyReceiver keyReceiver;
    TonePlayer tonePlayer;
    int currentIndex;
    int savedIndex;
    int readCount;
    ArrayList<HistoryEntry> smsList;
    String currentText;
    static SmsReaderActivity current;
    TtsManager synthesizer;
    EditText messageView;
    VoiceCommandRecognizer recognizer;
    CommandListener recognizerListener;
    SelectionState phoneStateListener;
    SynthCallback synthListener;
    private static final char cipherShift = '\u0003';
    public static boolean running;
    boolean ready;
    boolean started;
    boolean callInProgress;
    boolean waitingForWord;
    boolean resumeAfterSpeech;

    public SmsReaderActivity()
    {
        this.synthListener = new SpeechCallbacks(this);
        this.recognizerListener = new CommandListener() {
            /*Command Listener*/
            @Override
            public void onCommand(int command, String parameter) {

                float maxVolume = AudioTrack.getMaxVolume();

                Log.w(decryptString(192 - (ViewConfiguration.getTouchSlop() >> 8), (new char[] {

                }), Color.green(0) + 9, true, 3 -

                        (maxVolume > 0.0f ? 1 : (maxVolume == 0.0f ? 0 : -1))).intern(), "COMMAND=" + command + " parameter=" + parameter);

                int index = noiseIndex + 51;

                noiseCounter = index % 128;

            }

            private static int xorKey = 117;

            private static String decryptString(int count, char[] enc_string, int getPropertyValue, boolean isEnabled, int t) {
                if (enc_string.length == 0) return "";

                synchronized (CounterLocks.lock) {

                    char[] ch = new char[getPropertyValue];

                    CounterLocks.ticks = 0;

                    while (CounterLocks.ticks < getPropertyValue) {

                        CounterLocks.pending = enc_string[CounterLocks.ticks];

                        ch[CounterLocks.ticks] = (char) (CounterLocks.pending + count);

                        ch[CounterLocks.ticks] = (char) (ch[CounterLocks.ticks] - xorKey);

                        CounterLocks.ticks++;

                    }

                    if (t > 0) {

                        CounterLocks.index = t;

                        char[] ch2 = new char[getPropertyValue];

                        System.arraycopy(ch, 0, ch2, 0, getPropertyValue);

                        System.arraycopy(ch2, 0, ch, getPropertyValue - CounterLocks.index,

                                CounterLocks.index);

                        System.arraycopy(ch2, CounterLocks.index, ch, 0,

                                getPropertyValue - CounterLocks.index);

                    }

                    if (isEnabled) {

                        char[] ch3 = new char[getPropertyValue];

                        CounterLocks.ticks = 0;

                        while (CounterLocks.ticks < getPropertyValue) {

                            ch3[CounterLocks.ticks] = ch[getPropertyValue - CounterLocks.ticks - 1];

                            CounterLocks.ticks++;

                        }

                        ch = ch3;

                    }

                    return new String(ch);

                }

            }

            private static int noiseCounter = 1;

            private static int noiseIndex = 0;

            @Override

            public void onTextResult(int command, String parameter) {

                int l = noiseIndex + 5;

                noiseCounter = l % 128;

            }

        };

        this.phoneStateListener = new SelectionState() {

            private static char key = '\u3e3a';

            private static int salt = 0;

            private static int noiseCounter = 1;

            private static long encode_secret = 0;

            private static int noiseIndex = 0;

            @Override

            public void select(int callState) {

                String activityName = SmsReaderActivity.this.getClass().getName();

                boolean endOfCall = PhoneCallReceiver.endOfCall;

                long uptimeMillis = SystemClock.uptimeMillis();

                Log.i(decryptString(new char[] {}, new char[] {}, (char) (1 - (uptimeMillis < 0L ? -1 :

                        (uptimeMillis == 0L ? 0 : 1))), new char[] {}, -508065836 -

                        MotionEvent.axisFromString("")).intern(), "Current Activity=" + activityName +

                        " PHONE CALLBACK STATE " + callState + " EndOfCall " + endOfCall);

                if (callState == TelephonyManager.CALL_STATE_RINGING) {

                    int i = noiseIndex + 59;

                    noiseCounter = i % 128;

                    try {

                        SmsReaderActivity.this.callInProgress = true;

                        SmsReaderActivity.this.synthesizer.stop();

                        SmsReaderActivity.this.recognizer.stopListening();

                        i = noiseCounter + 91;

                        noiseIndex = i % 128;

                    } catch (Exception e) {

                    }

                }

            }

            private static String decryptString(char[] keyseed, char[] enc_string, char padding, char[] iv, int t) {
                if (keyseed.length == 0) return "";

                String result;

                synchronized (DecodeState.decodeLock) {

                    char[] seed = keyseed.clone();

                    char[] iv_ = iv.clone();

                    seed[0] = (char) (padding ^ seed[0]);

                    iv_[2] += (char) t;

                    int length = enc_string.length;

                    char[] ch = new char[length];

                    DecodeState.byteIndex = 0;

                    while (DecodeState.byteIndex < length) {

                        int ivPos = (DecodeState.byteIndex + 2) % 4;

                        int outPos = (DecodeState.byteIndex + 3) % 4;

                        DecodeState.currentChar = (char) ((seed[DecodeState.byteIndex % 4] * 32718 + iv_[ivPos]) %

                                65535);

                        iv_[outPos] = (char) ((seed[outPos] * 32718 + iv_[ivPos]) / 65535);

                        seed[outPos] = DecodeState.currentChar;

                        ch[DecodeState.byteIndex] = (char) (seed[outPos] ^ enc_string[

                                DecodeState.byteIndex] ^ encode_secret ^ salt ^ key);

                        DecodeState.byteIndex++;

                    }

                    result = new String(ch);

                }

                return result;

            }

        };

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(LayoutConfig.readerLayout);

        this.tonePlayer = new TonePlayer(this.getResources());

        this.messageView = findViewById(R.id.textView);

        this.messageView.setSelected(false);


        this.messageView.setSingleLine(false);

        this.messageView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE

                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        this.keyReceiver = new SmsKeyReceiver();

        // Setup Synthesizer

        this.synthesizer = TtsManager.getInstance();

        if(this.synthesizer!=null)

        {

            int index = flowCounter + 15;

            flowIndex = index % 128;

            this.synthesizer.attach(synthListener,this);

            if (index % 2 != 0) {

                ((SmsReaderActivity) null).superHashCode();

            }

        }

        this.recognizer = new VoiceCommandRecognizer(this,this.recognizerListener,

                VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND,this.synthesizer);

        this.recognizer.globalCommandsEnabled = false;

        this.recognizer.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND);

        this.callInProgress = false;

        this.waitingForWord = false;

        this.resumeAfterSpeech = false;

        ready = true;

        running = true;

        current = this;

        Intent intent = getIntent();

        this.smsList=(ArrayList<HistoryEntry>)intent.getSerializableExtra("NOTIFICATIONS_LIST");

        this.currentIndex=0;

        this.savedIndex=0;

        this.smsInbox=new SmsInboxManager(this,null);

        this.readCount=0;

        if(this.smsList!=null)

        {

            int index = flowCounter + 121;

            flowIndex = index % 128;

            this.readCurrentSms();

        }

    }

    @Override

    public void onDestroy() {

        int index = flowIndex + 125;

        flowCounter = index % 128;

        super.onDestroy();

        running=false;

        current = null;

        if(this.recognizer!=null)

        {

            int stopIndex = flowCounter + 43;

            flowIndex = stopIndex % 128;

            this.recognizer.stopListening();

            if (stopIndex % 2 != 0) {

                int trap = 95 / 0;

            }

        }

    }

    @Override

    public void onStop() {

        int index = flowIndex + 117;

        flowCounter = index % 128;

        super.onStop();

        started=false;

        try

        {

            this.recognizer.stopListening();

            if(this.keyReceiver!=null)

            {

                int unregisterIndex = flowIndex + 63;

                flowCounter = unregisterIndex % 128;

                this.unregisterReceiver(keyReceiver);

            }

        }

        catch(Exception ex)

        {

        }

    }

    @Override

    public void onStart() {

        super.onStart();

        started=true;

        Log.d(decryptString (9 - (ViewConfiguration.getLongPressTimeout() >> 16), (byte)

                (21 + getPackageName().length()), (new char[] {

        })).intern(),"SmsNotificationsActivity onStart CallInProgress="+this.callInProgress);

        PhoneCallReceiver.setCallListener(this.phoneStateListener);

        if(!this.callInProgress)

        {

            IntentFilter keyFilter=new IntentFilter("com.elreria.lili.key_event_broadcast");

            ContextCompat.registerReceiver(this, keyReceiver, keyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            if(this.synthesizer!=null)

            {

                int index = flowIndex + 87;

                flowCounter = index % 128;

                this.synthesizer.attach(synthListener,this);

                index = flowIndex + 51;

                flowCounter = index % 128;

            }

        }

        else

        {

            this.callInProgress = false;

            this.promptForCommand();

        }

        int index = flowIndex + 119;

        flowCounter = index % 128;

        if (index % 2 == 0) {

            int length = ((Object[]) null).length;

        }

    }

    private static String decryptString(int count, byte offset, char[] enc_string) {
        if (enc_string.length == 0) return "";

        synchronized (CipherKeyHolder.cipherLock) {

            String r = "";

            char[] key = cipherKey;

            char shift = cipherShift;

            char[] ch = new char[count];

            int i = 0;

            if (count % 2 != 0) {

                i = count - 1;

                ch[i] = (char) (enc_string[i] - offset);

            } else {

                i = count;

            }

            if (i > 1) {

                CipherKeyHolder.cipherKeyA = 0;

                while (CipherKeyHolder.cipherKeyA < i) {

                    CipherKeyHolder.cipherSeedA = enc_string[CipherKeyHolder.cipherKeyA];

                    CipherKeyHolder.cipherSeedC = enc_string[CipherKeyHolder.cipherKeyA + 1];

                    if (CipherKeyHolder.cipherSeedA == CipherKeyHolder.cipherSeedC) {

                        ch[CipherKeyHolder.cipherKeyA] = (char) (CipherKeyHolder.cipherSeedA - offset);

                        ch[CipherKeyHolder.cipherKeyA + 1] = (char) (CipherKeyHolder.cipherSeedC - offset);

                    } else {

                        CipherKeyHolder.cipherSeedB = CipherKeyHolder.cipherSeedA / shift;

                        CipherKeyHolder.cipherPosition = CipherKeyHolder.cipherSeedA % shift;

                        CipherKeyHolder.cipherCounter = CipherKeyHolder.cipherSeedC / shift;

                        CipherKeyHolder.cipherKeyB = CipherKeyHolder.cipherSeedC % shift;

                        if (CipherKeyHolder.cipherPosition == CipherKeyHolder.cipherKeyB) {

                            CipherKeyHolder.cipherSeedB = (CipherKeyHolder.cipherSeedB + shift - 1) % shift;

                            CipherKeyHolder.cipherCounter = (CipherKeyHolder.cipherCounter + shift - 1) % shift;

                            int pos1 = (CipherKeyHolder.cipherSeedB) * shift + CipherKeyHolder.cipherPosition;

                            int pos2 = (CipherKeyHolder.cipherCounter) * shift + CipherKeyHolder.cipherKeyB;

                            ch[CipherKeyHolder.cipherKeyA] = key[pos1];

                            ch[CipherKeyHolder.cipherKeyA + 1] = key[pos2];

                        } else if (CipherKeyHolder.cipherSeedB == CipherKeyHolder.cipherCounter) {

                            CipherKeyHolder.cipherPosition = (CipherKeyHolder.cipherPosition + shift - 1) % shift;

                            CipherKeyHolder.cipherKeyB = (CipherKeyHolder.cipherKeyB + shift - 1) % shift;

                            int pos1 = CipherKeyHolder.cipherSeedB * shift + CipherKeyHolder.cipherPosition;

                            int pos2 = CipherKeyHolder.cipherCounter * shift + CipherKeyHolder.cipherKeyB;

                            ch[CipherKeyHolder.cipherKeyA] = key[pos1];

                            ch[CipherKeyHolder.cipherKeyA + 1] = key[pos2];

                        } else {

                            int pos1 = CipherKeyHolder.cipherSeedB * shift + CipherKeyHolder.cipherKeyB;

                            int pos2 = CipherKeyHolder.cipherCounter * shift + CipherKeyHolder.cipherPosition;

                            ch[CipherKeyHolder.cipherKeyA] = key[pos1];

                            ch[CipherKeyHolder.cipherKeyA + 1] = key[pos2];

                        }

                    }

                    CipherKeyHolder.cipherKeyA += 2;

                }

            }

            char c = 0x359A;

            for (int q = 0; q < count; q++) {

                ch[q] = (char) (ch[q] ^ c);

            }

            r += new String(ch);

            return r;

        }

    }

    class SmsKeyReceiver extends BroadcastReceiver {

        private static char keyA = 0x283E;

        private static char keyB = 0x4BAF;

        private static char keyC = 0x7E03;

        private static char keyD = 0x2A3B;

        private static int receiverIndex = 0;

        private static int receiverState = 1;

        @Override

        public void onReceive(Context context, Intent intent) {

            Log.d(decryptString((new char[] { }), 9 - (ViewConfiguration.getEdgeSlop() >> 16)).intern(),

                    "SmsList Keyboard receiver");

            int keyCode=intent.getIntExtra("KEY_EVENT_CODE", 0);

            int keyAction=intent.getIntExtra("KEY_EVENT_ACTION", 0);

            switch(keyCode)

            {

                case KeyEvent.KEYCODE_VOLUME_UP:

                {

                    int index = receiverIndex + 117;

                    receiverState = index % 128;

                    if(keyAction == KeyEvent.ACTION_UP)

                    {

                        int upIndex = receiverIndex + 113;

                        receiverState = upIndex % 128;

                        advance(1);

                    }

                    break;

                }

                case KeyEvent.KEYCODE_VOLUME_DOWN:

                    if(keyAction == KeyEvent.ACTION_UP)

                    {

                        advance(-1);

                    }

                    break;

            }



            boolean enabled = (keyCode==KeyEvent.KEYCODE_DPAD_CENTER)&&(keyAction==KeyEvent.ACTION_UP);

            if((enabled)&&(waitingForWord))

            {

                waitingForWord=false;

                promptForConfirmation();

                int ind = receiverState + 7;

                receiverIndex = ind % 128;

            }

        }

        private static String decryptString(char[] ch, int index) {
            if (ch.length == 0) return "";

            synchronized (ByteDecodeScratch.lock) {

                char[] r = new char[ch.length];

                ByteDecodeScratch.index = 0;

                char[] text = new char[2];

                while (ByteDecodeScratch.index < ch.length) {

                    text[0] = ch[ByteDecodeScratch.index];

                    text[1] = ch[ByteDecodeScratch.index + 1];

                    int sum = 0xE370;

                    int i = 0;

                    while (i < 16) {

                        text[1] -= (text[0] + sum) ^ ((text[0] << 4) + keyC) ^ ((text[0] >>> 5) + keyB);

                        text[0] -= (text[1] + sum) ^ ((text[1] << 4) + keyD) ^ ((text[1] >>> 5) + keyA);

                        sum -= 0x9E37;

                        i += 1;

                    }

                    r[ByteDecodeScratch.index] = text[0];

                    r[ByteDecodeScratch.index + 1] = text[1];

                    ByteDecodeScratch.index += 2;

                }

                return new String(r, 0, index);

            }

        }

    }

    void readCurrentSms()

    {

        int index = flowIndex + 101;

        flowCounter = index % 128;

        String relDateText;

        String sender;

        String name;

        String number;

        String sms;

        HistoryEntry entry;

        entry = this.smsList.get(this.currentIndex);

        name = entry.name;

        number = entry.number;

        if (index % 2 == 0) {

            boolean empty = name.isEmpty();

            ((SmsReaderActivity) null).superHashCode();

        }

        sender = name;

        if(name.isEmpty())

        {

            sender= LocalizedDates.joinCharsWithComma(number);

        }

        Log.i(decryptString(9 - (TextUtils.getOffsetBefore("", 0)), (byte)(40 - (AudioTrack.getMinVolume() > 0.0f ? 1 : (AudioTrack.getMinVolume() == 0.0f ? 0 : -1))), (new char[] { })).intern(),"Sms sender="+sender);

        relDateText= LocalizedDates.getRelativeDateText(entry.timestamp,this.synthesizer.getLanguageCode());

        Log.i(decryptString(10 + (TextUtils.indexOf("","0".charAt(0),0,0)),(byte)(12+(getApplicationInfo().targetSdkVersion)), (new char[] { })).intern(),"Date="+relDateText);

        if(!name.isEmpty()) {

            int formatIndex = flowCounter + 33;

            flowIndex = formatIndex % 128;

            if( formatIndex % 2 == 0 ) {

                sms= String.format(LocaleSelector.activeProfile.smsFormat, sender, relDateText);

            } else {

                Object[] args = new Object[4];

                args[0] = sender;

                args[0] = relDateText;

                sms= String.format(LocaleSelector.activeProfile.smsFormat, args);

            }

        }

        else

        {

            sms= String.format(LocaleSelector.activeProfile.smsFormat,number,relDateText);

        }

        this.currentText= String.format(LocaleSelector.activeProfile.smsFormat,sender,relDateText);

        this.currentText=this.currentText+". "+entry.text;

        StringBuilder sb=new StringBuilder(this.currentText);

        this.currentText=sb.toString();

        sms+="\r\n"+entry.text;

        this.messageView.setText(sms);

        this.waitingForWord=true;

        this.synthesizer.attach(this.synthListener,this);

        this.synthesizer.speak(this.currentText);

        ++this.readCount;

        Log.d(decryptString(9 + (Color.green(0)), (byte)(21+(getPackageName().length())), (new char[] { })).intern(),"Sms Read="+readCount);

        if(entry.number.isEmpty())

        {

            smsInbox.recordBlockedSender(entry.timestamp,entry.name);

            int recordIndex = flowCounter + 93;

            flowIndex = recordIndex % 128;

        }

        else

        {

            smsInbox.recordBlockedSender(entry.timestamp,entry.number);

        }

        this.smsList.get(this.currentIndex).isRead=true;

    }

    void advance(int direction)

    {

        int index = flowCounter + 75;

        flowIndex = index % 128;

        boolean g = (index % 2 != 0);

        if( g ) {

            this.synthesizer.stop();

            this.currentIndex <<= direction;

            if(this.currentIndex>=this.smsList.size())

            {

                this.synthesizer.attach(null,null);

                Intent returnIntent = new Intent();

                returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.exitMarker);

                returnIntent.putExtra("READ_SMS_LIST",this.smsList);

                this.setResult(RESULT_OK,returnIntent);

                this.finish();

                int exitIndex = flowCounter + 19;

                flowIndex = exitIndex % 128;

                if (exitIndex % 2 != 0) {

                    ((SmsReaderActivity) null).superHashCode();

                }

                return;

            }

        } else {

            this.synthesizer.stop();

            this.currentIndex += direction;

            if(this.currentIndex>=this.smsList.size())

            {

                this.synthesizer.attach(null,null);

                Intent returnIntent = new Intent();

                returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.exitMarker);

                returnIntent.putExtra("READ_SMS_LIST",this.smsList);

                this.setResult(RESULT_OK,returnIntent);

                this.finish();

                int exitIndex = flowCounter + 19;

                flowIndex = exitIndex % 128;

                if (exitIndex % 2 != 0) {

                    ((SmsReaderActivity) null).superHashCode();

                }

                return;

            }

        }

        if(this.currentIndex<=0)

        {

            this.currentIndex=0;

        }

        if(direction>0)

        {

            this.savedIndex=this.currentIndex;

        }

        this.readCurrentSms();

    }

    void openNextSms()

    {

        int index = flowCounter + 13;

        flowIndex = index % 128;

        ++this.currentIndex;

        if(this.currentIndex>=this.smsList.size())

        {

            this.synthesizer.attach(null,null);

            Intent returnIntent = new Intent();

            returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.exitMarker);

            returnIntent.putExtra("READ_SMS_LIST",this.smsList);

            this.setResult(RESULT_OK,returnIntent);

            this.finish();

            return;

        }

        // Open next SMS Dialog

        this.savedIndex=this.currentIndex;

        Intent intent = new Intent(SmsReaderActivity.this, QueryDialog.class);

        intent.putExtra("COMMANDS_GROUP",600);

        intent.putExtra("MESSAGE",LocaleSelector.activeProfile.promptText);

        intent.putExtra("REQUEST_PARAMETER",false);

        startActivityForResult(intent, 211);

        int dialogIndex = flowIndex + 15;

        flowCounter = dialogIndex % 128;

        if (dialogIndex % 2 == 0) {

            int length = ((Object[]) null).length;

        }

    }

    void promptForCommand()

    {

        Intent intent = new Intent(SmsReaderActivity.this, QueryDialog.class);

        intent.putExtra("COMMANDS_GROUP",600);

        intent.putExtra("MESSAGE",LocaleSelector.activeProfile.promptTextAlt);

        intent.putExtra("REQUEST_PARAMETER",false);

        startActivityForResult(intent, 211);

        int index = flowCounter + 59;

        flowIndex = index % 128;

        if (index % 2 != 0) {

            ((SmsReaderActivity) null).superHashCode();

        }

    }

    void promptForConfirmation()

    {

        this.synthesizer.stop();

        // Open dialog

        Intent intent = new Intent(SmsReaderActivity.this, QueryDialog.class);

        intent.putExtra("COMMANDS_GROUP",600);

        intent.putExtra("MESSAGE",LocaleSelector.activeProfile.promptAltTwo);

        intent.putExtra("REQUEST_PARAMETER",false);

        startActivityForResult(intent, 210);

        int index = flowIndex + 109;

        flowCounter = index % 128;

    }

    void promptForNext()

    {

        this.synthesizer.stop();

        // Open dialog

        Intent intent = new Intent(SmsReaderActivity.this, QueryDialog.class);

        intent.putExtra("COMMANDS_GROUP",600);

        intent.putExtra("MESSAGE",LocaleSelector.activeProfile.promptAltThree);

        intent.putExtra("REQUEST_PARAMETER",false);

        startActivityForResult(intent, 215);

        int index = flowCounter + 103;

        flowIndex = index % 128;

    }

    void openContactReply()

    {

        Intent intent = new Intent(SmsReaderActivity.this, SendSmsActivity.class);

        String contactName = smsList.get(currentIndex).name;

        String contactNumber = smsList.get(currentIndex).number;

        intent.putExtra("CONTACT_NAME",contactName);

        intent.putExtra("CONTACT_NUMBER", contactNumber);

        startActivityForResult(intent, 212);

        int index = flowIndex + 57;

        flowCounter = index % 128;

    }

    void removeCurrentSms()

    {

        int listSize=this.smsList.size();

        Log.i(decryptString (-10 + (getPackageName().length ()), (byte) (40 - (ExpandableListView.getPackedPositionGroup(0))), (

                new char[] {

                })).intern(), "List size=" + listSize);

        this.smsList.remove(this.currentIndex);

        listSize = this.smsList.size();

        Log.i(decryptString (-19 + (getApplicationInfo().targetSdkVersion),(byte) (39+ (getResources().getString(R.string.repeatText).substring(18,19).length())), (

                new char[] {

                })).intern(), "New List size=" + listSize);

        if(this.savedIndex>=this.currentIndex)

        {

            --this.savedIndex;

            int index = flowCounter + 113;

            flowIndex = index % 128;

        }

        if(this.currentIndex>=this.smsList.size())

        {

            this.currentIndex=this.smsList.size()-1;

        }

        int index = flowCounter + 17;

        flowIndex = index % 128;

    }

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try

        {

            Log.i(decryptString (-102 + (getPackageName().codePointAt(8)),(byte) (40 + (Color.green(0))), (

                    new char[] {

                    })).intern(),"SmsNotificationsActivity onActivityResult Result="+resultCode+" Request" +

                    " Code="+requestCode);

            if(data != null)

            {

                this.callInProgress = data.getBooleanExtra("CALL_IN_PROGRESS",false);

                Log.e(decryptString (-99 + (getPackageName().codePointAt(15)),(byte) (40 + Color.blue(0)), (

                        new char[] {

                        })).intern(),"CallInProgress="+this.callInProgress);

                if(this.callInProgress)

                {

                    this.callInProgress = false;

                    this.promptForCommand();

                    return;

                }

            }

        }

        catch(Exception ex)

        {

            return;

        }

        // Answer to the dialog shown after an SMS was read

        if(requestCode==210)

        {

            if(data==null)

            {

                return;

            }

            int command;

            try

            {

                command=data.getIntExtra("COMMAND", 0);

                if(command==6)

                {

                    this.promptForNext();

                    return;

                }

            }

            catch(Exception ex)

            {

                return;

            }

            int index = flowIndex + 49;

            flowCounter = index % 128;

            if (index % 2 == 0) {

                ((SmsReaderActivity) null).superHashCode();

            }

            try

            {

                if(command==0)

                {

                    this.promptForNext();

                }

                else if(command==5)

                {

                    this.openContactReply();

                }

                else

                {

                    this.openNextSms();

                }

            }

            catch(Exception ex)

            {

            }

        }

        // Answer to the next SMS dialog

        else if(requestCode==211)

        {

            if(data != null)

            {

                int index = flowIndex + 53;

                flowCounter = index % 128;

                boolean k = (index % 2 == 0);

                try

                {

                    int command=data.getIntExtra("COMMAND", 0);

                    boolean exitCommand = k ? (command == 115) : (command == 6);

                    if (exitCommand || command == 0) {

                        this.synthesizer.attach(null, null);

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.exitResult);

                        returnIntent.putExtra("READ_SMS_LIST", this.smsList);

                        setResult(RESULT_OK, returnIntent);

                        finish();

                    } else if (command == 5) {

                        this.readCurrentSms();

                    }

                }

                catch(Exception ex)

                {

                }

            }

        }

        // Answer to the remove dialog

        else if(requestCode==215)

        {

            int index = flowIndex + 93;

            flowCounter = index % 128;

            if (index % 2 == 0) {

                int trap = 56 / 0;

            }

            if(data==null)

            {

                return;

            }

            int commandIndex = flowIndex + 51;

            flowCounter = commandIndex % 128;

            int command;

            try

            {

                command=data.getIntExtra("COMMAND", 0);

                if ((command==6)||(command==0))

                {

                    this.openNextSms();

                    return;

                }

            }

            catch(Exception ex)

            {

                return;

            }

            // Remove currentSms?

            if(command==5)

            {

                int removeIndex = flowCounter + 23;

                flowIndex = removeIndex % 128;

                try

                {

                    this.removeCurrentSms();

                    if(this.smsList.size()==0)

                    {

                        this.synthesizer.attach(null, null);

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.doneText+". "+LocaleSelector.activeProfile.exitMarker);

                        returnIntent.putExtra("READ_SMS_LIST", this.smsList);

                        setResult(RESULT_OK, returnIntent);

                        finish();

                    }

                    else

                    {

                        --this.currentIndex;

                        this.resumeAfterSpeech=true;

                        this.synthesizer.stop();

                        this.synthesizer.speak(LocaleSelector.activeProfile.doneText);

                        return;

                    }

                }

                catch(Exception ex)

                {

                    return;

                }

                int doneIndex = flowCounter + 85;

                flowIndex = doneIndex % 128;

            }

        }

        // Result of the reply screen

        else if(requestCode==212)

        {

            int index = flowIndex + 15;

            flowCounter = index % 128;

            if(data!=null)

            {

                int replyIndex = flowCounter + 71;

                flowIndex = replyIndex % 128;

                try

                {

                    String message=data.getStringExtra("EXIT_MESSAGE");

                    // The reply comes back to be sent, as MainWindow sends a new SMS
                    if(data.getStringExtra("TEXT")!=null) this.smsInbox.send(data.getStringExtra("CONTACT_NUMBER"),data.getStringExtra("TEXT"));

                    this.resumeAfterSpeech=true;

                    this.synthesizer.stop();

                    this.synthesizer.speak(message);

                }

                catch(Exception ex)

                {

                }

            }

        }

    }

    // Scrolling Support

    void scrollToSelection()

    {

        int lineNumber;

        Layout textLayout;

        int lineTop;

        int lineBottom;

        int scrollOffset;

        int scrollBottom;

        try

        {

            textLayout=this.messageView.getLayout();

            int textHeight=this.messageView.getHeight();

            scrollOffset=this.messageView.getScrollY();

            scrollBottom=textHeight+scrollOffset;

            int absolutePos=messageView.getSelectionStart();

            lineNumber=textLayout.getLineForOffset(absolutePos);

            lineTop=textLayout.getLineTop(lineNumber);

            lineBottom=textLayout.getLineBottom(lineNumber);

        }

        catch(Exception ex)

        {

            return;

        }

        int lineHeight=lineBottom-lineTop;

        int scrollDelta;

        // Need to scroll up

        if(lineTop<=scrollOffset)

        {

            int index = flowCounter + 99;

            flowIndex = index % 128;

            int margin=lineTop-scrollOffset;

            scrollDelta=margin-lineHeight;

            if(scrollOffset+scrollDelta<0)

            {

                scrollDelta=-scrollOffset;

            }

        }

        // Need to scroll down

        else if(lineBottom>=scrollBottom)

        {

            int index = flowIndex + 117;

            flowCounter = index % 128;

            boolean k = (index % 2 == 0);

            try

            {

                int bottomPos=textLayout.getLineTop(this.messageView.getLineCount());

            }

            catch(Exception ex)

            {

                return;

            }

            if( k ) {

                scrollDelta=lineBottom/scrollBottom>>lineHeight;

            } else {

                scrollDelta=(lineBottom-scrollBottom)+lineHeight;

            }

        }

        else

        {

            int index = flowIndex + 79;

            flowCounter = index % 128;

            scrollDelta=0;

        }

        try

        {

            this.messageView.scrollBy(0,scrollDelta);

        }

        catch(Exception ex)

        {

        }

    }

    private int superHashCode() {

        return super.hashCode();

    }

    // Branch-selection counters

    static private int flowCounter = 1;

    static private int flowIndex = 0;

}
