/*
 * Holds a public lock object and two static integers, both starting at zero.
 */
package app.voice;

public class SharedState {
    public static final Object lock = new Object();
    public static int sharedCount;
    public static int sharedMode;

    public SharedState() {
    }
}
