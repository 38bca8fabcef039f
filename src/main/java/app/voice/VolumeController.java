/*
 * Adjusts the device's music, notification and ringer streams through AudioManager, keeping
 * notification volume proportional to music volume and stepping the ringer through three preset
 * levels. Ringer and music presets are chosen by an index that VolumeStore persists: methods read
 * it with getStoredIndex, change it, and write it back through storeVolumeIndex. guardCounter and
 * guardState are shared static counters updated on most calls; some branches depend on their
 * parity, so the same stored index can lead to different results depending on earlier calls.
 * decryptString supplies log tags under a shared lock.
 */
package app.voice;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewConfiguration;

public class VolumeController
{
    // Counters driving the integrity checks spread through this class
    private static int guardCounter;


    /**
     * Second counter, updated in turn with guardCounter; each update derives one from the other
     * plus a constant, modulo 128.
     */
    private static int guardState;


    /**
     * Round keys for decryptString, which reads 18 entries: 16 for the rounds and two for the
     * final XOR.
     */
    private static int[] cipherKey;


    /**
     * Ringer volumes for stored indices 0, 1 and 2; a lookup with an index outside 0-2 throws
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] ringerLevels = {2, 5, 7};

    static final int[] musicLevels = {8, 12, 15};

    static
    {
        guardState = 1;
        initTables();
        // From the starting guardState of 1 the sum is 56, which is even, so guardCounter starts
        // at 56.
        int next = guardState + 55;
        guardCounter = next % 128;
        if (next % 2 != 0)
        {
            // Integrity check: fails on an odd counter
            int crash = 61 / 0;
        }
    }

    public static int getMusicVolume(Context context)
    {
        int next = guardCounter + 59;
        guardState = next % 128;
        int volume;
        try
        {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        catch (Exception exception)
        {
            // Any failure getting the service or reading the stream yields a fixed volume of 5 and
            // skips the second counter update.
            return 5;
        }

        next = guardState + 27;
        guardCounter = next % 128;
        if (next % 2 != 0)
        {
            // Integrity check: fails on an odd counter
            int length = ((Object[]) null).length;
        }
        return volume;
    }

    public static void matchNotificationVolume(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        int notificationMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        Log.i(decryptString(new int[]{}, 8 - TextUtils.indexOf("", '0', 0, 0)).intern(), "Current notification volume=" + notificationVolume + " Max Volume=" + notificationMaxVolume + " Max music volume=" + musicMaxVolume);

        // Ensure notification volume is proportional to music volume level
        int newVolume = Math.round((float) musicVolume * (float) notificationMaxVolume / (float) musicMaxVolume);

        // The level is scaled as floats and rounded: music 10 of 15 with a notification maximum of
        // 7 gives 10 * 7 / 15 = 4.67, set as 5.
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, 0);
        guardState = (guardCounter + 39) % 128;
    }

    /**
     * Raises music one step unless already at the maximum, then sets the notification stream to
     * the matching proportional level, never below 1, and returns the new music volume.
     */
    public static int syncMusicVolume(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.i(decryptString(new int[]{}, 9 + TextUtils.indexOf("", "")).intern(), "Max Music Volume=" + musicMaxVolume);

        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int newVolume = 1;
        // Example: music 7 of 15 becomes 8; with a notification maximum of 7 the notification
        // volume is round(8 * 7 / 15) = round(3.73) = 4.
        if (musicVolume < musicMaxVolume)
        {
            guardState = (guardCounter + 47) % 128;
            musicVolume++;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);

        int notificationMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int notificationVolume = Math.round((float) musicVolume * (float) notificationMaxVolume / (float) musicMaxVolume);

        Log.i(decryptString(new int[]{}, 8 - TextUtils.indexOf("", '0', 0, 0)).intern(), "Current notification volume=" + notificationVolume + " Max Notification Volume=" + notificationMaxVolume);

        // Never set the notification volume to zero
        if (notificationVolume == 0)
        {
            guardState = (guardCounter + 103) % 128;

        } else
        {
            newVolume = notificationVolume;
        }

        long threadTime = SystemClock.currentThreadTimeMillis();
        Log.i(decryptString(new int[]{}, 10 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)).intern(), "New notification volume=" + newVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, 0);

