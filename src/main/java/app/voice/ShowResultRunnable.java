/*
 * Shows the active locale profile's result text through showResult on the activity held by the
 * callbacks.
 */
package app.voice;

class ShowResultRunnable implements Runnable {
    final ExitCallbacks callbacks;

    ShowResultRunnable(ExitCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        this.callbacks.activity.showResult(LocaleSelector.activeProfile.resultText);
    }
}
