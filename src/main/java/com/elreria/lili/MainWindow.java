/*
 * Runs the voice-driven home screen. onCreate builds the TTS, tone, contact and battery helpers,
 * watches call state and starts the watchdog and key-forwarding services; when TTS reports ready,
 * Speech creates the recognizer on command group 100. Recognized commands reach methods such as
 * placeCall, sendSms or deleteContact, which stop listening and open another screen with a request
 * code that onActivityResult later routes on. The listening, awaitingInput, repeating and
 * waitingForSpeech flags are shared with Speech.onSpeechDone, so each finished prompt leads back
 * into listening.
 */
package com.elreria.lili;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.voice.BatteryMonitor;
import app.voice.Con;
import app.voice.ContactManager;
import app.voice.CrashReporter;
import app.voice.HistoryEntry;
import app.voice.LayoutConfig;
import app.voice.LocaleSelector;
import app.voice.LocalizedDates;
import app.voice.NewContactActivity;
import app.voice.PhoneCallReceiver;
import app.voice.PhonebookActivity;
import app.voice.QueryDialog;
import app.voice.R;
import app.voice.SavedSettings;
import app.voice.SendSmsActivity;
import app.voice.SmsInboxManager;
import app.voice.SmsReaderActivity;
import app.voice.SynthCallback;
import app.voice.TonePlayer;
import app.voice.TtsManager;
import app.voice.UserGuideActivity;
import app.voice.VoiceCommandRecognizer;
import app.voice.VolumeController;
import app.voice.WatchdogService;
import com.elreria.lili.common.LiliPhoneAccessibilityService;

/**
 * The launcher window: speaks, listens for voice commands and opens the other screens.
 */
public class MainWindow extends Activity {
   TtsManager tts;
   /**
    * Stays null until Speech.onTtsReady creates it, which is why stopListening and
    * restartListening check it.
    */
   VoiceCommandRecognizer recognizer;
   ContactManager contactManager;
   BatteryMonitor batteryMonitor;
   TonePlayer tonePlayer;
   /**
    * awaitingInput or waitingForSpeech makes the next onSpeechDone restart listening; repeating,
    * set by reprompt, keeps retryCount from resetting for one prompt; draftSaved is set by
    * SmsResultListener.
    */
   boolean listening, awaitingInput, draftSaved, waitingForSpeech, repeating;
   int retryCount;
   Con.Action pendingAction;
   View micButton;
   TextView statusText;
   SmsInboxManager smsInbox = new SmsInboxManager(this, new SmsResultListener(this));
   /**
    * Match chosen by deleteContact, held until the 309 confirmation returns so onActivityResult
    * can delete its rawContactId.
    */
   SavedSettings pendingDelete;
   final BroadcastReceiver keyReceiver = new KeyReceiver();
   final SynthCallback speech = new Speech();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
      LayoutConfig.configureLayout(this);
      setContentView(LayoutConfig.mainLayout);
      micButton = findViewById(R.id.micButton);
      statusText = findViewById(R.id.statusText);
      LocaleSelector.selectProfile(LocalizedDates.getDeviceLocale(this));
      tts = new TtsManager(this, speech);
      tonePlayer = new TonePlayer(getResources());
      contactManager = new ContactManager(this);
      contactManager.loadContacts();
      batteryMonitor = new BatteryMonitor(this);
      batteryMonitor.startMonitoring();
      ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(new PhoneCallReceiver(this),
            PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
      Intent watchdog = new Intent(this, WatchdogService.class);
      watchdog.putExtra("START_SERVICE", true);
      watchdog.putExtra("PACKAGE_NAME", getPackageName());
      startService(watchdog);
      // The IS_RUNNING extra sets LiliPhoneAccessibilityService's running flag, so volume and
      // center presses come back as broadcasts to keyReceiver.
      Intent keys = new Intent(this, LiliPhoneAccessibilityService.class);
      keys.putExtra("com.elreria.lili.IS_RUNNING", true);
      startService(keys);
   }

