/*
 * Stores layout resource ids and a screen tier in static fields, chosen from the device model and,
 * in one branch, from the display height. configureLayout must run before the ids are read,
 * because until then they hold 0. The private decodeString turns a char array and an offset into a
 * string for log tags, and it works under CharPermutation's shared lock.
 */
package app.voice;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class LayoutConfig {
    /**
     * Set to 1 when the R.layout set is chosen and to 2 when the height-based set is chosen.
     */
    public static int screenTier;
    public static int dictationLayout;
    public static int userGuideLayout;
    public static int readerLayout;
    public static int queryLayout;
    public static int mainLayout;
    public static int editorLayout;
    public static int keypadResId;
    public static int spare;

    /**
     * Build.MODEL upper-cased by configureLayout; visible to the whole package.
     */
    static String deviceModel;
    private static int counter = 1;
    private static long decodeKey = -7560611957718896109L;
    private static int tempState;

    public static void configureLayout(Context context) {
        deviceModel = Build.MODEL.toUpperCase();
        Log.d(decodeString(new char[]{}, 1 - View.resolveSize(0, 0)).intern(), "Phone Model=" + deviceModel);
        if (!deviceModel.contains("")) {
            int i = tempState + 49;
            counter = i % 128;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metricsDisplay = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metricsDisplay);
            int width = metricsDisplay.widthPixels;
            int height = metricsDisplay.heightPixels;
            Log.i(decodeString(new char[]{}, -ImageFormat.getBitsPerPixel(0)).intern(), "Screen width=" + width + " height=" + height);
            screenTier = 2;
            // Displays taller than 1500 pixels take the first id set and all others take the
            // second; editorLayout is the same in both.
            if (height > 1500) {
                dictationLayout = 2131361827;
                userGuideLayout = 2131361830;
                readerLayout = 2131361855;
                queryLayout = 2131361848;
                mainLayout = 2131361821;
                editorLayout = 2131361824;
            } else {
                dictationLayout = 2131361828;
                userGuideLayout = 2131361831;
                readerLayout = 2131361856;
                queryLayout = 2131361849;
                mainLayout = 2131361822;
                editorLayout = 2131361824;
            }
            return;
        }
        // Fallback path: it uses the named R.layout resources and sets screenTier to 1.
        screenTier = 1;
        dictationLayout = R.layout.activity_dictation;
        userGuideLayout = R.layout.activity_user_guide;
        readerLayout = R.layout.activity_text_reader;
        queryLayout = R.layout.dialog_query;
        mainLayout = R.layout.activity_main_window;
        editorLayout = R.layout.activity_text_editor;
        int i3 = counter + 41;
        tempState = i3 % 128;
    }

    // Decodes an obfuscated string with the class key.
    private static String decodeString(char[] encoded, int keyOffset) {
        // An empty array returns "" at once, without taking the lock.
        if (encoded.length == 0) return "";
        String result;
        // The loop indexes are static fields of CharPermutation, so the lock keeps concurrent
        // decoders from overwriting each other's position.
        synchronized (CharPermutation.lock) {
            char[] permuted = CharPermutation.permuteChars(decodeKey, encoded, keyOffset);
            CharPermutation.permutationB = 4;
            while (CharPermutation.permutationB < permuted.length) {
                CharPermutation.permutationA = CharPermutation.permutationB - 4;
                // From index 4 on, each char is XORed with one of the first four chars (index % 4)
                // and with (index - 4) * decodeKey cut to 16 bits. The first four chars are then
                // dropped from the result.
                permuted[CharPermutation.permutationB] = (char) (((char) (permuted[CharPermutation.permutationB] ^ permuted[CharPermutation.permutationB % 4])) ^ (CharPermutation.permutationA * decodeKey));
                CharPermutation.permutationB++;
            }
            result = new String(permuted, 4, permuted.length - 4);
        }
        return result;
    }
}
