package app.voice;

public class BlockDecoderState {
    public static final Object lock = new Object();
    public static int index;
    public static int left;
    public static int right;

    // Reverses the key array in place.
    public static void reverseKey(int[] key) {
        for (int i = 0; i < key.length / 2; i++) {
            int swap = key[i];
            key[i] = key[key.length - 1 - i];
            key[key.length - 1 - i] = swap;
        }
    }

    // The round function would need the S-box tables, which are not here.
    public static int roundFunction(int value) {
        return value;
    }
}
