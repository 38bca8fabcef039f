package app.voice;

public class SynthCallback {

    public void onTtsReady() {
    }

    public void onInitFailed() {
    }

    public void onSpeechDone() {
    }

    public void onSpeechRange(int start, int end) {
    }
}
