/*
 * Chooses the locale profile used for spoken text and holds a string decoder that maps pairs of
 * characters through a key grid. The static initializer sets up the grid tables before the log tag
 * is built, so decryptString has its key data when first used. selectProfile logs the locale and
 * stores the result in the shared activeProfile field, which other classes such as BatteryMonitor
 * read, so it must run before they format messages. stateA and stateB are counters updated along
 * the way and do not affect which profile is chosen.
 */
package app.voice;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Locale;

public class LocaleSelector
{

    /**
     * Null until selectProfile runs; each call replaces it with a new profile object.
     */
    public static LocaleProfile activeProfile;

    private static int stateA;

    private static int stateB;


    private static char[] keyChars;

    /**
     * Grid width used by decryptString to split each character into a row (c / k) and a column (c
     * % k).
     */
    private static char keyDivisor;

    static final String logTag;

    static
    {
        stateB = 1;
        // initTables must run before decryptString is called for logTag, since it fills keyChars
        // and keyDivisor.
        initTables();
        int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 9;
        long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
        logTag = decryptString(length, (byte) ((timeout < 0L ? -1 : timeout == 0L ? 0 : 1) + 7), new char[]{}).intern();
        stateB = (stateA + 49) % 128;
    }

    public static void selectProfile(Locale locale)
    {
        String prefix = decryptString(23 - TextUtils.indexOf("", '0', 0, 0), (byte) (TextUtils.lastIndexOf("", '0', 0, 0) + 106), new char[]{}).intern();
        String localeName = locale.toString();
        Log.d(decryptString(9 - View.combineMeasuredStates(0, 0), (byte) (TextUtils.lastIndexOf("", '0') + 9), new char[]{}).intern(), prefix + localeName);

        // Only the Italian language with no country, or Locale.ITALY, gets LocaleProfileF; for
        // example it_CH is equal to neither and ends with a plain LocaleProfile.
        if (!locale.equals(Locale.ITALIAN))
        {
            stateA = (41 + stateB) % 128;
            if (!locale.equals(Locale.ITALY))
            {
                // Every branch inside this block ends with a plain LocaleProfile; the prefix and
                // country tests only change which counters are updated before returning.
                if (locale.equals(Locale.ENGLISH) || locale.equals(Locale.UK) || locale.equals(Locale.US))
                {
                    activeProfile = new LocaleProfile();
                    return;
                }
                if (locale.toString().startsWith(decryptString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 3, (byte) (ExpandableListView.getPackedPositionGroup(0L) + 116), new char[]{}).intern()))
                {
                    activeProfile = new LocaleProfile();
                    return;
                }
                if (locale.toString().startsWith(decryptString(3 - KeyEvent.getDeadChar(0, 0), (byte) (67 - (byte) KeyEvent.getModifierMetaStateMask()), new char[]{}).intern()))
                {
                    activeProfile = new LocaleProfile();
                    stateB = (stateA + 103) % 128;
                    return;
                }
                if (locale.toString().startsWith(decryptString((ViewConfiguration.getTouchSlop() >> 8) + 3, (byte) (TextUtils.indexOf("", "") + 64), new char[]{}).intern()))
                {
                    activeProfile = new LocaleProfile();
                    return;
                }
                if (!locale.getCountry().equals(decryptString(TextUtils.getOffsetBefore("", 0) + 2, (byte) (106 - (android.os.Process.myPid() >> 22)), new char[]{}).intern()))
                {
                    stateA = (stateB + 29) % 128;
                    boolean otherCountry;
                    if ((stateB + 29) % 2 != 0)
                    {
                        otherCountry = !locale.getCountry().equals(decryptString(3 >>> ViewConfiguration.getTouchSlop() * 124, (byte) (120 << Color.blue(1)), new char[]{}).intern());
                    } else
                    {
                        otherCountry = !locale.getCountry().equals(decryptString(2 - (ViewConfiguration.getTouchSlop() >> 8), (byte) (109 - Color.blue(0)), new char[]{}).intern());
                    }
                    if (otherCountry)
                    {
                        String country = locale.getCountry();
                        float length = PointF.length(0.0F, 0.0F);
                        if (country.equals(decryptString((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 2, (byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 108), new char[]{}).intern()))
                        {
                            activeProfile = new LocaleProfile();
                            return;
                        }
                        activeProfile = new LocaleProfile();
                        return;
                    }
                }
                activeProfile = new LocaleProfile();
                return;
            }
        }
        activeProfile = new LocaleProfileF();
        stateB = (stateA + 23) % 128;
    }


