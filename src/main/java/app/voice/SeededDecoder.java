package app.voice;

public class SeededDecoder {
    public static final Object lock = new Object();
    public static int index;
    public static int seed;
}
