/*
 * Reacts to phone call state callbacks for one of two screens. The constructor that is used sets
 * exactly one of owner or activity, and select picks its path by which one is non-null. Both paths
 * log the state together with PhoneCallReceiver.endOfCall. On ringing, each path sets a flag on
 * its screen and stops that screen's speech output and speech recognizer. Log tags come from two
 * private helpers that rebuild text from the static encodedChars table while holding
 * ByteDecodeScratch.lock, using that class's shared index as their loop counter.
 */
package app.voice;

import android.util.Log;
import android.telephony.TelephonyManager;

class CallStateListener extends SelectionState{

    /**
     * Source table that both decode helpers copy a slice from, so callers must pass a start and
     * length inside its bounds.
     */
    private static char[] encodedChars = {};

    /**
     * Exactly one of these two fields is set, by the matching constructor; the other stays null,
     * and select uses that to choose the path.
     */
    final PhonebookActivity owner;
    final VoiceActivity activity;
    /**
     * seqIndex is written from tempSeq modulo 128 in selectForVoiceActivity; tempSeq is only read
     * here.
     */
    private static int seqIndex;
    private static int tempSeq = 1;

    CallStateListener(PhonebookActivity owner) {

        this.owner = owner;
        this.activity = null;
    }

    CallStateListener(VoiceActivity activity) {
        this.activity = activity;
        this.owner = null;
    }

