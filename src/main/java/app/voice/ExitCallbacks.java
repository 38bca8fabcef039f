package app.voice;

class ExitCallbacks extends CommandListener {
    final VoiceActivity activity;

    ExitCallbacks(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommand(int command, String parameter) {
        activity.handler.post(new ExitAfterSynthRunnable(this));
    }

    @Override
    public void onCommandError(int errorCode) {
        if (activity.callEnded) {
            activity.handler.post(new ExitAfterCallRunnable(this));
        } else {
            activity.handler.postDelayed(new ShowResultRunnable(this), 1500);
        }
    }
}
