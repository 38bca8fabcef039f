/*
 * Goes through MainWindow.reprompt, which sets repeating and awaitingInput, so listening restarts
 * after the prompt without resetting retryCount.
 */
package com.elreria.lili;

import app.voice.LocaleSelector;

/**
 * Delayed re-prompt posted by onRecognitionError; speaks the repeat prompt through MainWindow.
 */
class RepeatPromptRunnable implements Runnable {
   final CommandDispatcher listener;

   RepeatPromptRunnable(CommandDispatcher listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      MainWindow.reprompt(this.listener.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
   }
}
