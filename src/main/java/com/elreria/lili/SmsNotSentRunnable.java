/*
 * Posted one second later by onActivityResult when smsInbox.send returns false for a 501 result;
 * it sets no flags itself.
 */
package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Runnable that speaks the active profile's SMS status message when run.
 */
class SmsNotSentRunnable implements Runnable {
   final MainWindow mainWindow;

   SmsNotSentRunnable(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void run() {
      this.mainWindow.tts.speak(LocaleSelector.activeProfile.smsStatusMessage);
   }
}
