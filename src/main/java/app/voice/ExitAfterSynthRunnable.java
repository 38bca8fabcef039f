/*
 * Ends the activity held by the callbacks: it returns RESULT_OK (-1) with the active profile's
 * exit message under EXIT_MESSAGE, detaches its speech object, then calls finish.
 */
package app.voice;

import android.content.Intent;

class ExitAfterSynthRunnable implements Runnable {
    final ExitCallbacks callbacks;

    ExitAfterSynthRunnable(ExitCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.exitMessage);
        this.callbacks.activity.setResult(-1, returnIntent);
        this.callbacks.activity.tts.attach(null, null);
        this.callbacks.activity.finish();
    }
}
