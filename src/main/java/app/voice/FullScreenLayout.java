/*
 * Provides a frame layout whose measured size is forced to the default display's real pixel size,
 * while keeping the parent's measure modes. Each measure pass queries the window manager, rewrites
 * both specs and hands them to FrameLayout. The constructor logs under a tag built by
 * decodeString, which works on the shared BlockDecoderState fields under that class's lock.
 */
package app.voice;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A FrameLayout that measures itself to the real size of the default display.
 */
class FullScreenLayout extends FrameLayout {

    private static int sequence = 1;
    private static int counter;
    /**
     * Round keys for decodeString; a non-empty input needs at least 18 entries, indices 0 to 17.
     */
    private static int[] keys = {};
    
    public FullScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(decodeString(new int[]{}, View.getDefaultSize(0, 0)+0x9).intern(), "Create FullScreenLayout");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full display, without subtracting system decorations.
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;

        // Only the size is replaced; the parent's mode stays, so AT_MOST treats the display size
        // as a limit.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // counter is never assigned, so next is 31 and sequence becomes 31 on every pass.
        int next = counter+31;
        sequence = next%128;

        if (next%2==0)
        {
            int i = 87/0;
        }

    }

    /**
     * Turns each pair of ints into four chars and trims to length; encoded needs an even size, and
     * length at most twice that size.
     */
    private static String decodeString(int[] encoded, int length) {
        if (encoded.length == 0) return "";
        // The lock keeps concurrent calls from overwriting the shared index, left and right.
        synchronized(BlockDecoderState.lock) {
            BlockDecoderState.index =0;
            char[] str = new char[4];
            char[] chars = new char[encoded.length<<1];
            // A copy, so whatever reverseKey does to it stays local to this call.
            int[] tempKey = keys.clone();

            while (BlockDecoderState.index < encoded.length) {
                // Splits both ints into 16-bit halves, e.g. 0x12345678 gives 0x1234 and 0x5678.
                str[0] = (char)((int)encoded[BlockDecoderState.index]>>0x10);
                str[1] = (char)encoded[BlockDecoderState.index];
                str[2] = (char)(encoded[BlockDecoderState.index+1]>>0x10);
                str[3] = (char)encoded[BlockDecoderState.index+1];
                BlockDecoderState.left = (str[0]<<0x10)+str[1];
                BlockDecoderState.right = (str[2]<<0x10)+str[3];
                BlockDecoderState.reverseKey(tempKey);
                for (int count=0; count<16; count++) {
                    BlockDecoderState.left^=tempKey[count];
                    BlockDecoderState.right^=BlockDecoderState.roundFunction(BlockDecoderState.left);
                    int swap=BlockDecoderState.left;
                    BlockDecoderState.left=BlockDecoderState.right;
                    BlockDecoderState.right=swap;
                }
                // Undoes the last round's swap before the final two key words are applied.
                int swap=BlockDecoderState.left;
                BlockDecoderState.left=BlockDecoderState.right;
                BlockDecoderState.right=swap;
                BlockDecoderState.right^=tempKey[16];
                BlockDecoderState.left^=tempKey[17];
                str[0] = (char)(BlockDecoderState.left>>>0x10);
                str[1] = (char)BlockDecoderState.left;
                str[2] = (char)(BlockDecoderState.right>>>0x10);
                str[3] = (char)BlockDecoderState.right;
                BlockDecoderState.reverseKey(tempKey);
                // Pair starting at index i fills chars 2i to 2i+3, e.g. index 2 fills 4 to 7.
                chars[BlockDecoderState.index<<1] = str[0];
                chars[(BlockDecoderState.index<<1)+1] = str[1];
                chars[(BlockDecoderState.index<<1)+2] = str[2];
                chars[(BlockDecoderState.index<<1)+3] = str[3];
                BlockDecoderState.index+=2;
            }
            return new String(chars, 0, length);
        }
    }
}
