package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Delayed status announcement posted by handleItems when speakText returns false.
 */
class MainWindow$3$4 implements Runnable {
   final MainWindow$3 listener;

   MainWindow$3$4(MainWindow$3 listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      this.listener.mainWindow.tts.speak(LocaleSelector.activeProfile.smsStatusMessage);
   }
}
