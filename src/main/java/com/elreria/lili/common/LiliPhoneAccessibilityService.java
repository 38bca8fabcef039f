/*
 * Forwards volume-up, volume-down and center presses as app broadcasts to MainWindow's KeyReceiver
 * and consumes them, but only while the static running flag is set. MainWindow's IS_RUNNING start
 * sets the flag; an OPERATION extra of 2 clears it.
 */
package com.elreria.lili.common;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class LiliPhoneAccessibilityService extends AccessibilityService {
    static boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a START_STICKY restart, leaves running unchanged.
        if (intent != null) {
            if (intent.getBooleanExtra("com.elreria.lili.IS_RUNNING", false)) {
                running = true;
            } else if (intent.getIntExtra("OPERATION", 0) == 2) {
                running = false;
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Other keys, or any key while not running, return false so the system handles them
        // normally.
        if (!running || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_CENTER)) {
            return false;
        }
        Intent intent = new Intent("com.elreria.lili.key_event_broadcast");
        intent.putExtra("KEY_EVENT_CODE", keyCode);
        // Both down and up events are sent; KeyReceiver acts only on up.
        intent.putExtra("KEY_EVENT_ACTION", event.getAction());
        sendBroadcast(intent);
        return true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