   @Override
   protected void onStart() {
      super.onStart();
      tts.attach(speech, this);
      // RECEIVER_NOT_EXPORTED accepts only this app's broadcasts, which is how
      // LiliPhoneAccessibilityService sends the key events.
      ContextCompat.registerReceiver(this, keyReceiver, new IntentFilter("com.elreria.lili.key_event_broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
   }

   @Override
   protected void onStop() {
      unregisterReceiver(keyReceiver);
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      batteryMonitor.stopMonitoring();
      stopListening();
      super.onDestroy();
   }

   void stopListening() {
      if(recognizer != null)
         recognizer.stopListening();
      listening = false;
   }

   /**
    * Stops and restarts the recognizer so each prompt begins a fresh recognition; clearing
    * awaitingInput keeps the next onSpeechDone from restarting it again. Before the recognizer
    * exists only the view is reset.
    */
   void restartListening() {
      resetView();
      awaitingInput = false;
      if(recognizer != null) {
         recognizer.stopListening();
         recognizer.startListening(false);
         listening = true;
      }
   }

   void resetView() {
      if(LayoutConfig.screenTier != 1)
         ((ImageView) micButton).setImageResource(R.drawable.mic_idle);
      else
         micButton.setBackgroundResource(R.drawable.mic_idle);
      statusText.setText("");
   }

   /**
    * Called from RepeatPromptRunnable; stops any current speech first and sets repeating so the
    * next onSpeechDone keeps retryCount.
    */
   static void reprompt(MainWindow window, String prompt) {
      window.awaitingInput = true;
      window.repeating = true;
      window.tts.stop();
      window.tts.speak(prompt);
   }

   void openUserGuide(boolean firstTime) {
      stopListening();
      Intent intent = new Intent(this, UserGuideActivity.class);
      intent.putExtra("FIRST_TIME", firstTime);
      startActivityForResult(intent, 1);
   }

   /**
    * Opens QueryDialog with command group 600; requestCode picks the onActivityResult branch, e.g.
    * 309 for delete confirmation and 214 for the unread-messages notice.
    */
   void speakPrompt(String message, int requestCode, int requestType, boolean requestParameter) {
      stopListening();
      Intent intent = new Intent(this, QueryDialog.class);
      intent.putExtra("COMMANDS_GROUP", 600);
      intent.putExtra("MESSAGE", message);
      intent.putExtra("REQUEST_TYPE", requestType);
      intent.putExtra("REQUEST_PARAMETER", requestParameter);
      startActivityForResult(intent, requestCode);
   }

   SavedSettings findContact(String name) {
      // searchContacts gets 0.25 as its second argument; the first entry is used and an empty list
      // gives null.
      ArrayList<SavedSettings> found = contactManager.searchContacts(name, 0.25D);
      return found.isEmpty() ? null : found.get(0);
   }

   /**
    * Returns false so placeCall and sendSms can return it directly; awaitingInput makes the end of
    * the message restart listening. Example: the name Mario is filled into contactFormat.
    */
   boolean sayNoContact(String name) {
      stopListening();
      awaitingInput = true;
      tts.speak(String.format(LocaleSelector.activeProfile.contactFormat, name));
      return false;
   }

   boolean placeCall(String nameOrNumber) {
      String number = nameOrNumber;
      // A dialable input is used as the number; otherwise the best contact match supplies its
      // first phone number.
      if(!VoiceCommandRecognizer.isDialableNumber(nameOrNumber)) {
         SavedSettings contact = findContact(nameOrNumber);
         if(contact == null)
            return sayNoContact(nameOrNumber);
         number = contact.phoneNumbers[0];
      }
      stopListening();
      startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
      return true;
   }

   boolean sendSms(String nameOrNumber) {
      String name = nameOrNumber, number = nameOrNumber;
      if(!VoiceCommandRecognizer.isDialableNumber(nameOrNumber)) {
         SavedSettings contact = findContact(nameOrNumber);
         if(contact == null)
            return sayNoContact(nameOrNumber);
         name = contact.label;
         number = contact.phoneNumbers[0];
      }
      stopListening();
      Intent intent = new Intent(this, SendSmsActivity.class);
      intent.putExtra("CONTACT_NAME", name);
      intent.putExtra("CONTACT_NUMBER", number);
      startActivityForResult(intent, 501);
      return true;
   }

   boolean readMessages(ArrayList<HistoryEntry> messages) {
      stopListening();
      // Listening is already stopped when an empty list returns false, so the caller must speak
      // something that brings it back.
      if(messages.isEmpty())
         return false;
      Intent intent = new Intent(this, SmsReaderActivity.class);
      intent.putExtra("NOTIFICATIONS_LIST", messages);
      startActivityForResult(intent, 502);
      return true;
   }

   void readNewMessages(boolean fromContact) {
      if(!readMessages(smsInbox.getUnreadMessages())) {
         awaitingInput = true;
         tts.speak(String.format(LocaleSelector.activeProfile.messagesNoticeFormat, 0));
      }
   }

   boolean readMessagesFrom(String contact) {
      SavedSettings found = findContact(contact);
      // The match's index in ContactManager.contacts picks the entry of displayNames that filters
      // the unread messages; false comes back without speech when nothing matches or nothing is
      // unread.
      return found != null && readMessages(smsInbox.getUnreadMessages(
            ContactManager.displayNames.get(ContactManager.contacts.indexOf(found))));
   }

   void addContact(String name) {
      stopListening();
      Intent intent = new Intent(this, NewContactActivity.class);
      intent.putExtra("CONTACT_NAME", name);
      intent.putExtra("CONTACT_NUMBER", "");
      startActivityForResult(intent, 601);
   }

   void deleteContact(String name) {
      pendingDelete = findContact(name);
      if(pendingDelete == null) {
         sayNoContact(name);
         return;
      }
      speakPrompt(String.format(LocaleSelector.activeProfile.confirmNameFormat, pendingDelete.label), 309, 3, false);
   }

   void readContact(String name) {
      stopListening();
      Intent intent = new Intent(this, PhonebookActivity.class);
      intent.putExtra("CONTACT_NAME", name);
      startActivityForResult(intent, 603);
   }

   boolean speakText(String text) {
      if(text.isEmpty())
         return false;
      awaitingInput = true;
      tts.speak(text);
      return true;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(data == null) {
         restartListening();
         return;
      }
      String parameter = data.getStringExtra("PARAMETER");
      int command = data.getIntExtra("COMMAND", 0);
      // These codes return a spoken name or number in PARAMETER and pass it to the matching
      // action; a missing or empty one speaks the cancel message. Example: 201 with PARAMETER
      // Mario calls sendSms with Mario.
      if(requestCode == 101 || requestCode == 201 || requestCode == 301 || requestCode == 308 || requestCode == 310) {
         if(parameter == null || parameter.isEmpty()) {
            speakText(LocaleSelector.activeProfile.cancelledMessage);
         } else if(requestCode == 101) {
            placeCall(parameter);
         } else if(requestCode == 201) {
            sendSms(parameter);
         } else if(requestCode == 301) {
            addContact(parameter);
         } else if(requestCode == 308) {
            deleteContact(parameter);
         } else {
            readContact(parameter);
         }
      } else if(requestCode == 214) {
         // 214 is the unread-messages dialog opened by SmsResultListener; command 5 reads them,
         // anything else resumes listening.
         if(command == 5)
            readNewMessages(false);
         else
            restartListening();
      } else if(requestCode == 309) {
         // pendingDelete is set here, since deleteContact opens the 309 dialog only after a match;
         // command is checked first, so a non-5 answer never calls deleteContact.
         if(command == 5 && contactManager.deleteContact(pendingDelete.rawContactId))
            speakText(LocaleSelector.activeProfile.doneText);
         else
            speakText(LocaleSelector.activeProfile.cancelledMessage);
      } else if(requestCode == 501 && data.getStringExtra("TEXT") != null) {
         if(!smsInbox.send(data.getStringExtra("CONTACT_NUMBER"), data.getStringExtra("TEXT")))
            new Handler(Looper.getMainLooper()).postDelayed(new SmsNotSentRunnable(this), 1000L);
      } else {
         // All other codes, including 1, 502, 601, 603 and a 501 without TEXT, end here.
         String exit = data.getStringExtra("EXIT_MESSAGE");
         if(exit == null || !speakText(exit))
            restartListening();
      }
   }

   class Speech extends SynthCallback {
      @Override
      public void onTtsReady() {
         recognizer = new VoiceCommandRecognizer(MainWindow.this, new CommandDispatcher(MainWindow.this),
               VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND, tts);
         recognizer.setCommandGroup(100);
         awaitingInput = true;
         Handler handler = new Handler(Looper.getMainLooper());
         // Both runnables go to the same main looper, so the ready message is started before the
         // first-start guide opens.
         handler.post(new ReadyMessageRunnable(MainWindow.this));
         SharedPreferences preferences = getSharedPreferences("lili", MODE_PRIVATE);
         // FIRST_START defaults to true and is cleared before the guide is posted, so only the
         // first ready event on a fresh install opens it.
         if(preferences.getBoolean("FIRST_START", true)) {
            preferences.edit().putBoolean("FIRST_START", false).apply();
            handler.post(new FirstStartGuideRunnable(MainWindow.this));
         }
      }

      @Override
      public void onSpeechDone() {
         // Speech that ends with neither flag set leaves the recognizer stopped. repeating lasts
         // one prompt: after reprompt, retryCount keeps its value; after anything else it returns
         // to 0.
         if(awaitingInput || waitingForSpeech) {
            waitingForSpeech = false;
            if(!repeating)
               retryCount = 0;
            repeating = false;
            restartListening();
         }
      }
   }

   class KeyReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         int keyCode = intent.getIntExtra("KEY_EVENT_CODE", 0);
         // Only key-up events act, so a press counts once; a missing action extra reads as 0,
         // which is ACTION_DOWN, and is ignored.
         if(intent.getIntExtra("KEY_EVENT_ACTION", 0) != KeyEvent.ACTION_UP)
            return;
         if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            VolumeController.syncMusicVolume(getApplicationContext());
            tonePlayer.playWithStreamVolume(getApplicationContext());
         } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VolumeController.lowerMusicVolume(getApplicationContext());
            tonePlayer.playWithStreamVolume(getApplicationContext());
         } else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            tts.stop();
            restartListening();
         }
      }
   }
}
