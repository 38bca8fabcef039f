package app.voice;

import android.telephony.PhoneStateListener;

class PhoneStatusListener extends PhoneStateListener {
    final PhoneStateMonitor monitor;

    PhoneStatusListener(PhoneStateMonitor monitor) {
        this.monitor = monitor;
    }
}
