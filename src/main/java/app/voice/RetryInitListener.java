/*
 * Handles engine init for the retry path. It picks a local voice that matches the device locale,
 * applies it, and checks the features of the voice the engine then reports. If any feature
 * mentions notInstalled, it counts a retry on the manager. It then either gives up through
 * onInitFailed or schedules a RetryInitRunnable, which recreates the engine with this same
 * listener so that onInit runs again. Otherwise it stores the voice's locale and, when that is
 * non-null, attaches the progress listener and speech rate and signals onTtsReady.
 */
package app.voice;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.ViewConfiguration;

import java.util.Locale;
import java.util.Set;

class RetryInitListener implements TextToSpeech.OnInitListener {
   private static long decodeKey = 8148800411753598207L;
   final TtsManager manager;

   RetryInitListener(TtsManager manager) {
      this.manager = manager;
   }

   @Override
   public void onInit(int status) {
      // The status is only logged; unlike the fallback listener, a failed status still goes
      // through voice selection.
      String TAG = decodeString(new char[]{}, 47293 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern();
      Log.d(TAG, "Google TTS Init status="+status+" Create retries="+manager.initRetries);
      Log.i(TAG, "Language status="+manager.tts.isLanguageAvailable(manager.deviceLocale) + " Device Locale="+manager.deviceLocale.toString());

      // voice defaults to the engine's current voice and is replaced only by a qualifying voice
      // from the loop.
      Voice voice = manager.tts.getVoice(), v;
      Locale voiceLocale;
      boolean voiceFound = false;
      // prima prova a trovare voce del Locale
      for(Voice vc: (Set<Voice>) manager.tts.getVoices()){
         voiceLocale = vc.getLocale();
         // Locales are compared by their string form, so 'it_IT' matches only 'it_IT', not 'it'.
         if(voiceLocale.toString().equals(manager.deviceLocale.toString())){
            Log.d(TAG, "Voice="+vc.toString());
            // Voices that need a network connection are skipped, and voiceFound keeps the first
            // qualifying voice.
            if(!vc.isNetworkConnectionRequired() && !voiceFound)
               if(vc.getName().equals("")){
                  Log.w(TAG, "VOICE FOUND");
                  voice = vc;
                  voiceFound = true;
               }
         }
      }

      Locale locale = voice.getLocale();
      Log.d(TAG, "Current Locale=" + locale);
      Log.d(TAG, "Voice name="+voice.getName());
      manager.tts.setVoice(voice);
      v = manager.tts.getVoice();
      // Features are read from the voice the engine reports after setVoice, so the check applies
      // to the voice it actually holds.
      Set<String> features = v.getFeatures();
      String[] stringArrayFromSet = features.toArray(new String[features.size()]);
      for (int i = 0; i < stringArrayFromSet.length; i++) {
         Log.i(TAG, "Feature "+stringArrayFromSet[i]);
         if(stringArrayFromSet[i].contains("notInstalled")){
            // initRetries is pre-incremented. From 0 the values go 1 and 2, which retry, then 3,
            // which fails, so at most two recreations happen.
            if((++manager.initRetries)>=3)
               manager.callback.onInitFailed();
            else {
               String engine = manager.tts.getDefaultEngine();
               // new Handler() binds to the calling thread's Looper; the engine is recreated 5000
               // ms later with the current default engine name.
               Handler handler = new Handler();
               handler.postDelayed(new RetryInitRunnable(this, engine), 5000);
            }
            // Returning here leaves manager.locale unchanged and skips onTtsReady until a later
            // onInit gets through.
            return;
         }
      }
      manager.locale = locale;
      if(locale == null)
         Log.e(TAG, "No Local found");
      else{
         String name = locale.getDisplayName();
         Log.d(TAG, "Current Voice Name "+name +
               " Language " + locale.getDisplayLanguage() +
               " Country " + locale.getDisplayCountry() +
               " Variant " + locale.getVariant());
         // Same display-name shortening as the fallback listener, used only for the log line.
         if(name.contains("Stati Uniti"))
            name = "americano";
         else
         if(name.contains("Regno Unito"))
            name ="inglese";
         else{
            int pos = name.indexOf("(");
            if(pos>=0)
               name = name.substring(0, pos - 1);
         }

         Log.i(TAG, "Voice Name "+ name + " current speed="+ manager.speechRate);
         manager.tts.setOnUtteranceProgressListener(manager.progressListener);
         manager.tts.setSpeechRate(manager.speechRate);
         manager.callback.onTtsReady();
      }
   }

   // decodifica le stringhe cifrate
   private static String decodeString(char[] data, int seed) {
      String result;
      // SeededDecoder's seed and index are static, so the lock serialises callers. Each char is
      // XORed with index * seed and the key, then cut to 16 bits.
      synchronized (SeededDecoder.lock) {
         SeededDecoder.seed = seed;
         char[] chars = new char[data.length];
         SeededDecoder.index = 0;
         while (SeededDecoder.index < data.length) {
            chars[SeededDecoder.index] = (char) (int) (data[SeededDecoder.index] ^ SeededDecoder.index * SeededDecoder.seed ^ decodeKey);
            SeededDecoder.index++;
         }
         result = new String(chars);
      }
      return result;
   }
}
