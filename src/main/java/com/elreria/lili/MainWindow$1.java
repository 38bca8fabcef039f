package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Runnable that speaks the active profile's ready message when run.
 */
class MainWindow$1 implements Runnable {
   final MainWindow mainWindow;

   MainWindow$1(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void run() {
      this.mainWindow.tts.speak(LocaleSelector.activeProfile.readyMessage);
   }
}
