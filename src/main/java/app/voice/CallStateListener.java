package app.voice;

import android.util.Log;

class CallStateListener extends SelectionState{

    private static char[] encodedChars = {};

    final PhonebookActivity owner;

    CallStateListener(PhonebookActivity owner) {

        this.owner = owner;
    }

    /**
     * Receives the phone state; state 1 stops the speech and the recognizer.
     *
     * @param callState
     */
    @Override
    public void select(int callState) {

        String activityName = owner.getClass().getName();
        boolean endOfCall = PhoneCallReceiver.endOfCall;
        byte[] tagBits = { 0, 1, 0, 1, 1, 1, 1, 1, 1 };

        Log.i(decodeShiftString(tagBits, false, new int[]{}).intern(),
                "Current Activity=" + activityName +
                " PHONE CALLBACK STATE " + callState +
                " EndOfCall " + endOfCall);

        if (callState == 1)
        {
            try {
                // Set the flag
                owner.callActive = true;

                // We should stop speaking and listening
                owner.ttsEngine.stop();
                owner.voiceRecognizer.stopListening();
            } catch (Exception e) {
            }
        }
    }

    private static String decodeShiftString(byte[] bits, boolean reverse, int[] params) {
        String result;
        synchronized (ShiftCipherState.lock) {
            int start = params[0];
            int length = params[1];
            int offset = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, start, chars, 0, length);
            if (bits != null) {
                char[] decoded = new char[length];
                ShiftCipherState.index = 0;
                char previous = '\0';
                while (ShiftCipherState.index < length) {
                    if (bits[ShiftCipherState.index] == 1) {
                        decoded[ShiftCipherState.index] = (char) ((chars[ShiftCipherState.index] << 1) + 1 - previous);
                    } else {
                        decoded[ShiftCipherState.index] = (char) ((chars[ShiftCipherState.index] << 1) - previous);
                    }
                    previous = decoded[ShiftCipherState.index];
                    ShiftCipherState.index++;
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, chars, rest, rotation);
                System.arraycopy(copy, rotation, chars, 0, rest);
            }
            if (reverse) {
                char[] reversed = new char[length];
                ShiftCipherState.index = 0;
                while (ShiftCipherState.index < length) {
                    reversed[ShiftCipherState.index] = chars[length - ShiftCipherState.index - 1];
                    ShiftCipherState.index++;
                }
                chars = reversed;
            }
            if (offset > 0) {
                ShiftCipherState.index = 0;
                while (ShiftCipherState.index < length) {
                    chars[ShiftCipherState.index] = (char) (chars[ShiftCipherState.index] - params[2]);
                    ShiftCipherState.index++;
                }
            }
            result = new String(chars);
        }
        return result;
    }
}
