/*
 * Completes text-to-speech setup once the engine reports its init status. A failure goes straight
 * to the manager's callback. On success the listener logs the engine's features for the Italian
 * locale, requests the device locale and reads back the locale of the active voice. That locale is
 * stored on the shared TtsManager, and only a non-null one leads to attaching the progress
 * listener and speech rate and calling onTtsReady. The manager's tts and callback fields are used
 * directly, so both must be set before the engine calls onInit.
 */
package app.voice;

import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.ExpandableListView;

import java.util.Locale;
import java.util.Set;

class FallbackInitListener implements TextToSpeech.OnInitListener {
   final TtsManager manager;

   FallbackInitListener(TtsManager manager) {
      this.manager = manager;
   }

   @Override
   public void onInit(int status) {
      // Any status other than SUCCESS stops here, so none of the engine calls below run on a
      // failed engine.
      if(status != TextToSpeech.SUCCESS) {
         manager.callback.onInitFailed();
         return;
      }
      // The log tag is rebuilt from the character table on every call, and intern() returns the
      // pooled copy of that string.
      String TAG = decodeChars(null, new byte[]{}, null,126 - ExpandableListView.getPackedPositionChild(0L)).intern();
      Set<String> features = manager.tts.getFeatures(Locale.ITALIAN);
      String[] stringArrayFromSet = features.toArray(new String[features.size()]);

      for (int i = 0; i < stringArrayFromSet.length; i++) {
         Log.i(TAG, "Feature "+stringArrayFromSet[i]);
      }

      // The language is requested before the voice is read, so the locale logged and stored below
      // reflects this request.
      manager.tts.setLanguage(manager.deviceLocale);
      Locale locale = manager.tts.getVoice().getLocale();
      Log.d(TAG, "Current Locale=" + locale);
      // Stored even when null, so a stale locale is not kept; a null locale ends here without
      // onTtsReady.
      manager.locale = locale;
      if(locale == null)
         Log.e(TAG, "No Local found");
      else{
         String name = locale.getDisplayName();
         Log.d(TAG, "Current Voice Name " + name +
               " Language " + locale.getDisplayLanguage() +
               " Country " + locale.getDisplayCountry() +
               " Variant " + locale.getVariant());
         // The shortened name is only logged. Example: 'italiano (Italia)' has '(' at index 9, so
         // substring(0, 8) gives 'italiano', which also drops the space before the parenthesis.
         if (name.contains("Stati Uniti"))
            name = "americano";
         else
         if (name.contains("Regno Unito"))
            name = "inglese";
         else{
            int pos = name.indexOf("(");
            if (pos >= 0)
               name = name.substring(0, pos - 1);
         }
         Log.i(TAG, "Voice Name " + name);
         // The listener and rate are applied before onTtsReady, so speech started from the
         // callback already has both.
         manager.tts.setOnUtteranceProgressListener(manager.progressListener);
         manager.tts.setSpeechRate(manager.speechRate);
         manager.callback.onTtsReady();
      }
   }


   /**
    * Character table indexed by decodeChars; flagA and flagB choose which input array is read, and
    * guardB is subtracted from every looked-up char.
    */
   private static char[] table = {};
   private static boolean flagA = true;
   private static boolean flagB = true;

   private static int guardB = 71;

   // decodifica le stringhe cifrate tramite la tabella
   private static String decodeChars(char[] word, byte[] first, int[] second, int delta) {
      // The loop counters live in SharedState statics, so the lock stops concurrent calls from
      // overwriting each other's position.
      synchronized (SharedState.lock) {
         char[] temp = table;
         int index = guardB;
         if (flagA) {
            char[] result = new char[SharedState.sharedMode = first.length];
            SharedState.sharedCount = 0;
            while (SharedState.sharedCount < SharedState.sharedMode) {
               // flagA starts true and nothing in this class clears it, so this byte-array branch
               // is taken. Input is read back to front: result[0] comes from first[length - 1].
               // Each char is table[value + delta] minus guardB.
               result[SharedState.sharedCount] =
                     (char) (temp[first[(SharedState.sharedMode - 1) - SharedState.sharedCount] + delta] - index);
               SharedState.sharedCount++;
            }
            return new String(result);
         }
         if (flagB) {
            char[] result = new char[SharedState.sharedMode = word.length];
            SharedState.sharedCount = 0;
            while (SharedState.sharedCount < SharedState.sharedMode) {
               result[SharedState.sharedCount] =
                     (char) (temp[word[(SharedState.sharedMode - 1) - SharedState.sharedCount] - delta] - index);
               SharedState.sharedCount++;
            }
            return new String(result);
         }
         char[] result = new char[SharedState.sharedMode = second.length];
         SharedState.sharedCount = 0;
         while (SharedState.sharedCount < SharedState.sharedMode) {
            result[SharedState.sharedCount] =
                  (char) (temp[second[(SharedState.sharedMode - 1) - SharedState.sharedCount] - delta] - index);
            SharedState.sharedCount++;
         }
         return new String(result);
      }
   }
}
