package app.voice;

import android.speech.tts.TextToSpeech;

class DefaultInitListener implements TextToSpeech.OnInitListener {
   final TtsManager manager;

   DefaultInitListener(TtsManager manager) {
      this.manager = manager;
   }

   @Override
   public void onInit(int status) {
      if(status == TextToSpeech.SUCCESS) {
         manager.engines = manager.engine.getEngines();
         manager.tts = new TextToSpeech(manager.context, manager.retryInitListener, manager.engine.getDefaultEngine());
      } else {
         manager.callback.onInitFailed();
      }
   }
}
