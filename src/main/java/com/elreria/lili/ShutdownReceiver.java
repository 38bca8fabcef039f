package com.elreria.lili;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewConfiguration;

import app.voice.DecodeState;

public class ShutdownReceiver extends BroadcastReceiver {
    private static int toggleState = 1;

    private static int guardIndex;

    static {
        initStatics();
        char c1 = (char) (ViewConfiguration.getTouchSlop() >> 8);
        char[] encodedData = new char[]{
        };
        long c2 = -1692753625 - android.view.Gravity.getAbsoluteGravity(0, 0);
        char[] c3 = {};
        char[] keys = {};
        logTag = ShutdownReceiver.decodeString(c1, encodedData, (int) c2, c3, keys).intern();
        int counter = ShutdownReceiver.toggleState + 69;
        ShutdownReceiver.guardIndex = counter % 128;
    }

    static final String logTag;

    @Override
    public void onReceive(Context context, Intent intent) {
        char c1 = (char) TextUtils.getTrimmedLength("");
        char[] data = {
        };
        long c2 = ViewConfiguration.getGlobalActionKeyTimeout();
        char[] dataCopy = {};
        char[] keys = {};
        String prefix = decodeString(c1, data, (c2 < 0 ? -1 : (c2 == 0 ? 0 : 1)) + 1327595581, dataCopy, keys).intern();
        String suffix = intent.getAction();
        char c3 = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        long c4 = Color.blue(0) - 1692753625;
        char[] c5 = {};
        char[] c6 = {};
        Log.i(decodeString(c3, c5, (int) c4, c6, c6).intern(), prefix + suffix);
        int updatedModulus = (ShutdownReceiver.guardIndex + 77) % 128;
        ShutdownReceiver.toggleState = updatedModulus;
        if ((updatedModulus % 2) == 0) {
            // Always throws NullPointerException
            ((ShutdownReceiver) null).superHashCode();
        }
    }

    // Decodes an obfuscated string
    private static String decodeString(char c1, char[] initialState, int indexOffset, char[] initialDecodedData, char[] encodedChars) {
        if (initialDecodedData.length == 0) return "";
        char[] dataCopy;
        char[] dataCopy2;
        synchronized (DecodeState.decodeLock) {
            dataCopy = initialDecodedData.clone();
            dataCopy2 = initialState.clone();
            dataCopy[0] = (char) (c1 ^ dataCopy[0]);
            dataCopy2[2] += (char) indexOffset;
            int length = encodedChars.length;
            char[] decodedChars = new char[length];
            DecodeState.byteIndex = 0;
            while (DecodeState.byteIndex < length) {
                int a = (DecodeState.byteIndex + 2) % 4;
                int k = (DecodeState.byteIndex + 3) % 4;
                DecodeState.currentChar = (char) ((dataCopy2[a] + (dataCopy[DecodeState.byteIndex % 4] * 32718)) % 65535);
                dataCopy2[k] = (char) ((dataCopy2[a] + (dataCopy[k] * 32718)) / 65535);
                dataCopy[k] = DecodeState.currentChar;
                decodedChars[DecodeState.byteIndex] = (char) (dataCopy[k] ^ encodedChars[DecodeState.byteIndex] ^ (ShutdownReceiver.mixSeed ^ ShutdownReceiver.mixCounter) ^ ShutdownReceiver.keyChar);
                DecodeState.byteIndex++;
            }
            return new String(decodedChars);
        }
    }

    private static long mixSeed;

    private static int mixCounter;

    private static char keyChar;

    static void initStatics() {
        ShutdownReceiver.mixSeed = -4141992849428909490L;
        ShutdownReceiver.mixCounter = 0;
        ShutdownReceiver.keyChar = '\000';
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
