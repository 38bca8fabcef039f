/*
 * Tracks battery level and charging state from the system battery-changed broadcast into static
 * fields, which describeStatus turns into a localized sentence. startMonitoring registers the
 * receiver and must run before charging changes are recorded; stopMonitoring unregisters it.
 */
package app.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMonitor
{

    final String lineSeparator = "\r\n";


    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent batteryIntent)
        {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int newStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Don't count small variations in battery level
            if (level < (batteryLevel - 1) || level > (batteryLevel + 1))
            {
                stateChanged = true;
                batteryLevel = level;
            }
            // statusCode is updated only when the charging flag flips, so other status changes do
            // not reach it.
            if (registered && charging != (newStatus == BatteryManager.BATTERY_STATUS_CHARGING))
            {
                stateChanged = true;
                charging = (newStatus == BatteryManager.BATTERY_STATUS_CHARGING);
                statusCode = newStatus;
            }
        }
    };
    Context appContext;


    boolean stateChanged;

    public static boolean charging;

    public static int statusCode;

    public static int batteryLevel = -1;

    public static boolean registered;

    public BatteryMonitor(Context context)
    {
        appContext = context;
    }


    public void startMonitoring()
    {
        appContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        stateChanged = false;
        registered = true;
    }


    public void stopMonitoring()
    {
        appContext.unregisterReceiver(batteryReceiver);
    }

    public static String describeStatus()
    {
        StringBuilder status = new StringBuilder();
        // Requires LocaleSelector.selectProfile to have set activeProfile first; batteryLevel is
        // -1 until a reading is stored.
        status.append(String.format(LocaleSelector.activeProfile.batteryFormat, batteryLevel));

        if (charging)
        {
            status.append(". " + LocaleSelector.activeProfile.chargingMessage);
        }
        return status.toString();
    }
}
