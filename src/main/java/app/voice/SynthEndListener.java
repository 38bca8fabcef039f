package app.voice;

import android.util.Log;
import android.view.ViewConfiguration;

/**
 * The task of this class is to handle what happens after the speech synthesis has finished
 */
class SynthEndListener extends SynthCallback {

    private static long xorKey = 6966263810308346059L;

    // We need a reference to the owner activity
    final PhonebookActivity owner;

    SynthEndListener(PhonebookActivity owner) {

        this.owner = owner;
    }

    @Override
    public void onSynthEnd() {

        Log.i(decodeXorString(new char[]{}, 1 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(),
                "End of Synth");
        owner.moveToNext();
    }

    private static String decodeXorString(char[] data, int length) {
        String result;
        synchronized (XorCipherState.lock) {
            char[] chars = XorCipherState.prepare(xorKey, data, length);
            XorCipherState.index = 4;
            while (XorCipherState.index < chars.length) {
                XorCipherState.offset = XorCipherState.index - 4;
                chars[XorCipherState.index] = (char) (int) (chars[XorCipherState.index] ^ chars[XorCipherState.index % 4] ^ XorCipherState.offset * xorKey);
                XorCipherState.index++;
            }
            result = new String(chars, 4, chars.length - 4);
        }
        return result;
    }

    @Override
    public void onSynthProgress(int phonomes, int timeLapsed) {

    }
}
