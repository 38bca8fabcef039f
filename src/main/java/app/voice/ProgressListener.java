package app.voice;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;

class ProgressListener extends UtteranceProgressListener {
   final TtsManager manager;

   ProgressListener(TtsManager manager) {
      this.manager = manager;
   }

   @Override
   public void onStart(String utteranceId) {
   }

   @Override
   public void onDone(String utteranceId) {
      finished();
   }

   @Override
   public void onError(String utteranceId) {
      finished();
   }

   @Override
   public void onRangeStart(String utteranceId, int start, int end, int frame) {
      new Handler(Looper.getMainLooper()).post(new SpeakRunnable(this, start, end));
   }

   private void finished() {
      manager.speaking = false;
      if(manager.waitingForSpeech) {
         manager.speechLatch.countDown();
      }
      new Handler(Looper.getMainLooper()).post(new StopRunnable(this));
   }
}
