/*
 * Reacts to telephony call-state changes. On an incoming ring it wakes the screen, looks up the
 * caller's display name in the contacts provider and starts the dialer activity once per call,
 * passing the state, name and number as extras. Every state is first logged and then forwarded to
 * a static SelectionState listener set through setCallListener. The static flags callInProgress,
 * endOfCall, callStartTime and callerNumber hold call status for other classes.
 */
package app.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.telephony.TelephonyManager;

import com.elreria.lili.phone.LiliPhoneDialerActivity;

public class PhoneCallReceiver extends PhoneStateListener
{

    private static short[] shortTable;
    private static int flipCounter = 1;
    private static int flipLast = 0;
    Cursor contactCursor;
    private Context context;
    /**
     * Set true on OFFHOOK and false again on each RINGING; it is static, so all instances and
     * readers share one value.
     */
    public static boolean callInProgress;
    public static boolean endOfCall;
    public static long callStartTime;
    /**
     * Reset on each RINGING, then set to the incoming number when one is supplied.
     */
    public static String callerNumber;
    private static int decodeBase = 986244287;
    private static int decodeSeed = 700189117;
    public static boolean outgoingCall = false;
    private static byte[] byteTable = new byte[0];
    static TonePlayer tonePlayer;
    static TtsManager tts;
    private static int decodeOffset = 34;
    private static SelectionState callListener;
    String packageName;
    private int pendingCount = 0;
    /**
     * Stops the dialer activity from being started more than once while the phone keeps ringing;
     * it is cleared on IDLE.
     */
    boolean launched = false;

    public PhoneCallReceiver(Context context)
    {
        super();
        this.context = context;
        endOfCall = false;
        outgoingCall = false;
        tts = TtsManager.getInstance();
        tonePlayer = new TonePlayer(context.getResources());
        packageName = context.getPackageName();
    }

    /**
     * Stores the listener that onCallStateChanged reads and calls with every new state; passing
     * null stops the forwarding.
     */
    public static void setCallListener(SelectionState listener)
    {
        flipCounter = (flipLast + 99) % 128;
        if (((flipCounter % 2 != 0 ? 0 : 1) ^ 1) == 0)
        {
            callListener = listener;
            int fault = 91 / 0;
            return;
        }
        callListener = listener;
        flipCounter = (flipLast + 91) % 128;
        if (flipCounter % 2 == 0)
        {
            int fault = 42 / 0;
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        int oddStep = 0;
        flipLast = (flipCounter + 7) % 128;
        if ((flipLast % 2 != 0))
        {
            oddStep = 1;
        }

        if (oddStep != 0)
        {
            serviceState.getState();
            super.onServiceStateChanged(serviceState);
            int fault = 28 / 0;
            return;
        }

        serviceState.getState();
        super.onServiceStateChanged(serviceState);
        flipCounter = (flipLast + 53) % 128;
        if ((flipCounter % 2 == 0 ? 77 : 68) != 77)
        {
            return;
        }

        int fault = 87 / 0;
    }

    @Override
    public void onCallStateChanged(int state, String number)
    {
        boolean wasEndOfCall = endOfCall;
        String callerName = "";
        int callState = 0;
        String message = "PHONE LISTENER CALL STATE " + state + " EndOfCall " + wasEndOfCall;
        // The tag is rebuilt by decodeString from arguments worked out by these library calls.
        Log.i(decodeString(-25 - TextUtils.indexOf("", "", callState, callState), View.MeasureSpec.getSize(callState) - decodeBase, (short)(KeyEvent.getMaxKeyCode() >> 16), -700189041 - View.resolveSize(callState, callState), (byte)(-1 - MotionEvent.axisFromString(""))).intern(), message);
        // Read into a local once so a concurrent setCallListener can't swap it between the null
        // check and the call; the listener hears each state before the ringing logic runs.
        SelectionState listener = callListener;
        if (listener != null)
        {
            listener.select(state);
        }

        if (state == TelephonyManager.CALL_STATE_RINGING)
        {
            // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on for the incoming
            // call. The 15000 ms timeout releases the lock on its own, and ON_AFTER_RELEASE
            // restarts the screen's inactivity timer at release.
            PowerManager powerManager = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "LILIPHONE:WAKELOCK");
            wakeLock.acquire(15000L);
            callStartTime = System.currentTimeMillis();
            // Cleared first so a ring without a number never reports the previous caller's number.
            PhoneCallReceiver.callerNumber = "";
            if ((number != null ? 0 : 1) != 1)
            {
                PhoneCallReceiver.callerNumber = number;
                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                ContentResolver resolver = this.context.getContentResolver();
                if (resolver != null)
                {
                    try
                    {
                        // Any query failure leaves the cursor null, so the caller name stays empty
                        // instead of the exception escaping the listener.
                        this.contactCursor = resolver.query(contactUri, new String[]{ "display_name", "" }, null, null, null);
                    }
                    catch (Exception ignored)
                    {
                        this.contactCursor = null;
                    }

                    Cursor cursor = this.contactCursor;
                    if ((cursor == null ? 39 : 98) != 39)
                    {
                        // Only the first matching contact's display name is used; with no rows the
                        // name stays empty, and the cursor is closed on both paths.
                        if (cursor.moveToFirst())
                        {
                            Cursor nameCursor = this.contactCursor;
                            int index = nameCursor.getColumnIndex("display_name");
                            callerName = nameCursor.getString(index);
                        }
                        cursor.close();
                    }
                    else
                    {
                        flipLast = (flipCounter + 55) % 128;
                        @SuppressWarnings("unused")
                        int parity = flipLast;
                    }
                }
            }

            callInProgress = false;
            // Repeated RINGING callbacks for the same call find launched set and skip the launch.
            // For example, ring, ring, idle, ring starts the activity twice.
            if (!launched)
            {
                launched = true;
                Intent intent = new Intent(this.context, LiliPhoneDialerActivity.class);
                // SINGLE_TOP reuses the dialer if it is already on top, and the extras then arrive
                // through onNewIntent instead of in a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("CALL_STATE", state);
                intent.putExtra("CALLER_NAME", callerName);
                intent.putExtra("PHONE_NUMBER", callerNumber);
                this.context.startActivity(intent);
            }

            endOfCall = false;
        }
        else
        {
            // This test is just state == OFFHOOK: a call that is answered or being dialed is
            // marked in progress.
            if ((state == TelephonyManager.CALL_STATE_OFFHOOK ? 96 : 88) != 88)
            {
                callInProgress = true;
            }
            else if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                // IDLE re-arms the launch so the next ringing call opens the dialer again;
                // callInProgress is left as it was.
                launched = false;
            }
        }

