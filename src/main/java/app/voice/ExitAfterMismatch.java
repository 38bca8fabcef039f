/*
 * Runnable posted 1500 ms after the retry limit for invalid numbers is reached; it sets an OK
 * result with the cancelled message, detaches speech callbacks and finishes the activity.
 */
package app.voice;

import android.app.Activity;
import android.content.Intent;

class ExitAfterMismatch implements Runnable {

  final ContactRecognitionListener listener;

  ExitAfterMismatch(ContactRecognitionListener contactRecognitionListener) {
    this.listener = contactRecognitionListener;
  }

  @Override
  public void run() {
    Intent intent = new Intent();
    intent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
    listener.outer.setResult(Activity.RESULT_OK, intent);
    listener.outer.tts.attach(null, null);
    listener.outer.finish();
  }
}
