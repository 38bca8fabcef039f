/*
 * Tells the manager's callback that speech finished, swallowing any exception, including one from
 * a null callback.
 */
package app.voice;

class StopRunnable implements Runnable {
   final ProgressListener listener;

   StopRunnable(ProgressListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      try{
         listener.manager.callback.onSpeechDone();
      }catch (Exception e){
      }
   }
}
