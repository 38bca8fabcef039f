/*
 * Reacts to phone-call state callbacks for a SendSmsActivity. Each callback is logged with the
 * activity's class name and PhoneCallReceiver's end-of-call flag. A ringing state marks the
 * activity as having a call in progress and stops its speech output and recognition. The log tag
 * is rebuilt at runtime by decodeTag, which holds CharPermutation.lock while it uses that class's
 * shared static counters.
 */
package app.voice;

import android.graphics.Color;
import android.util.Log;
import android.telephony.TelephonyManager;

class CallStateHandler extends SelectionState {
    private static long tagSeed = 9172163403262899909L;
    /**
     * The activity whose flag and speech objects this handler changes; it is set once, in the
     * constructor.
     */
    private final SendSmsActivity activity;

    CallStateHandler(SendSmsActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void select(int state) {
        String className = activity.getClass().getName();
        boolean endOfCall = PhoneCallReceiver.endOfCall;
        Log.i(decodeTag(new char[]{}, -16777215 - Color.rgb(0, 0, 0)).intern(), "Current Activity="+className+" PHONE CALLBACK STATE "+state+" EndOfCall " + endOfCall);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // callInProgress is set before the speech engines are stopped, so the flag stays set
            // even if a stop call throws and the exception is swallowed; onStart then finishes the
            // activity.
            try {
                activity.callInProgress = true;
                activity.tts.stop();
                activity.speechController.stopListening();
            } catch (Exception e) {
            }
        }
    }

    // Rebuilds a log tag; the first four characters of the prepared buffer are the key
    private static String decodeTag(char[] chars, int mode) {
        // After an early return for an empty buffer, the buffer is permuted with tagSeed. Each
        // character from index 4 on is then xor-ed with the key character at its index mod 4 and
        // with its distance from index 4 times tagSeed.
        if (chars.length == 0) return "";
        String decoded;
        // permutationA and permutationB are static fields, so concurrent callers must not
        // interleave inside this block.
        synchronized (CharPermutation.lock) {
            char[] buf = CharPermutation.permuteChars(tagSeed, chars, mode);
            CharPermutation.permutationB = 4;
            while (CharPermutation.permutationB < buf.length) {
                CharPermutation.permutationA = CharPermutation.permutationB - 4;
                buf[CharPermutation.permutationB] = (char) (int) (buf[CharPermutation.permutationB] ^ buf[CharPermutation.permutationB % 4] ^ CharPermutation.permutationA * tagSeed);
                CharPermutation.permutationB++;
            }
            decoded = new String(buf, 4, buf.length - 4);
        }
        return decoded;
    }
}
