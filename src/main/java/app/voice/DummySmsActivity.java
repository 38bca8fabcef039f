/*
 * Shows a non-cancelable alert, in Italian, telling the user to make the Messaggi app the default
 * SMS app during a call. onCreate only logs, and onStart builds and shows the dialog. decodeString
 * turns a char array back into text two chars at a time with the four static keys, holding the
 * shared DecodeCounters lock.
 */
package app.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class DummySmsActivity extends Activity 
{
    private static char keyA = '\ud231';
    private static char keyB = '\ucd30';
    private static char keyC = '\u9931';
    private static char keyD = '\u5659';
    private static int charIndex;
    private static int activityState = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // With activityState at 1, charIndex becomes 64, which is even, so the test below is true
        // and this branch logs and returns.
        charIndex = (activityState + 63) % 128;
        if (((charIndex % 2 != 0 ? 0 : 1) ^ 1) == 0)
        {
            super.onCreate(savedInstanceState);
            Log.d("AUDIOPHONE", "DUMMY SMS ACTIVITY");
            return;
        }
        super.onCreate(savedInstanceState);
        Log.d("AUDIOPHONE", "DUMMY SMS ACTIVITY");
        int length = ((Object[])null).length;
	}

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The length passed for the title is the code point of the third character of the title
        // string resource minus 69.
        builder.setMessage("Per inviare un SMS durante la telefonata devi impostare l'applicazione Messaggi come applicazione predefinita per gli SMS").setTitle(decodeString(new char[] {}, getResources().getString(R.string.title).substring(2, 2 + 1).codePointAt(0) - 69).intern());
        builder.setInverseBackgroundForced(true);
        // Not cancelable, so back presses and outside taps don't close it; only the button
        // dismisses it and finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        charIndex = (activityState + 87) % 128;
        @SuppressWarnings("unused")
        int unused = charIndex;
    }

    // Decodes character pairs with 16 rounds of the reversed block cipher
    private static String decodeString(char[] data, int length)
    {
        if (data.length == 0) return "";
        int dataLength;
        // The lock is needed because the counter is static, and a second caller would reset it in
        // the middle of this loop.
        synchronized(DecodeCounters.lock)
        {
            dataLength = data.length;
            char[] decoded = new char[dataLength];
            DecodeCounters.counter = 0;
            char[] pair = new char[2];

            // Two chars are read per step, so data must have even length, or data[counter + 1]
            // runs past the end.
            while (DecodeCounters.counter < dataLength) {
                pair[0] = data[DecodeCounters.counter];
                pair[1] = data[DecodeCounters.counter + 1];
                int delta = 58224;
                int rounds = 16;

                // Each round takes a mix of one half with two keys and delta away from the other
                // half, then steps delta down by 40503; the char casts wrap every result to 16
                // bits.
                while (rounds > 0) {
                    int mA = (pair[0] << 4) + keyA ^ (pair[0] + delta) ^ (pair[0] >>> 5) + keyC;
                    pair[1] = (char) (pair[1] - mA);
                    int mB = (pair[1] << 4) + keyD ^ (pair[1] + delta) ^ (pair[1] >>> 5) + keyB;
                    pair[0] = (char) (pair[0] - mB);
                    delta -= 40503;
                    rounds -= 1;
                }

                decoded[DecodeCounters.counter] = pair[0];
                decoded[DecodeCounters.counter + 1] = pair[1];
                DecodeCounters.counter += 2;
            }
            // length must not exceed data.length, or the String constructor throws; only the first
            // length chars are kept.
            return new String(decoded, 0, length);
        }
    }
}
