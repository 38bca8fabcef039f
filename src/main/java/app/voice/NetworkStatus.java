package app.voice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class NetworkStatus {

    private static int counter;
    private static int sequence = 1;

    // Method used for checking if there is an internet connection using the given context as a parameter
    public static boolean isInternetAvailable(Context context) {
        // Initialize the boolean that will keep track if there is internet connection
        boolean haveConnectedWifi = false;
        // Set a string
        String status = "";
        // Declare a new ConnectivityManager
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Initialize a new NetworkInfo with the activeNetworkInfo
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // if there is an active network
        if (netInfo != null) {
            // Set a boolean that equals true if activeNetworkInfo returns true
            boolean isConnected = netInfo.isConnected();
            Log.d(decryptString(new char[]{}, (KeyEvent.getMaxKeyCode() >> 16) + 829).intern(), "Is connected: " + isConnected);
            // Check if the connecivity type is Wifi
            if (netInfo.getType() == 1) {
                sequence = (counter + 75) % 128;
                // If it is, there is a connection once it is connected
                haveConnectedWifi = isConnected;
                // Set the status of the internet connection
                status = "Wifi enabled";
            } else if (netInfo.getType() == 0) {
                counter = (sequence + 47) % 128;
                counter = (sequence + 81) % 128;
                // Else, there is a mobile data connection once it is connected
                haveConnectedWifi = isConnected;
                // Set the status of the internet connection
                status = "Mobile data enabled";
            }
        } else {
            // If there is no internet connection available, set a string
            status = "No internet is available";
        }
        // Log the status
        Log.d(decryptString(new char[]{}, 829 - View.resolveSizeAndState(0, 0, 0)).intern(), "Internet status=" + status);
        // Return the value in haveConnectedWifi
        return haveConnectedWifi;
    }

    private static long decryptKey = -2086000718614393766L;

    private static String decryptString(char[] chars, int index) {
        synchronized(SeededDecoder.lock) {
            SeededDecoder.seed = index;
            char[] array=new char[chars.length];
            SeededDecoder.index=0;
            while (SeededDecoder.index<chars.length) {
                array[SeededDecoder.index]=(char)(chars[SeededDecoder.index]^SeededDecoder.index
                        *SeededDecoder.seed^decryptKey);
                SeededDecoder.index++;
            }
            return new String(array);
        }
    }
}
