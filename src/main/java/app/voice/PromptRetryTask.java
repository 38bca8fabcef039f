/*
 * Runnable posted 1500 ms after a single recognition error; it speaks the say-number prompt again,
 * and recognition restarts when that speech ends.
 */
package app.voice;

class PromptRetryTask implements Runnable {


  private final ContactRecognitionListener listener;

  PromptRetryTask(ContactRecognitionListener contactRecognitionListener) {
    this.listener = contactRecognitionListener;
  }

  @Override
  public void run() {
    listener.outer.restartWithPrompt(LocaleSelector.activeProfile.sayNumberPrompt);
  }
}
