/*
 * Handles speech-synthesis events for SendSmsActivity. When an utterance ends while the activity
 * is waiting for its prompt to finish, it clears that flag, restores the background and restarts
 * recognition so the user's reply is captured. Range events log the word being spoken by slicing
 * pendingText. Log tags come from decodeString, which works in DecodeState's shared static fields
 * while holding DecodeState.decodeLock.
 */
package app.voice;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

class SynthStatusListener extends SynthCallback {
    private final SendSmsActivity activity;

    SynthStatusListener(SendSmsActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onSpeechDone() {
        int length = 7 - KeyEvent.getDeadChar(0, 0);
        int offset = View.MeasureSpec.getMode(0) - 1742106655;
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Log.i(decodeString(length, offset, (short) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                1113014298 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                (byte) (-1 - ExpandableListView.getPackedPositionChild(0L))).intern() , "End of Synth");
        if (activity.waitingForText) {
            activity.waitingForText = false;
            int background = activity.getResources().getColor(R.color.SAND, null);
            activity.rootView.setBackgroundColor(background);
            activity.stopRecognition();
        }
    }

    @Override
    public void onSpeechRange(int index, int endIndex) {
        if (activity.pendingText == null) {
            return;
        }
        try {
            String current = activity.pendingText.substring(index, endIndex);
            float maxVolume = AudioTrack.getMaxVolume();
            Log.i(decodeString(7 - (ViewConfiguration.getTouchSlop() >> 8),
                    -1742106656 - TextUtils.lastIndexOf("", '0', 0),
                    (short) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
                    View.MeasureSpec.getMode(0) + 1113014297,
                    (byte) (ViewConfiguration.getEdgeSlop() >> 16)).intern() , "Current word="+current);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Constants and tables read by decodeString.
     */
    private static int key_a = -1113014221;
    private static int delta = 1742106655;
    private static int mix1 = 2;
    private static byte byte_tab[] = new byte[]{};
    private static short short_tab[];

    // Rebuilds a log tag where each character is stored as a difference to the previous one
    private static String decodeString(int modify, int x, short y, int z, byte mod)
    {
        // Builds modify + mix1 characters; a count of -1 is replaced by a value read from the
        // table. The first character is z + key_a. Each later one is the previous character plus
        // (table value + y) xor mod, reading the table backward from byteIndex. Example: count 3,
        // a first character of 65 and deltas of 1 then 2 give 65, 66, 68.
        if (byte_tab.length == 0) return "";
        String decoded;
        // byteIndex, currentChar, previousChar and charCounter are static fields shared by every
        // caller, so the lock keeps decodes from interleaving.
        synchronized (DecodeState.decodeLock) {
            StringBuilder sb;
            sb = new StringBuilder();
            int c = modify + mix1;
            boolean negative;
            negative = c == -1;
            if (negative) {
                if (byte_tab !=null) {
                    c = (byte) (byte_tab[delta + x] + mix1);
                } else {
                    c = (short) (short_tab[delta + x] + mix1);
                }
            }
            // A count of zero or less returns an empty string.
            if (c>0) {
                DecodeState.byteIndex = x + c - 2 + delta + (negative ? 1 : 0);
                DecodeState.currentChar = (char) (z + key_a);
                sb.append(DecodeState.currentChar);
                DecodeState.previousChar = DecodeState.currentChar;
                DecodeState.charCounter = 1;
                while (DecodeState.charCounter < c) {
                    if (byte_tab != null) {
                        byte value = byte_tab[DecodeState.byteIndex--];
                        DecodeState.currentChar = (char) (DecodeState.previousChar + ((byte) (value + y) ^ mod));
                    } else {
                        short value = short_tab[DecodeState.byteIndex--];
                        DecodeState.currentChar = (char) (DecodeState.previousChar + ((short) (value + y) ^ mod));
                    }
                    sb.append(DecodeState.currentChar);
                    DecodeState.previousChar = DecodeState.currentChar;
                    DecodeState.charCounter++;
                }
            }
            decoded = sb.toString();
        }
        return decoded;
    }
}
