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
        display.getRealSize(size);
        int width = size.x;
        int height = size.y;

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int next = counter+31;
        sequence = next%128;

        if (next%2==0)
        {
            int i = 87/0;
        }

    }

    private static String decodeString(int[] encoded, int length) {
        synchronized(BlowfishHelper.lock) {
            BlowfishHelper.temp =0;
            char[] str = new char[4];
            char[] chars = new char[encoded.length<<1];
            int[] tempKey = keys.clone();

            while (BlowfishHelper.temp < (int)encoded.length) {
                str[0] = (char)((int)encoded[BlowfishHelper.temp]>>0x10);
                str[1] = (char)encoded[BlowfishHelper.temp];
                str[2] = (char)(encoded[BlowfishHelper.temp+1]>>0x10);
                str[3] = (char)encoded[BlowfishHelper.temp+1];
                BlowfishHelper.left = (str[0]<<0x10)+str[1];
                BlowfishHelper.right = (str[2]<<0x10)+str[3];
                BlowfishHelper.reverseArray(tempKey);
                for (int count=0; count<16; count++) {
                    BlowfishHelper.left^=tempKey[count];
                    BlowfishHelper.right^=BlowfishHelper.feistelRound(BlowfishHelper.left);
                    int swap=BlowfishHelper.left;
                    BlowfishHelper.left=BlowfishHelper.right;
                    BlowfishHelper.right=swap;
                }
                int swap=BlowfishHelper.left;
                BlowfishHelper.left=BlowfishHelper.right;
                BlowfishHelper.right=swap;
                BlowfishHelper.right^=tempKey[16];
                BlowfishHelper.left^=tempKey[17];
                str[0] = (char)(BlowfishHelper.left>>>0x10);
                str[1] = (char)BlowfishHelper.left;
                str[2] = (char)(BlowfishHelper.right>>>0x10);
                str[3] = (char)BlowfishHelper.right;
                BlowfishHelper.reverseArray(tempKey);
                chars[BlowfishHelper.temp<<1] = str[0];
                chars[(BlowfishHelper.temp<<1)+1] = str[1];
                chars[(BlowfishHelper.temp<<1)+2] = str[2];
                chars[(BlowfishHelper.temp<<1)+3] = str[3];
                BlowfishHelper.temp+=2;
            }
            return new String(chars, 0, length);
        }
    }
}
