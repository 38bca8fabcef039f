/*
 * Runs when speech synthesis finishes for PhonebookActivity: it logs the event and calls
 * moveToNext on the owning activity. The log tag comes from decodeXorString, which permutes the
 * chars through CharPermutation under its lock and then XORs them with a key.
 */
package app.voice;

import android.util.Log;
import android.view.ViewConfiguration;

/**
 * The task of this class is to handle what happens after the speech synthesis has finished
 */
class SynthEndListener extends SynthCallback {

    /**
     * Used both as the permutation key and as the per-position XOR multiplier.
     */
    private static long xorKey = 6966263810308346059L;

    // We need a reference to the owner activity
    final PhonebookActivity owner;

    SynthEndListener(PhonebookActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onSpeechDone() {

        // getDoubleTapTimeout is in milliseconds, so any timeout below 65536 shifts to 0 and the
        // length argument is 1.
        Log.i(decodeXorString(new char[]{}, 1 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(),
                "End of Synth");
        owner.moveToNext();
    }

    private static String decodeXorString(char[] data, int length) {
        // Empty data returns an empty string before the lock is taken.
        if (data.length == 0) return "";
        String result;
        synchronized (CharPermutation.lock) {
            char[] chars = CharPermutation.permuteChars(xorKey, data, length);
            CharPermutation.permutationB = 4;
            // From index 4 on, each char is XORed with one of the first four chars and with (i -
            // 4) times the key, cut to 16 bits; the first four act as a seed and are left out of
            // the result.
            while (CharPermutation.permutationB < chars.length) {
                CharPermutation.permutationA = CharPermutation.permutationB - 4;
                chars[CharPermutation.permutationB] = (char) (int) (chars[CharPermutation.permutationB] ^ chars[CharPermutation.permutationB % 4] ^ CharPermutation.permutationA * xorKey);
                CharPermutation.permutationB++;
            }
            result = new String(chars, 4, chars.length - 4);
        }
        return result;
    }

    @Override
    public void onSpeechRange(int start, int end) {

    }
}
