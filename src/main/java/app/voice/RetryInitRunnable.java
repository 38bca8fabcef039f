/*
 * Recreates the engine for a retry. The old instance is shut down first, and the new one uses the
 * given engine with retryInitListener, so init returns to RetryInitListener.onInit.
 */
package app.voice;

import android.speech.tts.TextToSpeech;

class RetryInitRunnable implements Runnable {
   final RetryInitListener listener;
   final String engineName;

   RetryInitRunnable(RetryInitListener listener, String engineName) {
      this.listener = listener;
      this.engineName = engineName;
   }

   @Override
   public void run() {
      listener.manager.tts.shutdown();
      listener.manager.tts = new TextToSpeech(listener.manager.context, listener.manager.retryInitListener, engineName);
   }
}
