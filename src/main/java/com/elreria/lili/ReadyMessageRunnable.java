/*
 * Posted by Speech.onTtsReady after awaitingInput is set, so when this message finishes,
 * onSpeechDone starts listening.
 */
package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Runnable that speaks the active profile's ready message when run.
 */
class ReadyMessageRunnable implements Runnable {
   final MainWindow mainWindow;

   ReadyMessageRunnable(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void run() {
      this.mainWindow.tts.speak(LocaleSelector.activeProfile.readyMessage);
   }
}
