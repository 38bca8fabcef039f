/*
 * Shared lock, table index and character state that PhoneCallReceiver.decodeString changes while
 * rebuilding a string.
 */
package app.voice;

public class DecodeState {
    public static final Object decodeLock = new Object();

    public static int byteIndex;
    public static char currentChar = 0;
    public static char previousChar = 0;
    public static int charCounter = 0;
}
