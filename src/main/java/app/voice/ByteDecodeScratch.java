/*
 * Holds a static lock object and an index counter, both public.
 */
package app.voice;

public class ByteDecodeScratch {
    public static final Object lock = new Object();
    public static int index = 0;
}