    /**
     * Returns at once when ch is empty; otherwise it works through ch under
     * CipherKeyHolder.cipherLock, because the loop index and intermediate values live in shared
     * static fields of CipherKeyHolder and concurrent calls would overwrite them.
     */
    private static String decryptString(int length, byte key, char[] ch)
    {
        if (ch.length == 0) return "";
        synchronized (CipherKeyHolder.cipherLock)
        {
            char[] keyChars = LocaleSelector.keyChars;
            char k = keyDivisor;

            int len = length;
            char[] dest = new char[length];


            // With an odd length the last character has no partner, so it is handled alone by
            // subtracting key, and the pair loop covers only the first length - 1 characters.
            if (length % 2 != 0)
            {
                len = length - 1;
                char c = ch[len];
                dest[len] = (char) (c - key);
            }


            if (len > 1)
            {
                for (CipherKeyHolder.cipherKeyA = 0;
                     CipherKeyHolder.cipherKeyA < len; CipherKeyHolder.cipherKeyA += 2
                )
                {
                    CipherKeyHolder.cipherSeedA = ch[CipherKeyHolder.cipherKeyA];
                    CipherKeyHolder.cipherSeedC = ch[
                            CipherKeyHolder.cipherKeyA + 1];

                    // Identical pairs skip the grid and are only shifted down by key.
                    if (CipherKeyHolder.cipherSeedA == CipherKeyHolder.cipherSeedC)
                    {
                        dest[CipherKeyHolder.cipherKeyA] = (char) (CipherKeyHolder.cipherSeedA - key);
                        dest[CipherKeyHolder.cipherKeyA + 1] = (char) (CipherKeyHolder.cipherSeedC - key);
                        continue;
                    }

                    // Each character becomes a grid cell: with k = 6, 8 is row 1, column 2 and 15
                    // is row 2, column 3.
                    CipherKeyHolder.cipherSeedB = CipherKeyHolder.cipherSeedA / k;
                    CipherKeyHolder.cipherPosition = CipherKeyHolder.cipherSeedA % k;
                    CipherKeyHolder.cipherCounter = CipherKeyHolder.cipherSeedC / k;
                    CipherKeyHolder.cipherKeyB = CipherKeyHolder.cipherSeedC % k;

                    int i1;
                    int i2;

                    // Same column: both rows step back one with wraparound, so row 0 becomes row k
                    // - 1; for 8 and 20 (rows 1 and 3, column 2) the indices become 2 and 14.
                    if (CipherKeyHolder.cipherPosition == CipherKeyHolder.cipherKeyB)
                    {
                        CipherKeyHolder.cipherSeedB = (CipherKeyHolder.cipherSeedB + k - 1) % k;

                        CipherKeyHolder.cipherCounter = (CipherKeyHolder.cipherCounter + k - 1) % k;

                        i1 = CipherKeyHolder.cipherSeedB * k + CipherKeyHolder.cipherPosition;

                        i2 = CipherKeyHolder.cipherCounter * k + CipherKeyHolder.cipherKeyB;
                        dest[CipherKeyHolder.cipherKeyA] = keyChars[i1];
                        dest[CipherKeyHolder.cipherKeyA + 1] = keyChars[i2]; continue;
                    }
                    // Same row: both columns step back one with the same wraparound.
                    if (CipherKeyHolder.cipherSeedB == CipherKeyHolder.cipherCounter)
                    {
                        CipherKeyHolder.cipherPosition = (CipherKeyHolder.cipherPosition + k - 1) % k;

                        CipherKeyHolder.cipherKeyB = (CipherKeyHolder.cipherKeyB + k - 1) % k;

                        i1 = CipherKeyHolder.cipherSeedB * k + CipherKeyHolder.cipherPosition;

                        i2 = CipherKeyHolder.cipherCounter * k + CipherKeyHolder.cipherKeyB;
                        dest[CipherKeyHolder.cipherKeyA] = keyChars[i1];
                        dest[CipherKeyHolder.cipherKeyA + 1] = keyChars[i2]; continue;
                    }
                    // Otherwise the two characters swap columns: 8 and 15 give indices 1*6+3 = 9
                    // and 2*6+2 = 14.
                    i1 = CipherKeyHolder.cipherSeedB * k + CipherKeyHolder.cipherKeyB;
                    i2 = CipherKeyHolder.cipherCounter * k + CipherKeyHolder.cipherPosition;
                    dest[CipherKeyHolder.cipherKeyA] = keyChars[i1];
                    dest[CipherKeyHolder.cipherKeyA + 1] = keyChars[i2];
                }

            }

            // A final XOR with 0x359A applies to every character, including the unpaired last one
            // and identical pairs.
            for (int i = 0; i < length; i++)
            {
                char c = dest[i];
                c = (char) (c ^ 0x359A);
                dest[i] = c;
            }

            return new String(dest);
        }
    }

    static void initTables()
    {
        keyChars = new char[]{};
        // keyChars is indexed by row * keyDivisor + column.
        keyDivisor = (char) 6;
    }
}
