/*
 * Passes a start/end range to the manager's callback through onSpeechRange and discards any
 * exception, including the one thrown when the callback is null.
 */
package app.voice;

class SpeakRunnable implements Runnable {
   final ProgressListener listener;
   final int start;
   final int end;

   SpeakRunnable(ProgressListener listener, int start, int end) {
      this.listener = listener;
      this.start = start;
      this.end = end;
   }

   @Override
   public void run() {
      try {
         listener.manager.callback.onSpeechRange(start, end);
      }catch (Exception e){
         ;
      }
   }
}
