/*
 * Speech.onTtsReady posts this to the main looper right after the ready message, only when the
 * FIRST_START preference was still unset.
 */
package com.elreria.lili;

/**
 * Runnable wrapping openUserGuide(true) so the call can be posted to run later.
 */
class FirstStartGuideRunnable implements Runnable {
   final MainWindow mainWindow;

   FirstStartGuideRunnable(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void run() {
      this.mainWindow.openUserGuide(true);
   }
}