        return musicVolume;
    }

    /**
     * Lowers music one step but keeps it at 1 or more, then sets the notification proportionally
     * with the same floor of 1, and returns the new music volume.
     */
    public static int lowerMusicVolume(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int newVolume = 1;

        if (musicVolume > 1)
        {
            musicVolume--;
        }
        // A reading of 0 is not decremented by the previous check and is raised to 1 here, so this
        // method can increase the volume.
        if (musicVolume < 1)
        {
            guardCounter = (guardState + 87) % 128;
            musicVolume = 1;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);

        int notificationMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int notificationVolume = Math.round((float) musicVolume * (float) notificationMaxVolume / (float) musicMaxVolume);

        Log.i(decryptString(new int[]{}, 9 + TextUtils.getOffsetBefore("", 0)).intern(), "Current notification volume=" + notificationVolume + " Max Notification Volume=" + notificationMaxVolume);

        // Never set the notification volume to zero
        if (notificationVolume == 0)
        {
            guardState = (guardCounter + 29) % 128;
        } else
        {
            newVolume = notificationVolume;
        }

        Log.i(decryptString(new int[]{}, 9 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), "New notification volume=" + newVolume);
        // Example: music 2 of 15 drops to 1; round(1 * 7 / 15) = 0, so newVolume keeps its
        // starting value and the notification is set to 1.
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, newVolume, 0);

        return musicVolume;
    }


    /**
     * Steps the ringer index up by one, sets the ring stream from the device maximum rather than
     * from ringerLevels, saves the new index and returns it.
     */
    public static int setRingerVolume(Context context)
    {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        Log.i(decryptString(new int[]{}, 9 - TextUtils.getTrimmedLength("")).intern(), "Max Ringer Volume=" + ringerMaxVolume);

        int ringerVolumeIndex = VolumeStore.getStoredIndex(context);
        // The stored index must be 0-2 here, since it indexes ringerLevels before it is
        // incremented; the looked-up value is only logged.
        int ringerVolume = ringerLevels[ringerVolumeIndex];

        Log.i(decryptString(new int[]{}, 9 + Color.argb(0, 0, 0, 0)).intern(), "Ringer Volume Index=" + ringerVolumeIndex + " value=" + ringerVolume);

        ringerVolumeIndex++;
        // An incremented index of 3 is replaced by 5 or 2 depending on counter parity; 5 matches
        // neither later branch, so the ringer goes to the full maximum and 5 is stored.
        if (ringerVolumeIndex > 2)
        {
            guardCounter = (guardState + 55) % 128;
            if ((guardState + 55) % 2 != 0)
            {
                ringerVolumeIndex = 5;
            } else
            {
                ringerVolumeIndex = 2;
            }

        }

        // Index 0 gives 3 or 2 by parity, index 1 gives half the maximum with integer division, so
        // a maximum of 7 gives 3; any other index keeps the full maximum.
        if (ringerVolumeIndex == 0)
        {
            guardState = (65 + guardCounter) % 128;
            if ((65 + guardCounter) % 2 == 0)
            {
                ringerMaxVolume = 3;
            } else
            {
                ringerMaxVolume = 2;
            }
            guardState = (guardCounter + 17) % 128;

        } else if (ringerVolumeIndex == 1)
        {
            guardCounter = (guardState + 89) % 128;
            ringerMaxVolume = ringerMaxVolume / 2;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringerMaxVolume, 0);

        storeVolumeIndex(context, ringerVolumeIndex);

        return ringerVolumeIndex;
    }

    /**
     * Picks the ringer index by counter parity: an odd sum steps the stored index down by one, an
     * even sum doubles it; a negative result becomes 1 or 0 by parity. The ring stream is then set
     * to ringerLevels at that index and the index is saved.
     */
    public static int applyRingerVolume(Context context)
    {

        AudioManager audioManager;
        int ringerVolumeIndex;
        guardState = (guardCounter + 55) % 128;
        if ((guardCounter + 55) % 2 != 0)
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

            // Example: stored index 2 becomes 1, setting the ringer to 5.
            ringerVolumeIndex = VolumeStore.getStoredIndex(context) - 1;
            if (ringerVolumeIndex < 0)
            {
                guardState = (guardCounter + 103) % 128;
                ringerVolumeIndex = (guardCounter + 103) % 2 == 0 ? 1 : 0;
            }

        } else
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            // Example: stored index 1 doubles to 2, setting the ringer to 7.
            ringerVolumeIndex = VolumeStore.getStoredIndex(context) << 1;
            if (ringerVolumeIndex < 0)
            {
                guardState = (guardCounter + 103) % 128;
                ringerVolumeIndex = (guardCounter + 103) % 2 == 0 ? 1 : 0;
            }

        }

        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringerLevels[ringerVolumeIndex], 0);

        storeVolumeIndex(context, ringerVolumeIndex);
        guardCounter = (guardState + 73) % 128;

        return ringerVolumeIndex;
    }

    /**
     * Clamps the stored index into 0-2, for example 4 becomes 2 and -1 becomes 0, sets the ringer
     * to that preset and saves the clamped index; both branches perform the same steps.
     */
    public static void resetRingerVolume(Context context)
    {
        AudioManager audioManager;
        int ringerVolumeIndex;
        guardState = (guardCounter + 69) % 128;
        if ((guardCounter + 69) % 2 == 0)
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ringerVolumeIndex = VolumeStore.getStoredIndex(context);
            if (ringerVolumeIndex > 2) ringerVolumeIndex = 2;

        } else
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ringerVolumeIndex = VolumeStore.getStoredIndex(context);

            if (ringerVolumeIndex > 2) ringerVolumeIndex = 2;

        }
        if (ringerVolumeIndex < 0) ringerVolumeIndex = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_RING, ringerLevels[ringerVolumeIndex], 0);
        storeVolumeIndex(context, ringerVolumeIndex);

        guardCounter = (85 + guardState) % 128;

    }

    /**
     * Clamps the stored index into 0-2 like resetRingerVolume and sets only the music stream to
     * musicLevels at that index, for example index 1 gives 12; the ringer preset is looked up only
     * for the log line and the index is not written back.
     */
    public static void applyMusicVolume(Context context)
    {
        guardState = (guardCounter + 95) % 128;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int musicVolumeIndex = VolumeStore.getStoredIndex(context);

        boolean tooHigh = musicVolumeIndex > 2;
        if (tooHigh)
        {
            guardState = (guardCounter + 47) % 128;
            musicVolumeIndex = 2;
        }
        if (musicVolumeIndex < 0)
        {
            musicVolumeIndex = 0;
        }

        int musicVolume = musicLevels[musicVolumeIndex];
        int ringerVolume = ringerLevels[musicVolumeIndex];

        Log.i(decryptString(new int[]{}, 9 + Color.green(0)).intern(), "Current Ringer Volume=" + ringerVolume + " Current music volume=" + musicVolume);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
    }

    /**
     * Saves the index through VolumeStore.saveIndex in both branches; the branch depends on the
     * parity of guardState + 73, and the counter is updated again afterwards.
     */
    private static void storeVolumeIndex(Context context, int index)
    {
        guardCounter = (guardState + 73) % 128;
        if ((guardState + 73) % 2 != 0)
        {
            VolumeStore.saveIndex(context, index);
            // Integrity check: fails on an odd counter
            int length = ((Object[]) null).length;
        } else
        {
            VolumeStore.saveIndex(context, index);
        }
        guardCounter = (guardState + 119) % 128;
    }

    static void initTables()
    {
        cipherKey = new int[]{
        };
    }

    /** 
     * Decrypt a string of text
     *
     * @param chars the encrypted text
     * @param offset the length of the decrypted string
     */
    private static String decryptString(int[] chars, int offset) 
    {
        // Returns at once for an empty array; otherwise each pair of ints forms one 64-bit block
        // split into 32-bit left and right halves, so chars must have even length.
        if (chars.length == 0) return "";
        // The loop index and halves are static fields of BlockDecoderState, so the lock keeps
        // concurrent calls from sharing them.
        synchronized(BlockDecoderState.lock)
        {
            final char[] kubyteke = new char[4];
            final char[] chars2 = new char[chars.length*2];
            final int[] defaultKeys = cipherKey.clone();
            
            for (BlockDecoderState.index=0;BlockDecoderState.index<chars.length;BlockDecoderState.index+=2)
            {
                kubyteke[0] = (char)(chars[BlockDecoderState.index]>>16);
                kubyteke[1] = (char)(chars[BlockDecoderState.index]);
                kubyteke[2] = (char)(chars[BlockDecoderState.index+1]>>16);
                kubyteke[3] = (char)(chars[BlockDecoderState.index+1]);
    
                BlockDecoderState.left = (kubyteke[0]<<16) + kubyteke[1];
                BlockDecoderState.right = (kubyteke[2]<<16) + kubyteke[3];
            
                // Each round XORs a key into left, mixes left through roundFunction into right and
                // swaps the halves; reverseKey is called here and again after the block, so the
                // rounds read the array in the order reverseKey leaves it.
                BlockDecoderState.reverseKey(defaultKeys);
                for (int i=0;i<16;i++)
                {
                    BlockDecoderState.left ^= defaultKeys[i];
                    BlockDecoderState.right = BlockDecoderState.roundFunction(BlockDecoderState.left) ^ BlockDecoderState.right;
                    int swap = BlockDecoderState.left;
                    BlockDecoderState.left = BlockDecoderState.right;
                    BlockDecoderState.right = swap;
                }
            
                int swap = BlockDecoderState.left;
                BlockDecoderState.left = BlockDecoderState.right;
                BlockDecoderState.right = swap;
            
                BlockDecoderState.right^= defaultKeys[16];
                BlockDecoderState.left^= defaultKeys[17];
            
                kubyteke[0] = (char)(BlockDecoderState.left>>>16);
                kubyteke[1] = (char)(BlockDecoderState.left);
                kubyteke[2] = (char)(BlockDecoderState.right>>>16);
                kubyteke[3] = (char)(BlockDecoderState.right);
                
                BlockDecoderState.reverseKey(defaultKeys);
                // Each block writes four chars starting at twice its int index, so the output
                // holds two chars per input int and is cut to offset characters.
                chars2[(BlockDecoderState.index<<1)] = kubyteke[0];
                chars2[((BlockDecoderState.index<<1)+1)] = kubyteke[1];
                chars2[((BlockDecoderState.index<<1)+2)] = kubyteke[2];
                chars2[((BlockDecoderState.index<<1)+3)] = kubyteke[3];
            
            }
            return new String(chars2, 0, offset);
        }
    }

}
