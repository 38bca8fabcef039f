package app.voice;

import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ImageView;

class WordHighlightListener extends SynthCallback {
    private static long decodeKey = -4198037558676732215L;
    final NewContactActivity outer;

    WordHighlightListener(NewContactActivity parent){
      outer = parent;
    }

    @Override
    public void onSynthesisEnd() {
      char[] args=new char[0];
      float scrollFriction = ViewConfiguration.getScrollFriction();
      Log.i(decodeChars(args, 40520 - (scrollFriction > 0F ? 1 : (scrollFriction == 0F ? 0 : -1))).intern(), "End of Synth");
      if (outer.recognizing) {
        outer.recognizing = false;
        if (LayoutConfig.screenTier == 1) outer.statusView.setBackgroundColor(outer.getResources().getColor(R.color.golden_amber,null));
        else ((ImageView) outer.statusView).setImageResource(R.drawable.dot_amber_drawable);

        outer.restartRecognition();
      }
    }

    // logs the word currently spoken
    @Override
    public void onWordRange(final int startPosition, final int endPosition) {
      char[] args=new char[0];
      if (outer.currentText == null) {
        return;
      }
      try {
        String currentWord = outer.currentText.substring(startPosition, endPosition);
        Log.i(decodeChars(args, ExpandableListView.getPackedPositionGroup(0L) + 40519).intern(), "Current word=" + currentWord);
      } catch (Exception e) {
        return;
      }
    }
    private static String decodeChars(final char[] source, final int key) {
        String result;
        synchronized (IndexDecodeState.wordLock) {
            IndexDecodeState.wordIndex = key;
            char[] decoded = new char[source.length];
            for (IndexDecodeState.wordCount = 0; IndexDecodeState.wordCount < source.length; IndexDecodeState.wordCount++) {
                decoded[IndexDecodeState.wordCount] = (char) (
                    source[IndexDecodeState.wordCount]
                    ^ (IndexDecodeState.wordCount * IndexDecodeState.wordIndex)
                    ^ decodeKey
                );
            }
            result = new String(decoded);
        }
        return result;
    }

  }
