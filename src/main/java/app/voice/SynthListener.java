/*
 * Reacts to text-to-speech progress for a VoiceActivity. When speech ends, it returns the
 * microphone view to its idle look and refreshes the activity; during speech, it logs the word
 * currently being spoken. Word ranges index into the activity's currentText. A private
 * decodeString builds log tags under CharPermutation's shared lock, like the one in LayoutConfig.
 */
package app.voice;

import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

class SynthListener extends SynthCallback {
    final VoiceActivity activity;
    private static long decodeKey = 6829863425858209497L;
    private static int seqIndex = 1;
    private static int tempSeq;

    SynthListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpeechDone() {
        Log.i(decodeString(new char[]{}, KeyEvent.keyCodeFromString("") + 1).intern(), "End of Synth");
        // When isSpeaking is false, nothing happens, and the mic view and activity state are left
        // as they are.
        if (this.activity.isSpeaking) {
            int i = seqIndex + 63;
            tempSeq = i % 128;
            boolean showImage;
            if (i % 2 != 0) {
                this.activity.isSpeaking = true;
                showImage = LayoutConfig.screenTier != 0;
            } else {
                this.activity.isSpeaking = false;
                showImage = LayoutConfig.screenTier != 1;
            }
            // The idle look is an image resource when showImage holds and an idle background
            // colour otherwise. In the branch that clears isSpeaking, screenTier 1 gets the colour
            // and any other tier gets the image.
            if (showImage) {
                ((ImageView) this.activity.micView).setImageResource(R.drawable.editor_mic_idle);
            } else {
                this.activity.micView.setBackgroundColor(this.activity.getResources().getColor(R.color.editor_idle_background, null));
                i = tempSeq + 77;
                seqIndex = i % 128;
            }
            this.activity.refreshState();
        }
    }

    @Override
    public void onSpeechRange(int start, int end) {
        int i = tempSeq + 41;
        seqIndex = i % 128;
        boolean hasText;
        if (i % 2 != 0) {
            hasText = this.activity.currentText != null;
        } else {
            String text = this.activity.currentText;
            int fault = 42 / 0;
            hasText = text != null;
        }
        if (hasText) {
            try {
                // start and end are character offsets into currentText. A range outside the text,
                // for example end past its length, throws and is swallowed, so logging never
                // breaks the callback.
                String word = this.activity.currentText.substring(start, end);
                Log.i(decodeString(new char[]{}, 1 - (ViewConfiguration.getScrollBarSize() >> 8)).intern(), "Current word=" + word);
            } catch (Exception ex) {
            }
        }
        int i2 = tempSeq + 3;
        seqIndex = i2 % 128;
        if (i2 % 2 == 0) {
            int fault = 27 / 0;
        }
    }

    // Decodes an obfuscated string with the class key.
    private static String decodeString(char[] encoded, int keyOffset) {
        if (encoded.length == 0) return "";
        String result;
        // The static loop indexes on CharPermutation are shared with other decoders, which is why
        // they use a common lock.
        synchronized (CharPermutation.lock) {
            char[] permuted = CharPermutation.permuteChars(decodeKey, encoded, keyOffset);
            CharPermutation.permutationB = 4;
            while (CharPermutation.permutationB < permuted.length) {
                CharPermutation.permutationA = CharPermutation.permutationB - 4;
                permuted[CharPermutation.permutationB] = (char) (((char) (permuted[CharPermutation.permutationB] ^ permuted[CharPermutation.permutationB % 4])) ^ (CharPermutation.permutationA * decodeKey));
                CharPermutation.permutationB++;
            }
            result = new String(permuted, 4, permuted.length - 4);
        }
        return result;
    }
}
