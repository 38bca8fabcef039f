package app.voice;

public class CommandListener {

    public void onCommand(int command, String parameter) {
    }

    public void onTextResult(int code, String text) {
    }

    public void onCommandError(int errorCode) {
    }

    public void onNoCommand() {
    }

    public void onReadyForSpeech() {
    }
}
