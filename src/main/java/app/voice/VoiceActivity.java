package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class VoiceActivity extends Activity {
    boolean isSpeaking;
    boolean callEnded;
    View micView;
    String currentText;
    TtsManager tts;
    VoiceCommandRecognizer recognizer;
    TonePlayer tones;
    Handler handler;
    ExitCallbacks callbacks = new ExitCallbacks(this);
    SynthCallback synthListener = new SynthListener(this);
    SelectionState callListener = new CallStateListener(this);
    BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int keyCode = intent.getIntExtra("KEY_EVENT_CODE", 0);
            int keyAction = intent.getIntExtra("KEY_EVENT_ACTION", 0);
            if (keyAction != KeyEvent.ACTION_UP) {
                return;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                VolumeController.syncMusicVolume(getApplicationContext());
                tones.playWithStreamVolume(getApplicationContext());
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                VolumeController.lowerMusicVolume(getApplicationContext());
                tones.playWithStreamVolume(getApplicationContext());
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && isSpeaking) {
                tts.stop();
                isSpeaking = false;
                refreshState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutConfig.editorLayout);
        micView = findViewById(R.id.voiceStatus);
        ((TextView) findViewById(R.id.infoText)).setText(getIntent().getStringExtra("EDITOR_TEXT"));
        tones = new TonePlayer(getResources());
        handler = new Handler(Looper.getMainLooper());
        tts = TtsManager.getInstance();
        recognizer = new VoiceCommandRecognizer(this, callbacks, VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND, tts);
        recognizer.setCommandGroup(600);
        recognizer.globalCommandsEnabled = false;
        showResult(getIntent().getStringExtra("MESSAGE") + " " + getIntent().getStringExtra("TEXT"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callEnded) {
            new ExitAfterCallRunnable(callbacks).run();
            return;
        }
        ContextCompat.registerReceiver(this, keyReceiver, new IntentFilter("com.elreria.lili.key_event_broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        tts.attach(synthListener, this);
        PhoneCallReceiver.setCallListener(callListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            recognizer.stopListening();
            unregisterReceiver(keyReceiver);
        } catch (Exception e) {
        }
    }

    void showResult(String text) {
        isSpeaking = true;
        currentText = text;
        tts.stop();
        tts.attach(synthListener, this);
        tts.speak(currentText);
    }

    void refreshState() {
        recognizer.stopListening();
        recognizer.startListening(false);
    }
}
