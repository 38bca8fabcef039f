package com.elreria.lili;

/**
 * Runnable wrapping openUserGuide(true) so the call can be posted to run later.
 */
class MainWindow$5 implements Runnable {
   final MainWindow mainWindow;

   MainWindow$5(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void run() {
      this.mainWindow.openUserGuide(true);
   }
}
