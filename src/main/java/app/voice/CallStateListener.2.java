package app.voice;

import android.util.Log;

class CallStateListener extends SelectionState {
    final VoiceActivity activity;
    private static char[] encodedChars = {};
    private static int seqIndex;
    private static int tempSeq = 1;

    CallStateListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void select(int state) {
        boolean endOfCall = PhoneCallReceiver.endOfCall;
        Log.i(decodeString(new byte[]{(byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1}, true, new int[]{}).intern(), "Current Activity=" + this.activity.getClass().getName() + " PHONE CALLBACK STATE " + state + " EndOfCall " + endOfCall);
        if ((state == 1 ? 0 : 1) != 1) {
            int i = tempSeq + 17;
            seqIndex = i % 128;
            try {
                this.activity.callEnded = true;
                this.activity.synthController.reset();
                this.activity.callMonitor.release();
            } catch (Exception e) {
            }
        }
        int i2 = tempSeq + 81;
        seqIndex = i2 % 128;
        if (i2 % 2 != 0) {
            ((CallStateListener) null).superHashCode();
        }
    }

    // Decodes an obfuscated string from the class character table.
    private static String decodeString(byte[] encodedBytes, boolean reverseOutput, int[] parameters) {
        char[] chars;
        synchronized (IndexLocks.lock) {
            int offset = parameters[0];
            int length = parameters[1];
            int rotation = parameters[2];
            int splitPoint = parameters[3];
            char[] buffer = new char[length];
            System.arraycopy(encodedChars, offset, buffer, 0, length);
            if (encodedBytes != null) {
                char[] previous = new char[length];
                IndexLocks.index = 0;
                char prevChar = 0;
                while (IndexLocks.index < length) {
                    if (encodedBytes[IndexLocks.index] == 1) {
                        previous[IndexLocks.index] = (char) ((1 + (buffer[IndexLocks.index] << 1)) - prevChar);
                    } else {
                        previous[IndexLocks.index] = (char) ((buffer[IndexLocks.index] << 1) - prevChar);
                    }
                    prevChar = previous[IndexLocks.index];
                    IndexLocks.index++;
                }
                buffer = previous;
            }
            if (splitPoint > 0) {
                char[] rotated = new char[length];
                System.arraycopy(buffer, 0, rotated, 0, length);
                System.arraycopy(rotated, 0, buffer, length - splitPoint, splitPoint);
                System.arraycopy(rotated, splitPoint, buffer, 0, length - splitPoint);
            }
            if (reverseOutput) {
                char[] reversed = new char[length];
                IndexLocks.index = 0;
                while (IndexLocks.index < length) {
                    reversed[IndexLocks.index] = buffer[(length - IndexLocks.index) - 1];
                    IndexLocks.index++;
                }
                buffer = reversed;
            }
            if (rotation > 0) {
                IndexLocks.index = 0;
                while (IndexLocks.index < length) {
                    buffer[IndexLocks.index] = (char) (buffer[IndexLocks.index] - parameters[2]);
                    IndexLocks.index++;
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
