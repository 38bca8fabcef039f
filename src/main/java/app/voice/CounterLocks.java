/*
 * Groups a lock object with three public static counters, each starting at zero.
 */
package app.voice;

public class CounterLocks {
    public static int ticks = 0;
    // Lock used for synchronization
    public static final Object lock = new Object();
    public static int pending = 0;
    public static int index = 0;
}
