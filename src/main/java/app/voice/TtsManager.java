/*
 * Holds the app's text-to-speech state and offers speak, blocking speakAndWait and stop. The
 * constructor derives three volume levels, selects the middle speed, starts an engine with the
 * default init listener and publishes itself as the static instance. The constructor stores that
 * engine in engine, not tts, and the speech methods do nothing until tts is assigned, as
 * RetryInitRunnable does. speakAndWait blocks on speechLatch, and stop releases it while
 * waitingForSpeech is set.
 */
package app.voice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class TtsManager {
   /**
    * Reassigned by every constructor call, so getInstance returns the most recently built manager,
    * or null before any exists.
    */
   private static TtsManager instance = null;
   private static long decodeKey = -3606113404413596730L;

   public Locale locale;
   public boolean enabled, speaking;
   List<TextToSpeech.EngineInfo> engines = null;
   SynthCallback callback = null;
   public Activity activity = null;
   AudioManager audioManager;
   TextToSpeech tts, engine;
   Locale deviceLocale;
   int utteranceCounter = 0;
   HashMap utteranceParams;
   String utteranceId;
   /**
    * stopPending marks a stop made while a callback is attached; waitingForSpeech is set only by
    * speakAndWait, before it blocks on speechLatch.
    */
   boolean stopPending, waitingForSpeech;
   CountDownLatch speechLatch;
   Context context;
   int maxVolume, volumeStep, initRetries;
   // velocità dal minore al maggiore (Text-To-Speech)
   float speechRate, speed[] = {
         0.6f,
         0.8f,
         1.0f,
         1.2f,
         1.4f,
         1.6f,
         1.8f,
         2.0f
   };
   // volume min, medio, max (passo = max/3)
   int[] volume = new int[3];
   /**
    * Shared with the init listeners, which attach it to tts before signalling readiness.
    */
   UtteranceProgressListener progressListener = new ProgressListener(this);
   private TextToSpeech.OnInitListener defaultInitListener = new DefaultInitListener(this);
   TextToSpeech.OnInitListener retryInitListener = new RetryInitListener(this);
   private TextToSpeech.OnInitListener fallbackInitListener = new FallbackInitListener(this);

   public TtsManager(Activity context, SynthCallback callback){
      this.context = context;
      this.activity = context;
      this.callback = callback;
      audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

      maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // Integer division: maxVolume 15 gives step 5 and levels {5, 10, 15}; maxVolume 16 gives
      // step 5 and levels {6, 11, 16}.
      volumeStep = maxVolume / 3 ;
      volume[2] = maxVolume;
      volume[1] = volume[2] - volumeStep;
      volume[0] = volume[1] - volumeStep;
      enabled = true;
      utteranceParams = new HashMap();
      initRetries = 0;
      // deviceLocale is set before the engine is created, because the init listeners read it in
      // onInit.
      deviceLocale = LocalizedDates.getDeviceLocale((Context) context);
      engine = new TextToSpeech(this.context, defaultInitListener);
      instance = this;
      // speed[2] is 1.0, the normal rate, third of the eight steps.
      speechRate = speed[2];
      speaking = false;
   }

   public static TtsManager getInstance(){
      return instance;
   }

   public String getLanguageCode(){
      try {
         // locale is set only by an init listener; while it is null this call throws and the catch
         // returns.
         if(locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY))
            return "";
         if(locale.equals(Locale.ENGLISH) || locale.equals(Locale.UK))
            return "";
         if(locale.equals(Locale.US) || locale.equals(Locale.US))
            return "";
         if(locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY))
            return "";
         if(locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE))
            return "";
         if(locale.getCountry().equals(""))
            return "";
         if(locale.getCountry().equals(""))
            return "";
         if(locale.getCountry().equals(""))
            return "";
         if(locale.getCountry().equals(""))
            return "";
         if(locale.getCountry().equals(""))
            return "";
         if(locale.getCountry().equals(""))
            return "";
         if(locale.getCountry().equals(""))
            return "";
      } catch (Exception e) {
         return "";
      }
      return "";
   }

   /**
    * Rebinds the callback and activity so a new screen can reuse the shared instance; the
    * runnables read callback when they run, so they reach the new one.
    */
   public void attach(SynthCallback callback, Activity activity){
      this.callback = callback;
      this.activity = activity;
   }


   public int speak(String text) {
      // A disabled manager returns 1; every other path, including a null tts, returns 0.
      if(!enabled)
         return 1;
      if(tts != null) {
         utteranceParams.clear();
         utteranceId = Integer.toString(utteranceCounter);
         utteranceCounter++;
         // Clearing waitingForSpeech keeps stop() away from a latch this call never waits on.
         waitingForSpeech = false;
         utteranceParams.put("utteranceId", utteranceId);
         // QUEUE_FLUSH drops anything already queued or playing before speaking this text.
         int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
         Log.i(decodeString(new char[]{}, ViewConfiguration.getMaximumDrawingCacheSize() >> 24).intern(), "speech result=" + result);
         stopPending = false;
         speaking = true;
      }
      return 0;
   }

   public int speakAndWait(String text) {
      if(!enabled)
         return 0;
      if(tts!=null) {
         utteranceParams.clear();
         utteranceId = Integer.toString(utteranceCounter);
         utteranceCounter++;
         waitingForSpeech = true;
         utteranceParams.put("utteranceId", utteranceId);
         tts.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams);
         stopPending = false;
         // Blocks the calling thread until speechLatch is counted down, which stop() does; on the
         // UI thread this freezes the screen until then.
         try {
            (speechLatch = new CountDownLatch(1)).await();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      return 0;
   }


   public void stop() {
      if(!enabled)
         return ;
      speaking = false;
      // stopPending is raised only when a callback is attached to hear about the stop.
      if(callback==null)
         stopPending = false;
      else
         stopPending = true;
      if(tts != null){
         tts.stop();
         // Releases a blocked speakAndWait and drops the latch, so a later stop does not count it
         // down again.
         if(waitingForSpeech) {
            speechLatch.countDown();
            speechLatch = null;
            waitingForSpeech = false;
         }
      }
   }

   // decodifica le stringhe cifrate
   private static String decodeString(char[] data, int seed) {
      // Empty input returns at once without taking the lock.
      if (data.length == 0) return "";
      String result;
      synchronized (CharPermutation.lock) {
         char[] chars = CharPermutation.permuteChars(decodeKey, data, seed);
         // The first four permuted chars act as a key: from index 4 on, each char is XORed with
         // chars[i % 4] and with (i - 4) times the key. The result skips those four, so six chars
         // yield two.
         CharPermutation.permutationB = 4;
         while (CharPermutation.permutationB < chars.length) {
            CharPermutation.permutationA = CharPermutation.permutationB - 4;
            chars[CharPermutation.permutationB] = (char) (int) (chars[CharPermutation.permutationB] ^ chars[CharPermutation.permutationB % 4] ^ CharPermutation.permutationA * decodeKey);
            CharPermutation.permutationB++;
         }
         result = new String(chars, 4, chars.length - 4);
      }
      return result;
   }

}
