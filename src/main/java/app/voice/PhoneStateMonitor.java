package app.voice;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Controller class that listens for changes to the phone's state.
 */
public class PhoneStateMonitor {

    public static String lastNumber = "";
    public static int ringerMode;
    public static boolean listening;
    static PhoneStatusListener listener;                        // A listener for phone state changes
    public static TelephonyManager telephonyManager;            // Telephony service
    /*
    Set to false when the SIM card reports that it requires a PIN.
     */
    public static boolean simReady = true;

    /**
     * Prepares to respond to changes with the phone's status.
     * @param context Android context
     */
    public void startListening(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Set to true by default
        simReady = true;
        if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
            simReady = false;
        }
        listener = new PhoneStatusListener(this);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Stops listening for phone events.
     */
    public void stopListening() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Returns the status of the device's ringer.
     * @param context Android context
     * @return Current ringer mode of the device, or RINGER_MODE_NORMAL if it cannot be read
     */
    public static int getRingerMode(Context context) {

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.getRingerMode();
        } catch (Exception ignored) {
            return AudioManager.RINGER_MODE_NORMAL;
        }
    }
}
