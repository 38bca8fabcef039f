package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Delayed re-prompt posted by onRecognitionError; speaks the repeat prompt through MainWindow.
 */
class MainWindow$2$1 implements Runnable {
   final MainWindow$2 listener;

   MainWindow$2$1(MainWindow$2 listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      MainWindow.reprompt(this.listener.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
   }
}