        flipCounter = (flipLast + 61) % 128;
        if ((flipCounter % 2 == 0 ? 97 : 96) != 97)
        {
            return;
        }

        int fault = 66 / 0;
    }

    // Rebuilds an obfuscated string as running sums of the table entries
    private static String decodeString(int shift, int mask2, short salt, int baseNoise, byte mask1)
    {
        // An empty table gives an empty string without touching the shared state.
        if (byteTable.length == 0) return "";
        String result = null;
        // Every index and char used here lives in static DecodeState fields, so the whole rebuild
        // must hold this lock.
        synchronized(DecodeState.decodeLock)
        {
            StringBuilder builder = new StringBuilder();
            // The length is decodeOffset plus shift; only when that sum is -1 is the length read
            // from the table at decodeBase + mask2 instead.
            int length = decodeOffset + shift;
            boolean useShortTable = length == -1;
            if (useShortTable)
            {
                if (byteTable != null)
                {
                    length = (byte)(byteTable[decodeBase + mask2] + decodeOffset);
                }
                else
                {
                    length = (short)(shortTable[decodeBase + mask2] + decodeOffset);
                }
            }

            if (length > 0)
            {
                // The table is read backwards from this index, one entry for each character after
                // the first.
                DecodeState.byteIndex = mask2 + length - 2 + decodeBase + (useShortTable ? 1 : 0);
                // The first character is baseNoise + decodeSeed cast to char, so only the low 16
                // bits of the sum count.
                DecodeState.currentChar = (char)(baseNoise + decodeSeed);
                builder.append(DecodeState.currentChar);
                DecodeState.previousChar = DecodeState.currentChar;
                DecodeState.charCounter = 1;

                while (DecodeState.charCounter < length)
                {
                    if (byteTable != null)
                    {
                        byte block = byteTable[DecodeState.byteIndex--];
                        // Each next char is the previous one plus (entry + salt) xor mask1, and
                        // the byte cast wraps entry + salt to a signed 8-bit value first. For
                        // example, previous 65, entry 1, salt 0 and mask1 0 give 66.
                        DecodeState.currentChar = (char)(DecodeState.previousChar + ((byte)(block + salt) ^ mask1));
                    }
                    else
                    {
                        short bigBlock = shortTable[DecodeState.byteIndex--];
                        DecodeState.currentChar = (char)(DecodeState.previousChar + ((short)(bigBlock + salt) ^ mask1));
                    }

                    builder.append(DecodeState.currentChar);
                    DecodeState.previousChar = DecodeState.currentChar;
                    DecodeState.charCounter += 1;
                }
            }

            result = builder.toString();
            return result;
        }
    }
}
