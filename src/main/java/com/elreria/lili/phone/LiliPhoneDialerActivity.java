/*
 * Shows the caller's name over the lock screen, or the number when the name extra is missing or
 * empty. It then asks the system to dismiss the keyguard and speaks the caller through the shared
 * TtsManager.
 */
package com.elreria.lili.phone;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.voice.TtsManager;

public class LiliPhoneDialerActivity extends Activity {
    String caller;
    TtsManager tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls let the activity appear and turn the screen on while the device is locked;
        // both need API 27.
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        String name = getIntent().getStringExtra("CALLER_NAME");
        String number = getIntent().getStringExtra("PHONE_NUMBER");
        caller = name != null && !name.isEmpty() ? name : number;
        TextView callerView = new TextView(this);
        callerView.setText(caller);
        setContentView(callerView);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardManager.requestDismissKeyguard(this, new DismissKeyguardCallback(this));
        // PhoneCallReceiver, which opens this screen, is MainWindow's: its TtsManager is there.
        tts = TtsManager.getInstance();
        // Stopping first cuts off any current speech so the caller is announced at once.
        tts.stop();
        tts.speak(caller);
    }
}
