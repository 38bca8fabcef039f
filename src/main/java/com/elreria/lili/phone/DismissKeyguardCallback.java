/*
 * Receives the result of LiliPhoneDialerActivity's keyguard dismiss request and logs a success.
 * Both callbacks advance two static counters, guardCounter and toggleCounter, modulo 128 and
 * branch on their parity, so each call depends on the calls made before it. decodeWord builds the
 * log tag while holding SeededDecoder.lock.
 */
package com.elreria.lili.phone;

import android.app.KeyguardManager;
import android.util.Log;
import android.view.KeyEvent;

import app.voice.SeededDecoder;

class DismissKeyguardCallback extends KeyguardManager.KeyguardDismissCallback {
    final LiliPhoneDialerActivity activity;

    private static long keySeed = 2294715675128216374L;

    private static int guardCounter = 1;

    private static int toggleCounter;

    DismissKeyguardCallback(LiliPhoneDialerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismissError() {
        // From the initial guardCounter of 1 this gives 86, which is even.
        int counter0 = (DismissKeyguardCallback.guardCounter + 85) % 128;
        DismissKeyguardCallback.toggleCounter = counter0;
        boolean notEven = (counter0 % 2) != 0;
        super.onDismissError();
        if (notEven) {
            // Always throws NullPointerException
            ((DismissKeyguardCallback) null).superHashCode();
        }
    }

    @Override
    public void onDismissSucceeded() {
        // With toggleCounter at its initial 0 this gives 49, which is odd, so the else branch
        // picks the key; either branch calls super.onDismissSucceeded first.
        int counter0 = (DismissKeyguardCallback.toggleCounter + 49) % 128;
        DismissKeyguardCallback.guardCounter = counter0;
        String tag;
        if ((counter0 % 2) == 0) {
            super.onDismissSucceeded();
            tag = decodeWord(new char[]{}, 44983 / (KeyEvent.getMaxKeyCode() - 40));
        } else {
            super.onDismissSucceeded();
            tag = decodeWord(new char[]{}, (KeyEvent.getMaxKeyCode() >> 16) + 44983);
        }
        Log.d(tag.intern(), "Keygyad lock dismissed");
        int counter1 = (DismissKeyguardCallback.guardCounter + 71) % 128;
        DismissKeyguardCallback.toggleCounter = counter1;
        if ((counter1 % 2) != 0) {
            try {
                int _error = 17 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes an obfuscated string
    private static String decodeWord(char[] encoded, int key) {
        String result;
        synchronized (SeededDecoder.lock) {
            SeededDecoder.seed = key;
            char[] decoded = new char[encoded.length];
            SeededDecoder.index = 0;
            while (SeededDecoder.index < encoded.length) {
                decoded[SeededDecoder.index] = (char) (encoded[SeededDecoder.index] ^ (SeededDecoder.index * SeededDecoder.seed) ^ keySeed);
                SeededDecoder.index++;
            }
            result = new String(decoded);
        }
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
