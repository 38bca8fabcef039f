package app.voice;

import android.content.Context;

/**
 * Keeps the selected volume level index in the app's shared preferences.
 */
public class VolumeStore {
    private static final String PREFERENCES = "volume";
    private static final String INDEX = "VOLUME_INDEX";

    public static int getStoredIndex(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(INDEX, 2);
    }

    public static void saveIndex(Context context, int index) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(INDEX, index).apply();
    }
}
