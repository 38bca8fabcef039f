/*
 * Runs one second after handleItems sets waitingForSpeech, so when this message finishes,
 * onSpeechDone clears that flag and restarts listening.
 */
package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Delayed status announcement posted by handleItems when speakText returns false.
 */
class SmsStatusRunnable implements Runnable {
   final SmsResultListener listener;

   SmsStatusRunnable(SmsResultListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      this.listener.mainWindow.tts.speak(LocaleSelector.activeProfile.smsStatusMessage);
   }
}
