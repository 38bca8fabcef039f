/*
 * Relays speech-synthesis events to SmsReaderActivity. While an SMS is being read aloud, each
 * spoken range moves the text view's cursor and scroll position to that word. When speech ends,
 * the callback either opens the next-SMS dialog or asks for a command about the message just read.
 * It reads and clears the activity's waitingForWord and resumeAfterSpeech flags, which the
 * activity sets before it calls speak.
 */
package app.voice;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ExpandableListView;

class SpeechCallbacks extends SynthCallback{

    /**
     * Set once by the constructor; every callback reads and changes this activity's flags and
     * views.
     */
    final SmsReaderActivity activity;

    SpeechCallbacks(SmsReaderActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public void onSpeechRange(int start, int end) {
        int index = callbackCounter + 95;
        callbackSeed = index % 128;
        // readCurrentSms sets waitingForWord before speaking currentText, so start and end are
        // offsets into currentText; other speech leaves the flag false and is ignored here.
        if(!this.activity.waitingForWord) {
            int skipIndex = callbackCounter + 9;
            callbackSeed = skipIndex % 128;
            if (skipIndex % 2 == 0) {
                ((SpeechCallbacks) null).superHashCode();
            }
            return;
        }
        // substring throws when the range falls outside currentText; the catch only logs the
        // message, so the speech callback never fails.
        try {
            String currentWord=this.activity.currentText.substring(start,end);
            Log.i(decryptString(new char[] { }, 5647 - Drawable.resolveOpacity(0,0)).intern(),"Current word="+currentWord);
            this.activity.messageView.setSelection(start);
            this.activity.scrollToSelection();
        } catch(Exception ex) {
            String error=ex.getMessage();
            Log.e(decryptString(new char[] { }, 5646-(ExpandableListView.getPackedPositionChild (0))).intern(),"error="+error);
        }
    }

    @Override
    public void onSpeechDone() {
        int index = callbackCounter + 105;
        callbackSeed = index % 128;
        boolean k = (index % 2 == 0);
        if( k ) {
            Log.i(decryptString(new char[] { }, 19915 - Color.red(0)).intern(),"End of Synth");
        } else {
            Log.i(decryptString(new char[] { }, 5647 - Color.red(0)).intern(),"End of Synth");
        }
        // Checked first, because removal and reply results set this flag before speaking, so their
        // end opens the next-SMS dialog instead of the confirmation prompt.
        if(this.activity.resumeAfterSpeech) {
            this.activity.resumeAfterSpeech = false;
            this.activity.openNextSms();
            return;
        }
        if(this.activity.waitingForWord) {
            this.activity.waitingForWord = false;
            this.activity.promptForConfirmation();
        }
        int nextIndex = callbackSeed + 39;
        callbackCounter = nextIndex % 128;
        if (nextIndex % 2 != 0) {
            ((SpeechCallbacks) null).superHashCode();
        }
    }

    private static long key = -3605027566083816968L;
    /**
     * XORs each char with index times seed and with the low 16 bits of key; empty input gives an
     * empty string.
     */
    private static String decryptString(char[] enc_string, int t) {
        synchronized (SeededDecoder.lock) {
            SeededDecoder.seed = t;
            char[] enc_chars = new char[enc_string.length];
            SeededDecoder.index = 0;
            while(SeededDecoder.index < enc_string.length) {
                enc_chars[SeededDecoder.index] = (char)(enc_string[SeededDecoder.index] ^
                        SeededDecoder.index*SeededDecoder.seed ^ key);
                SeededDecoder.index += 1;
            }
            return new String(enc_chars);
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static int callbackSeed = 1;
    private static int callbackCounter = 0;

}