    /**
     * Receives the phone state; state 1 stops the speech and the recognizer.
     *
     * @param callState
     */
    @Override
    public void select(int callState) {
        // The VoiceActivity path logs and reacts on its own, so the return keeps the code below
        // from running with a null owner.
        if (activity != null) {
            selectForVoiceActivity(callState);
            return;
        }

        String activityName = owner.getClass().getName();
        boolean endOfCall = PhoneCallReceiver.endOfCall;
        // Per-character flags for decodeShiftString; with an empty parameter array that method
        // returns before reading them.
        byte[] tagBits = { 0, 1, 0, 1, 1, 1, 1, 1, 1 };

        Log.i(decodeShiftString(tagBits, false, new int[]{}).intern(),
                "Current Activity=" + activityName +
                " PHONE CALLBACK STATE " + callState +
                " EndOfCall " + endOfCall);

        // Only ringing triggers a reaction; every other state is just logged.
        if (callState == TelephonyManager.CALL_STATE_RINGING)
        {
            // Exceptions from the engine or recognizer are swallowed so they do not propagate out
            // of select.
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

    /**
     * Mirror of the PhonebookActivity path for VoiceActivity, using its callEnded flag, tts and
     * recognizer fields.
     */
    public void selectForVoiceActivity(int state) {
        boolean endOfCall = PhoneCallReceiver.endOfCall;
        Log.i(decodeString(new byte[]{(byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1}, true, new int[]{}).intern(), "Current Activity=" + this.activity.getClass().getName() + " PHONE CALLBACK STATE " + state + " EndOfCall " + endOfCall);
        // The ternary yields 0 only for ringing, so this test holds just when state is
        // CALL_STATE_RINGING.
        if ((state == TelephonyManager.CALL_STATE_RINGING ? 0 : 1) != 1) {
            // With tempSeq at 1 this stores 18 in seqIndex.
            int i = tempSeq + 17;
            seqIndex = i % 128;
            try {
                this.activity.callEnded = true;
                this.activity.tts.stop();
                this.activity.recognizer.stopListening();
            } catch (Exception e) {
            }
        }
        // With tempSeq at 1, i2 is 82, so seqIndex becomes 82.
        int i2 = tempSeq + 81;
        seqIndex = i2 % 128;
        if (i2 % 2 != 0) {
            ((CallStateListener) null).superHashCode();
        }
    }

    /**
     * Rebuilds text from a slice of encodedChars in four optional steps, always in this order:
     * bit-driven unfolding, left rotation, reversal and subtraction of a constant.
     */
    private static String decodeShiftString(byte[] bits, boolean reverse, int[] params) {
        // An empty parameter array returns an empty string before the table or the lock is
        // touched.
        if (params.length == 0) return "";
        String result;
        synchronized (ByteDecodeScratch.lock) {
            // Layout is start, length, offset, rotation, so at least four entries are required.
            int start = params[0];
            int length = params[1];
            int offset = params[2];
            int rotation = params[3];
            char[] source = encodedChars;
            char[] chars = new char[length];
            System.arraycopy(source, start, chars, 0, length);
            if (bits != null) {
                char[] decoded = new char[length];
                ByteDecodeScratch.index = 0;
                char previous = '\0';
                // Each output char is twice the source char, plus one where the flag is 1, minus
                // the previous output char, wrapping at 16 bits; for example, source 40 with flag
                // 1 gives 81, then source 41 with flag 0 gives 82 - 81 = 1.
                while (ByteDecodeScratch.index < length) {
                    if (bits[ByteDecodeScratch.index] == 1) {
                        decoded[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) + 1 - previous);
                    } else {
                        decoded[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) - previous);
                    }
                    previous = decoded[ByteDecodeScratch.index];
                    ByteDecodeScratch.index++;
                }
                chars = decoded;
            }
            // Left rotation by the given amount: with length 5 and rotation 2, abcde becomes
            // cdeab.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, chars, rest, rotation);
                System.arraycopy(copy, rotation, chars, 0, rest);
            }
            if (reverse) {
                char[] reversed = new char[length];
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    reversed[ByteDecodeScratch.index] = chars[length - ByteDecodeScratch.index - 1];
                    ByteDecodeScratch.index++;
                }
                chars = reversed;
            }
            // Subtracts params[2], the same value as offset, from every char.
            if (offset > 0) {
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    chars[ByteDecodeScratch.index] = (char) (chars[ByteDecodeScratch.index] - params[2]);
                    ByteDecodeScratch.index++;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    // Decodes an obfuscated string from the class character table.
    private static String decodeString(byte[] encodedBytes, boolean reverseOutput, int[] parameters) {
        if (parameters.length == 0) return "";
        char[] chars;
        synchronized (ByteDecodeScratch.lock) {
            // Layout differs from decodeShiftString: start, length, the value later subtracted,
            // then the rotation split, while the steps run in the same order.
            int offset = parameters[0];
            int length = parameters[1];
            int rotation = parameters[2];
            int splitPoint = parameters[3];
            char[] buffer = new char[length];
            System.arraycopy(encodedChars, offset, buffer, 0, length);
            if (encodedBytes != null) {
                char[] previous = new char[length];
                ByteDecodeScratch.index = 0;
                char prevChar = 0;
                while (ByteDecodeScratch.index < length) {
                    if (encodedBytes[ByteDecodeScratch.index] == 1) {
                        previous[ByteDecodeScratch.index] = (char) ((1 + (buffer[ByteDecodeScratch.index] << 1)) - prevChar);
                    } else {
                        previous[ByteDecodeScratch.index] = (char) ((buffer[ByteDecodeScratch.index] << 1) - prevChar);
                    }
                    prevChar = previous[ByteDecodeScratch.index];
                    ByteDecodeScratch.index++;
                }
                buffer = previous;
            }
            // Rotates left by splitPoint, so with length 4 and splitPoint 1, abcd becomes bcda.
            if (splitPoint > 0) {
                char[] rotated = new char[length];
                System.arraycopy(buffer, 0, rotated, 0, length);
                System.arraycopy(rotated, 0, buffer, length - splitPoint, splitPoint);
                System.arraycopy(rotated, splitPoint, buffer, 0, length - splitPoint);
            }
            if (reverseOutput) {
                char[] reversed = new char[length];
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    reversed[ByteDecodeScratch.index] = buffer[(length - ByteDecodeScratch.index) - 1];
                    ByteDecodeScratch.index++;
                }
                buffer = reversed;
            }
            // Both the guard and the subtracted amount are parameters[2].
            if (rotation > 0) {
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    buffer[ByteDecodeScratch.index] = (char) (buffer[ByteDecodeScratch.index] - parameters[2]);
                    ByteDecodeScratch.index++;
                }
            }
            chars = buffer;
        }
        return new String(chars);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
