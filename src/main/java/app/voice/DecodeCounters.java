/*
 * Shared lock and loop counter that DummySmsActivity.decodeString holds and resets while decoding.
 */
package app.voice;

public class DecodeCounters {

    public static final Object lock = new Object();
    public static int counter = 0;
}
