/*
 * Speech-synthesis callbacks for NewContactActivity. When an utterance ends while the activity's
 * recognizing flag is set, it clears the flag, turns the indicator amber and restarts recognition,
 * so listening follows each spoken prompt. Range callbacks log the word of the prompt currently
 * being spoken.
 */
package app.voice;

import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;

class WordHighlightListener extends SynthCallback {
    /**
     * Mixed into every char by decodeChars, narrowed to its low 16 bits.
     */
    private static long decodeKey = -4198037558676732215L;
    final NewContactActivity outer;

    WordHighlightListener(NewContactActivity parent){
      outer = parent;
    }

    @Override
    public void onSpeechDone() {
      char[] args=new char[0];
      float scrollFriction = ViewConfiguration.getScrollFriction();
      Log.i(decodeChars(args, 40520 - (scrollFriction > 0F ? 1 : (scrollFriction == 0F ? 0 : -1))).intern(), "End of Synth");
      // The flag is cleared before restarting, so a further done callback for the same prompt does
      // not start listening a second time.
      if (outer.recognizing) {
        outer.recognizing = false;
        if (LayoutConfig.screenTier == 1) outer.statusView.setBackgroundColor(outer.getResources().getColor(R.color.golden_amber,null));
        else ((ImageView) outer.statusView).setImageResource(R.drawable.dot_amber_drawable);

        outer.restartRecognition();
      }
    }

    // logs the word currently spoken
    @Override
    public void onSpeechRange(final int startPosition, final int endPosition) {
      char[] args=new char[0];
      if (outer.currentText == null) {
        return;
      }
      try {
        // Positions outside currentText make substring throw; the exception ends the callback
        // without logging.
        String currentWord = outer.currentText.substring(startPosition, endPosition);
        Log.i(decodeChars(args, ExpandableListView.getPackedPositionGroup(0L) + 40519).intern(), "Current word=" + currentWord);
      } catch (Exception e) {
        return;
      }
    }
    /**
     * XORs each char with its index times key and with decodeKey, keeping the low 16 bits; it
     * holds SeededDecoder.lock because the seed and index are shared static fields.
     */
    private static String decodeChars(final char[] source, final int key) {
        String result;
        synchronized (SeededDecoder.lock) {
            SeededDecoder.seed = key;
            char[] decoded = new char[source.length];
            for (SeededDecoder.index = 0; SeededDecoder.index < source.length; SeededDecoder.index++) {
                decoded[SeededDecoder.index] = (char) (
                    source[SeededDecoder.index]
                    ^ (SeededDecoder.index * SeededDecoder.seed)
                    ^ decodeKey
                );
            }
            result = new String(decoded);
        }
        return result;
    }

  }
