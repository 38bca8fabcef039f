package app.voice;

public class SequenceLock {
    // Lock used for synchronization
    public static final Object lock = new Object();
    public static int sequence = 0;
}
