package com.elreria.lili.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.voice.DummySmsActivity;
import app.voice.ByteDecodeScratch;

public class DummySmsService extends Service {

    private static int guardCounter = 1;

    private static char[] encodedData = null;

    private static int toggleCounter;

    static {
        encodedData = new char[]{
        };
    }

    @Override
    public void onDestroy() {
        int i = (guardCounter + 15) % 128;
        toggleCounter = i;
        super.onDestroy();
        guardCounter = (toggleCounter + 59) % 128;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(decodeString(new byte[]{}, true, new int[]{}).intern(), "DUMMY SMS SERVICE START");
        Intent i = new Intent(this, DummySmsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        int result = super.onStartCommand(intent, flags, startId);
        toggleCounter = (guardCounter + 11) % 128;
        return result;
    }

    // Decodes an obfuscated string
    private static String decodeString(byte[] commands, boolean reverse, int[] params) {
        if (params.length == 0) return "";
        String result;
        synchronized (ByteDecodeScratch.lock) {
            int startAddr = params[0];
            int length = params[1];
            int offset = params[2];
            int rotateBy = params[3];
            char[] result2 = new char[length];
            System.arraycopy(encodedData, startAddr, result2, 0, length);
            if (commands != null) {
                char[] encpdudata = new char[length];
                char old = 0;
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    if (commands[ByteDecodeScratch.index] == 1) {
                        encpdudata[ByteDecodeScratch.index] = (char) ((result2[ByteDecodeScratch.index] << 1) + 1 - old);
                    } else {
                        encpdudata[ByteDecodeScratch.index] = (char) ((result2[ByteDecodeScratch.index] << 1) - old);
                    }
                    char old2 = encpdudata[ByteDecodeScratch.index];
                    old = old2;
                    ByteDecodeScratch.index++;
                }
                result2 = encpdudata;
            }
            if (rotateBy > 0) {
                char[] encpdudata2 = new char[length];
                System.arraycopy(result2, 0, encpdudata2, 0, length);
                System.arraycopy(encpdudata2, 0, result2, length - rotateBy, rotateBy);
                System.arraycopy(encpdudata2, rotateBy, result2, 0, length - rotateBy);
            }
            if (reverse) {
                char[] encpdudata3 = new char[length];
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    encpdudata3[ByteDecodeScratch.index] = result2[(length - ByteDecodeScratch.index) - 1];
                    ByteDecodeScratch.index++;
                }
                result2 = encpdudata3;
            }
            if (offset > 0) {
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < length) {
                    result2[ByteDecodeScratch.index] = (char) (result2[ByteDecodeScratch.index] - params[2]);
                    ByteDecodeScratch.index++;
                }
            }
            result = new String(result2);
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            toggleCounter = (guardCounter + 15) % 128;
            toggleCounter = (guardCounter + 41) % 128;
            return null;
        } catch (Exception e) {
            throw e;
        }
    }
}
