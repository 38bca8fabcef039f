/*
 * Static key, seed, counter and position values plus a lock object, held once per process and open
 * to any class in the package.
 */
package app.voice;

public class CipherKeyHolder
{
    public static int cipherKeyA;
    public static char cipherSeedA;
    public static int cipherKeyB;
    public static char cipherSeedC;
    public static int cipherCounter = 0;
    public static final Object cipherLock = new Object();

    public static int cipherSeedB;
    public static int cipherPosition = 0;

}
