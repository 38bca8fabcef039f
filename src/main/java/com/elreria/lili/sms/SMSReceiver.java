package com.elreria.lili.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import app.voice.PhoneStateMonitor;

public class SMSReceiver extends BroadcastReceiver {
    final SmsManager smsManager;
    BroadcastReceiver resultReceiver;

    public SMSReceiver() {
        this.smsManager = SmsManager.getDefault();
        this.resultReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                getResultCode();
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus.length > 0) {
                    byte[] pdu = (byte[]) pdus[0];
                    String origin = SmsMessage.createFromPdu((byte[]) pdu).getDisplayOriginatingAddress();
                    String bodyMesg = "";
                    for (int i = 0; i < pdus.length; i++) {
                        bodyMesg = bodyMesg + SmsMessage.createFromPdu((byte[]) pdus[i]).getDisplayMessageBody();
                    }
                    ContentValues values = new ContentValues();
                    values.put("address", origin);
                    values.put("body", bodyMesg);
                    context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
                    notifyUser(context);
                }
            } catch (Exception e) {
            }
        }
    }

    void notifyUser(Context context) {
        try {
            if (PhoneStateMonitor.getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(2));
                ringtone.setStreamType(2);
                ringtone.play();
            } else {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
            }
        } catch (Exception e) {
        }
    }
}
