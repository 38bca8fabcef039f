/*
 * Receives Android speech-recognition callbacks and relays them to the owning
 * VoiceCommandRecognizer, whose fields it reads and writes directly. Most events are only logged
 * under a tag built by decodeString. onReadyForSpeech notifies the command handler, may post
 * readyTask, and sets pendingResult. onError cancels the recognizer's timeout and ready tasks,
 * unmutes stream 3, reports the error according to recognitionMode, and marks the recognizer idle.
 * onResults waits, unmutes the same stream, and passes the first recognized string to
 * handleRecognizedText.
 */
package app.voice;

import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.util.Log;

 class RecognitionCallback implements RecognitionListener {
     private static int branchCounter;
     private static int branchState = 1;
     /**
      * Set once in the constructor; every callback that does real work reaches the handler, tasks,
      * flags and audio manager through this reference.
      */
     final VoiceCommandRecognizer recognizer;

    RecognitionCallback(final VoiceCommandRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    @Override
    public void onBeginningOfSpeech() {
        final int next = RecognitionCallback.branchCounter + 107;
        RecognitionCallback.branchState = next % 128;
        // Each log call rebuilds the tag, but every call site passes identical arguments, so
        // intern() hands back one shared String instance.
        Log.i(decodeString(new byte[]{0, 1, 1, 1, 0, 1, 1, 1, 1}, true, new int[]{0, 9, 141, 0}).intern(), "SPEECH START");
        final int after = RecognitionCallback.branchState + 67;
        RecognitionCallback.branchCounter = after % 128;
        if (after % 2 != 0) {
            try{
                int crash = 28/0;
                return;
            }catch(final Throwable t) {
                throw t;
            }
        }
    }

    @Override
    public void onBufferReceived(final byte[] array) {
        final int next = RecognitionCallback.branchCounter + 95;
        RecognitionCallback.branchState = next % 128;
        Log.i(decodeString(new byte[]{0, 1, 1, 1, 0, 1, 1, 1, 1}, true, new int[]{0, 9, 141, 0}).intern(), "BUFFER RECEIVED");
        final int after = RecognitionCallback.branchState + 85;
        RecognitionCallback.branchCounter = after % 128;
    }

    @Override
    public void onEndOfSpeech() {
        final int next = RecognitionCallback.branchState + 63;
        RecognitionCallback.branchCounter = next % 128;
        Log.i(decodeString(new byte[]{0, 1, 1, 1, 0, 1, 1, 1, 1}, true, new int[]{0, 9, 141, 0}).intern(), "SPEECH END");
        final int after = RecognitionCallback.branchCounter + 113;
        RecognitionCallback.branchState = after % 128;
    }

    @Override
    public void onError(final int errorCode) {
        // Milliseconds since the recognizer stored listenStartTime; the value is used only in the
        // log line.
        final long time = System.currentTimeMillis() - this.recognizer.listenStartTime;
        Log.i(decodeString(new byte[]{0, 1, 1, 1, 0, 1, 1, 1, 1}, true, new int[]{0, 9, 141, 0}).intern(),
                "RECOGNITION ERROR " + errorCode + " Time Elapsed=" + time);
        // Removing both the timeout and ready tasks keeps either of them from running after the
        // session has already failed.
        this.recognizer.handler.removeCallbacks(this.recognizer.timeoutTask);
        this.recognizer.handler.removeCallbacks(this.recognizer.readyTask);
        // onResults unmutes stream 3 as well, so the error path and the result path both leave the
        // stream unmuted.
        this.recognizer.audioManager.setStreamMute(3, false);
        // Only the two listed modes notify the command handler; in any other mode the method goes
        // straight on to marking the recognizer idle.
        if (this.recognizer.recognitionMode == VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND) {
            final int next = RecognitionCallback.branchCounter + 33;
            RecognitionCallback.branchState = next % 128;
            this.recognizer.commandHandler.onCommandError(errorCode);
        }
        else if (this.recognizer.recognitionMode == VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_TEXT) {
            final int next = RecognitionCallback.branchCounter + 79;
            RecognitionCallback.branchState = next % 128;
            // In text mode a failure is reported as a text result carrying -1 and an empty string
            // instead of through onCommandError.
            this.recognizer.commandHandler.onTextResult(-1, "");
            final int after = RecognitionCallback.branchCounter + 27;
            RecognitionCallback.branchState = after % 128;
        }
        // Set after any error, whichever mode branch ran.
        this.recognizer.idle = true;
    }

    @Override
    public void onEvent(final int eventType, final Bundle bundle) {
        Log.i(decodeString(new byte[]{0, 1, 1, 1, 0, 1, 1, 1, 1}, true, new int[]{0, 9, 141, 0}).intern(), "Event Type=" + eventType);
        final int next = RecognitionCallback.branchCounter + 73;
        RecognitionCallback.branchState = next % 128;
    }

    @Override
    public void onPartialResults(final Bundle bundle) {
        final int next = RecognitionCallback.branchState + 105;
        RecognitionCallback.branchCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        try {
            ((RecognitionCallback) null).superHashCode();
        }catch(final Throwable t) {
            throw t;
        }
    }

    @Override
    public void onReadyForSpeech(final Bundle bundle) {
        final long time = System.currentTimeMillis() - this.recognizer.listenStartTime;
        Log.i(decodeString(new byte[]{0, 1, 1, 1, 0, 1, 1, 1, 1}, true, new int[]{0, 9, 141, 0}).intern(), "READY FOR SPEECH  Time Elapsed=" + time);
        // The handler is told before readyTask is posted.
        this.recognizer.commandHandler.onReadyForSpeech();
        // readyTask is posted only when feedback is enabled; onError removes it again if
        // recognition fails first.
        if (this.recognizer.feedbackEnabled) {
            this.recognizer.handler.post(this.recognizer.readyTask);
        }
        // When pendingResult is already true the method leaves without touching it; otherwise it
        // is set to true at the end.
        if (this.recognizer.pendingResult) {
            final int next = RecognitionCallback.branchState + 87;
            RecognitionCallback.branchCounter = next % 128;
            if (next % 2 == 0) {
                return;
            }
            try{
                int crash = 45/0;
                return;
            }catch(final Throwable t) {
                throw t;
            }
        }
        this.recognizer.pendingResult = true;
    }

    @Override
    public void onResults(final Bundle bundle) {
        try {
            // Blocks the thread delivering this callback for 500 ms before the results are read.
            SystemClock.sleep(500L);
        }
        catch (Exception ex) {
            throw ex;
        }
        try {
            this.recognizer.audioManager.setStreamMute(3, false);
            String s = new String();
            // Only the first hypothesis in the results_recognition list is used; a missing key or
            // an empty list makes this line throw, and the catch rethrows it.
            s = bundle.getStringArrayList("results_recognition").get(0);
            // The recognized text goes back to the owning recognizer for handling.
            this.recognizer.handleRecognizedText(s);
        }
        catch (Exception ex) {
            throw ex;
        }
        final int next = RecognitionCallback.branchState + 57;
        RecognitionCallback.branchCounter = next % 128;
    }

    @Override
    public void onRmsChanged(final float n) {
        final int next = RecognitionCallback.branchState + 39;
        RecognitionCallback.branchCounter = next % 128;
        if (next % 2 != 0) {
            try {
                int crash = 0 / 0;
                return;
            }
            catch (Throwable t) {
                throw t;
            }
        }
    }

    // Decodes a string stored in encodedChars.
    private static String decodeString(final byte[] bits, final boolean reverse, final int[] params) {
        String result;
        // The lock guards ByteDecodeScratch.index, a shared static index that every loop below
        // reuses.
        synchronized (ByteDecodeScratch.lock) {
            // params holds offset, length, shift and rotation in that order; the slice is copied
            // out, so this method leaves encodedChars itself unchanged.
            final int offset = params[0];
            final int length = params[1];
            final int shift = params[2];
            final int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(RecognitionCallback.encodedChars, offset, chars, 0, length);
            // Each output char is twice the input char plus its bit, minus the previous output
            // char, so the chars must be decoded in order; for example input 5 with bit 1 after a
            // previous output of 3 gives 10 + 1 - 3 = 8. bits needs at least length entries.
            if (bits != null) {
                final char[] decoded = new char[length];
                ByteDecodeScratch.index = 0;
                char previous = '\0';
                while (ByteDecodeScratch.index < length) {
                    if (bits[ByteDecodeScratch.index] == 1) {
                        decoded[ByteDecodeScratch.index] = (char)((chars[ByteDecodeScratch.index] << 1) + 1 - previous);
                    } else {
                        decoded[ByteDecodeScratch.index] = (char)((chars[ByteDecodeScratch.index] << 1) - previous);
                    }
                    previous = decoded[ByteDecodeScratch.index];
                    ByteDecodeScratch.index++;
                }
                chars = decoded;
            }
            // Rotates left by rotation places: with length 5 and rotation 2, split is 3, so
            // copy[0..1] lands in chars[3..4] and copy[2..4] in chars[0..2]. rotation must not
            // exceed length.
            if (rotation > 0) {
                final char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                final int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            // Reversal runs after rotation, so swapping these two steps would give a different
            // string.
            if (reverse) {
                final char[] reversed = new char[length];
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    reversed[ByteDecodeScratch.index] = chars[length - ByteDecodeScratch.index - 1];
                    ByteDecodeScratch.index++;
                }
                chars = reversed;
            }
            // The shift is subtracted from every char as the last step, after bit decoding,
            // rotation and reversal.
            if (shift > 0) {
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    chars[ByteDecodeScratch.index] = (char)(chars[ByteDecodeScratch.index] - params[2]);
                    ByteDecodeScratch.index++;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * decodeString slices this table using the offset and length in params; every call in this
     * class passes offset 0 and length 9, which covers the whole array.
     */
    private static char[] encodedChars = {'i', '\u00d6', '\u00db', '\u00d8', '\u00d9', '\u00d9', '\u00d7', '\u00d7', '\u00d7'};
}
