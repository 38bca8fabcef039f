/*
 * Collects a new contact's name and phone number by voice and saves the contact. The name comes
 * from the starting intent and is checked and confirmed through QueryDialog; each dialog is
 * started for a result, and its request code (303 name re-entry, 304 name confirmation, 305 and
 * 306 number confirmation, 307 extra digits) selects the branch in onActivityResult. Number
 * prompts are spoken through TtsManager, WordHighlightListener restarts the VoiceCommandRecognizer
 * when the speech ends, and ContactRecognitionListener appends the recognized digits to
 * spokenNumber. Ordinary exits set an OK result with an EXIT_MESSAGE extra and detach speech
 * callbacks; an incoming call, seen by the phone-state listener or in a dialog's CALL_IN_PROGRESS
 * extra, makes the activity finish without a result.
 */
package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/***
 * NewContactActivity is used to get a new contact data, name and phone number.
 * It asks for the name and confirms it with a query dialog, then asks for the number
 * and confirms it the same way.
 * After the number is confirmed the contact is saved and the activity returns
 * to the caller with an exit message.
 */

public class NewContactActivity extends Activity {

  // key for the tag decoder
  private static int[] decodeKey = {};
  /**
   * Seed for the character permutation in decodeCallTag and multiplier in its XOR mixing step.
   */
  private static long callTagKey = -2858373115011326929L;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, so this call has to stay ahead of
    // the layout being set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(LayoutConfig.dictationLayout);
    statusView =findViewById(R.id.image);

    // Tone player that the key receiver uses to play a sound at the current stream volume after
    // each volume change.
    messageBuilder = new TonePlayer(getResources());
    keyReceiver = new KeyEventReceiver();
    keyReceiver.owner = this;
    tts= TtsManager.getInstance();

    // The listener field is an instance initializer, so it already exists when onCreate runs and
    // can be handed to the recognizer here.
    recognizer = new VoiceCommandRecognizer(this, listener, VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_TEXT, tts);
    recognizer.globalCommandsEnabled=false;

    contactName = getIntent().getStringExtra("CONTACT_NAME");

    // The passed-in number is only logged; it is replaced by an empty string when the name is
    // confirmed and number dictation begins.
    spokenNumber = getIntent().getStringExtra("CONTACT_NUMBER");
    Log.i(decodeString(new int[]{}, getApplicationInfo().targetSdkVersion - 19).intern(),"Contact name="+contactName+" Number="+spokenNumber);

    contactMatcher = new ContactManager(this);

    // Both flags start false: no "say again" request yet, so confirmations use request 305, and no
    // call has interrupted the activity.
    callPending = false;
    callInProgress = false;
    // Main-looper handler for the delayed exit and retry runnables, so they run on the UI thread.
    uiHandler = new Handler(Looper.getMainLooper());
    // validate the name and ask to confirm it
    if (checkNameValid(contactName)) promptConfirmNumber(contactName);
  }

  /**
   * Status indicator; on screen tier 1 its background colour is set, otherwise it is cast to
   * ImageView, so the layout must supply an ImageView for those tiers.
   */
  View statusView;

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stopping and unregistering are wrapped together because onStart may have skipped
    // registration (when a call was in progress), and unregistering a receiver that is not
    // registered throws IllegalArgumentException.
    try {
      recognizer.stopListening();
      if (keyReceiver !=null) {
        unregisterReceiver(keyReceiver);
      }
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d(decodeString(new int[]{}, 9 - TextUtils.getOffsetAfter("", 0)).intern(), "NewContactActivity onStart");

    // I have to stop speaking and listenning if there is interrupting call
    if(callInProgress){
      // callInProgress is set by the phone-state listener or by a dialog's result, so coming back
      // to the foreground after a call ends the activity without a result and without registering
      // anything.
      recognizer.stopListening();
      if (tts != null) tts.attach(null, null);
      finish();
    }
    else {
      // create local key broadcast receiver
      IntentFilter keyfilter = new IntentFilter("com.elreria.lili.key_event_broadcast");
      // Registered as not exported, so only broadcasts from this app reach it; onStop unregisters
      // it, giving one registration per start/stop pair.
      ContextCompat.registerReceiver(this, keyReceiver, keyfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
      // ONLY when we get here make sure we can synthesize speech
      if (tts != null) tts.attach(synthListener,this);
      // add listener for phone callst
      PhoneCallReceiver.setCallListener(phoneStateListener);
    }
  }

  /***
   * This is key receviver for both key volume buttons
   */
  static class KeyEventReceiver extends BroadcastReceiver {

    /**
     * Source chars that decodeTag copies from, indexed by its params.
     */
    private static char[] encodedChars = {};

    /**
     * Set in onCreate before the receiver can be registered in onStart, so onReceive always has an
     * activity to use.
     */
    NewContactActivity owner;

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(decodeTag(new byte[]{}, true, new int[]{}).intern(), "MainWindow Keyboard receiver");
      int eventCode = intent.getIntExtra("KEY_EVENT_CODE", 0);
      int eventAction = intent.getIntExtra("KEY_EVENT_ACTION", 0);
      // Only key-up events act, since the nested checks reduce to action == ACTION_UP; key-down
      // and other actions fall through with no effect.
      if (eventCode == KeyEvent.KEYCODE_VOLUME_UP) {

        if (eventAction != KeyEvent.ACTION_DOWN) {
          if (eventAction == KeyEvent.ACTION_UP) {
            VolumeController.syncMusicVolume(owner.getApplicationContext());
            owner.messageBuilder.playWithStreamVolume(owner.getApplicationContext());
          }
        }
      }
      if (eventCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        if (eventAction != KeyEvent.ACTION_DOWN) {
          if (eventAction == KeyEvent.ACTION_UP) {
            VolumeController.lowerMusicVolume(owner.getApplicationContext());
            owner.messageBuilder.playWithStreamVolume(owner.getApplicationContext());
          }
        }
      }
    }

    /**
     * Same transform as ContactRecognitionListener.decodeText (running difference, left rotation,
     * optional reversal, shift subtraction) applied to this class's own encodedChars, under the
     * same shared ByteDecodeScratch lock.
     */
    private static String decodeTag(byte[] choiceData, boolean reverse, int[] params) {
      if (params.length == 0) return "";
      String result;
      synchronized (ByteDecodeScratch.lock) {
        int start = params[0];
        int len = params[1];
        int shift = params[2];
        int rotate = params[3];

        char[] decoded = new char[len];
        System.arraycopy(encodedChars, start, decoded, 0, len);

        if (choiceData != null) {
          char[] previous = new char[len];
          ByteDecodeScratch.index = 0;
          char prevValue = 0;
          while (ByteDecodeScratch.index < len) {
            if (choiceData[ByteDecodeScratch.index] == 1) {
              previous[ByteDecodeScratch.index] = (char) (((decoded[ByteDecodeScratch.index] << 1) + 1) - prevValue);
            } else {
              previous[ByteDecodeScratch.index] = (char) ((decoded[ByteDecodeScratch.index] << 1) - prevValue);
            }
            prevValue = previous[ByteDecodeScratch.index];
            ByteDecodeScratch.index++;
          }
          decoded = previous;
        }

        if (rotate > 0) {
          char[] rotated = new char[len];
          System.arraycopy(decoded, 0, rotated, 0, len);
          System.arraycopy(rotated, 0, decoded, len - rotate, rotate);
          System.arraycopy(rotated, rotate, decoded, 0, len - rotate);
        }

        if (reverse) {
          char[] previous = new char[len];
          ByteDecodeScratch.index = 0;
          while (ByteDecodeScratch.index < len) {
            previous[ByteDecodeScratch.index] = decoded[len - ByteDecodeScratch.index - 1];
            ByteDecodeScratch.index++;
          }
          decoded = previous;
        }

        if (shift > 0) {
          ByteDecodeScratch.index = 0;
          while (ByteDecodeScratch.index < len) {
            decoded[ByteDecodeScratch.index] = (char) (decoded[ByteDecodeScratch.index] - params[2]);
            ByteDecodeScratch.index++;
          }
        }

        result = new String(decoded);
      }
      return result;
    }
  }

  /**
   * True from the moment a prompt starts being spoken until WordHighlightListener sees the speech
   * end or resetStatus runs; only while it is true does end of speech restart recognition.
   */
  boolean recognizing;

  KeyEventReceiver keyReceiver;


  /**
   * Text of the prompt being spoken; WordHighlightListener cuts the current word out of it using
   * the synthesizer's character range.
   */
  String currentText;

  VoiceCommandRecognizer recognizer;

  Handler uiHandler;
  Con.ConState listenState = Con.ConState.SLEEP;

  // delegate listener for the recognition results
  CommandListener listener = new ContactRecognitionListener(this);

  /**
   * Count of invalid numbers in the current attempt; reaching 2 ends the activity with the
   * cancelled message.
   */
  int retryCount;
  /**
   * Count of recognition errors since the last matchesFirstContact call;
   * ContactRecognitionListener exits at 2.
   */
  int errorCount;
  String spokenNumber; // number string collected so far
  String contactName;

  TonePlayer messageBuilder;
  TtsManager tts;
  ContactManager contactMatcher;
  ArrayList<SavedSettings> matches;
  /**
   * Set once the user asks to say the number again (request 305, command 6); afterwards
   * confirmations go through request 306.
   */
  boolean callPending;
  /**
   * Set on an incoming call or from a dialog's CALL_IN_PROGRESS extra; onStart and
   * onActivityResult finish the activity when it is true.
   */
  boolean callInProgress;

  // speak the prompt and start recognition when speech ends
  private void startRecognizing(String text) {
    // Listening is not started here: the prompt is marked with recognizing and spoken, and
    // WordHighlightListener starts recognition when the speech-done callback arrives.
    if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
    recognizing = true;
    currentText = text;

    // Any speech still playing is stopped and the synth listener re-attached, so the done event
    // that follows belongs to this prompt.
    tts.stop();
    tts.attach(synthListener,this);
    tts.speak(currentText);
  }

  /**
   * Phone-state callback: on ringing it marks a call in progress and stops speech and listening;
   * exceptions from either are ignored so the flag is set regardless.
   */
  SelectionState phoneStateListener = new SelectionState() {

    @Override
    public void select(int state) {
        String  localClass = NewContactActivity.this.getClass().getName();
        // Only logged; the end-of-call flag does not change what this listener does.
        boolean endOfCall = PhoneCallReceiver.endOfCall;
        Log.i(decodeCallTag(new char[]{}, -TextUtils.indexOf("", '0')).intern(), "Current Activity=" + localClass
                + " PHONE CALLBACK STATE " + state + " EndOfCall " + endOfCall);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
          try {
            callInProgress = true;
            tts.stop();
            recognizer.stopListening();
          } catch (Exception e) {
            // if error ignore
          }
        }
    }
  };

  void returnContactResult(){
    SavedSettings saver = new SavedSettings();
    String[] arrayName = contactName.split("");
    contactName = "";

    // Each non-empty piece gets its first character upper-cased, and one space is placed between
    // consecutive pieces.
    for (int i=0; i< arrayName.length;i++){
      String arrayItem = arrayName[i];
      if (arrayItem.length()>0) {
        String capitalized = arrayItem.substring(0, 1).toUpperCase() + arrayItem.substring(1);
        contactName+= capitalized;
      }
      if (i< arrayName.length-1) contactName+= " ";
    }
    saver.label = contactName;
    saver.phoneNumbers[0] = spokenNumber;
    String message;
    // On a successful insert the contact list is reloaded and the saved message is formatted with
    // the rebuilt name; on failure the message is the not-saved text followed by ". " and the
    // hint.
    if (contactMatcher.insertContact(this,saver)) {
      contactMatcher.loadContacts();
      message = String.format(LocaleSelector.activeProfile.contactSavedFormat, contactName);
    }
    else {
      message = LocaleSelector.activeProfile.contactNotSavedMessage + ". " + LocaleSelector.activeProfile.contactNotSavedHint;
    }
    Intent intent = new Intent();
    intent.putExtra("EXIT_MESSAGE", message);
    setResult(RESULT_OK, intent);
    // The activity's speech callbacks are detached before finishing, as on every exit path that
    // sets a result.
    tts.attach(null, null);
    finish();
  }

  /**
   * Returns true (go on) when the search finds nothing or when the first hit's "label familyName",
   * lower-cased and trimmed, differs from the lower-cased name; on an exact match it opens the
   * existing-contact dialog and returns false. Each branch resets errorCount. Example: a first hit
   * "Ann" / "Lee" gives "ann lee", which equals "Ann Lee" lower-cased, so false is returned.
   */
  boolean matchesFirstContact(String name){
    matches = contactMatcher.searchContacts(name, 0.35);
    int maxResults = matches.size();
    Log.d(decodeString(new int[]{}, 9 - (ViewConfiguration.getEdgeSlop() >> 16)).intern(),"Contacs found="+maxResults);
    if (matches.size()==0){
      // reset error count
      errorCount =0;
      return true;
    }
    else {
      SavedSettings first = matches.get(0);
      boolean noMatch = (!(first.label + " " + first.familyName).toLowerCase().trim().equals(name.toLowerCase()));
      if (noMatch){
        // reset error count
        errorCount =0;
        return true;
      }
      else{
        // reset error count
        errorCount =0;
        showNoMatchPrompt();
        return false;
      }
    }
  }

  /***
   * show dialog when the first found contact matches the name exactly
   */
  void showNoMatchPrompt() {
    if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
    Intent intent = new Intent(this, QueryDialog.class);
    intent.putExtra("COMMANDS_GROUP", 600);
    intent.putExtra("MESSAGE", LocaleSelector.activeProfile.existingContactMessage);
    intent.putExtra("REQUEST_TYPE", 2);
    intent.putExtra("REQUEST_PARAMETER", true);
    this.startActivityForResult(intent, 303);
  }

  /**
   * Stops any running session before starting a new one, so recognition always begins fresh after
   * a prompt.
   */
  void restartRecognition() {
    recognizer.stopListening();
    recognizer.startListening(false);
  }

  /**
   * Shared re-prompt path: clears the status, switches the recognizer back to text mode and speaks
   * the prompt; the answer then reaches ContactRecognitionListener, not onActivityResult.
   */
  void restartWithPrompt(String prompt) {
    resetStatus();
    recognizer.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_TEXT);
    startRecognizing(prompt);
  }

  /***
   * check that name is recognized contact name and not any kind of commands
   * case command try to show dialog asking to recognize contact name again
   * @param name
   * @return true if name is correct, false if show query dialog
   */

  boolean checkNameValid(String name){
    // A name containing a known command keyword is rejected with the name-is-command dialog; a
    // dialable number or a name of at most five words is accepted; anything else gets the
    // invalid-name dialog. Both dialogs use request 303, so the new answer is validated again, and
    // callers must stop when false is returned.
    if (VoiceCommandRecognizer.containsKnownKeyword(name)){
      if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
      else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
      // dialog asking to recognize contact name again
      Intent intent = new Intent(this, QueryDialog.class);
      intent.putExtra("COMMANDS_GROUP", 600);
      intent.putExtra("MESSAGE", LocaleSelector.activeProfile.nameIsCommandMessage);
      intent.putExtra("REQUEST_TYPE", 2);
      intent.putExtra("REQUEST_PARAMETER", true);
      this.startActivityForResult(intent, 303);
      // simply exit but promp with dialog!!!!!!
      return false;
    }
    else if(VoiceCommandRecognizer.isDialableNumber(name)||LocalizedDates.hasAtMostWords(name,5)){
      return true;
    }
    else {
      if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
      else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);

      Intent intent = new Intent(this, QueryDialog.class);
      intent.putExtra("COMMANDS_GROUP", 600);
      intent.putExtra("MESSAGE", LocaleSelector.activeProfile.invalidNameMessage);
      intent.putExtra("REQUEST_TYPE", 2);
      intent.putExtra("REQUEST_PARAMETER", true);
      this.startActivityForResult(intent, 303);
      // simply exit but promp with dialog
      return false;
    }
  }


  // ask to confirm the recognized name
  void promptConfirmNumber(String name){
    if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
    Intent intent = new Intent(this, QueryDialog.class);
    intent.putExtra("COMMANDS_GROUP", 600);
    String queryText;
    // A dialable name is passed through joinCharsWithComma before being put into the confirmation
    // text; other names are used as they are.
    if (VoiceCommandRecognizer.isDialableNumber(name)) queryText = String.format(LocaleSelector.activeProfile.confirmNameFormat, LocalizedDates.joinCharsWithComma(name));
    else queryText = String.format(LocaleSelector.activeProfile.confirmNameFormat, name);
    intent.putExtra("MESSAGE", queryText);
    intent.putExtra("REQUEST_TYPE", 3);
    intent.putExtra("REQUEST_PARAMETER", false);
    // Request 304: command 5 accepts the name and starts number dictation, 6 returns with the
    // back-to-main message and anything else cancels.
    this.startActivityForResult(intent, 304);
  }

  /**
   * First number confirmation (request 305); INFO_TEXT carries the raw digits alongside the
   * formatted message.
   */
  void showInfoPrompt(String numberString){
    if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
    Intent intent = new Intent(this, QueryDialog.class);
    intent.putExtra("COMMANDS_GROUP", 600);
    String queryText = String.format(LocaleSelector.activeProfile.confirmNumberFormat, LocalizedDates.joinCharsWithComma(numberString));
    intent.putExtra("MESSAGE", queryText);
    intent.putExtra("REQUEST_TYPE", 3);
    intent.putExtra("REQUEST_PARAMETER", false);
    intent.putExtra("INFO_TEXT", numberString);
    this.startActivityForResult(intent, 305);
  }

  /**
   * Same dialog as showInfoPrompt but with request 306, whose command 6 cancels instead of asking
   * for the number again.
   */
  void showRetryPrompt(String numberString){
    if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
    Intent intent = new Intent(this, QueryDialog.class);
    intent.putExtra("COMMANDS_GROUP", 600);
    String queryText = String.format(LocaleSelector.activeProfile.confirmNumberFormat, LocalizedDates.joinCharsWithComma(numberString));
    intent.putExtra("MESSAGE", queryText);
    intent.putExtra("REQUEST_TYPE", 3);
    intent.putExtra("REQUEST_PARAMETER", false);
    intent.putExtra("INFO_TEXT", numberString);
    this.startActivityForResult(intent, 306);
  }

  /**
   * Request 307 dialog; its PARAMETER carries further spoken digits, which onActivityResult
   * validates and appends to spokenNumber.
   */
  void promptRepeat() {
    if (LayoutConfig.screenTier == 1) statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    else ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);

    Intent intent = new Intent(this, QueryDialog.class);
    intent.putExtra("COMMANDS_GROUP", 600);
    intent.putExtra("MESSAGE", LocaleSelector.activeProfile.repeatNumberMessage);
    intent.putExtra("REQUEST_TYPE", 2);
    intent.putExtra("REQUEST_PARAMETER", true);
    this.startActivityForResult(intent, 307);
  }

// in some cases we recognize words instead of digits 55,77 etc, change it again and again as it happens
  String normalizeSpeech(String inputText){
    // Replaces every occurrence of each blankWords entry from index 1 onward with the
    // specialSymbols entry at the same index, so specialSymbols must be at least as long as
    // blankWords.
    for (int i=1;i< recognizer.blankWords.length;i++){
      if (!(inputText.indexOf(recognizer.blankWords[i])<0)){
        inputText = inputText.replace(recognizer.blankWords[i], recognizer.specialSymbols[i]);
      }
    }
    return inputText;
  }

  /**
   *
   * @param requestCode - one of predefined request codes
   * @param resultCode - standard result code
   * @param data - dialog result
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    String tag = decodeString(new int[]{}, getPackageName().length() - 10).intern();
    try {
      Log.i(tag, "MainWindow onActivityResult Result=" + resultCode + " Request Code=" + requestCode);
      if (data != null) {
        // Checked before the request code, so a call reported by any dialog stops listening and
        // finishes without setting a result.
        callInProgress = data.getBooleanExtra("CALL_IN_PROGRESS", false);
        Log.e(tag, "CallInProgress=" + callInProgress);
        if (callInProgress) {
          recognizer.stopListening();
          if (tts != null) tts.attach(null, null);
          finish();
          return;
        }
      }
      // if confirm name
      if (requestCode == 303) {
        // if main menu exit with exit message
        if (data == null) return;

        int command = data.getIntExtra("COMMAND", 0);
        String result = data.getStringExtra("PARAMETER");
        Log.i(tag, "Command=" + command + " parameter=" + result);
        // check exit to main request
        if (command == 6) {
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.backToMainMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        } else {
          // A non-empty answer becomes the new contact name and goes through the same checks as
          // the name from the intent; an empty answer cancels.
          if (!result.isEmpty()){
            resetStatus();
            contactName = result;
            // A false result means checkNameValid has already opened another 303 dialog, so
            // nothing more is done here.
            if (!checkNameValid(result)) return;
            if (matchesFirstContact(result)) {
              promptConfirmNumber(result);
            }
          }
          else{
            Intent exitIntent = new Intent();
            exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
            setResult(Activity.RESULT_OK, exitIntent);
            tts.attach(null, null);
            finish();
          }
        }
      } else if (requestCode == 304) {
        if (data == null) return;
        int command = data.getIntExtra("COMMAND", 0);
        Log.i(tag, "Command=" + command + " parameter=" + data.getStringExtra("PARAMETER"));
        // check exit to main request
        if (command == 6) {
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.backToMainMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        } else if (command == 5) {
          // name was confirmed, now ask for the number
          if (matchesFirstContact(contactName)) {
            // retryCount starts at 1 here, so the first invalid number already reaches the limit
            // of 2 in ContactRecognitionListener and ends the activity.
            retryCount =1;
            spokenNumber= "";
            restartWithPrompt(LocaleSelector.activeProfile.sayNumberPrompt);
          }
        }
        else { // any no? and anything violcing the contact
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        }
      } else if (requestCode == 305) {
        // if received any event
        if (data == null) return;
        int command = data.getIntExtra("COMMAND", 0);
        if (command == 6) {
          // say the number again
          resetStatus();
          // Saying the number again clears the digits, resets retryCount to 0 (one re-prompt
          // allowed) and sets callPending so the next confirmation uses request 306.
          callPending = true;
          retryCount = 0;
          spokenNumber = "";
          String promptString = LocaleSelector.activeProfile.sayNumberAgainPrompt;
          startRecognizing(promptString);
        }
        else if (command == 5) {
          resetStatus();
          retryCount = 0;
          // Command 5 keeps the digits collected so far and opens the 307 dialog to collect more.
          promptRepeat();
        }
        else {
          resetStatus();
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        }
      }
      else if (requestCode == 306){
        if (data == null) return;
        // if main menu exit with exit message
        int command = data.getIntExtra("COMMAND", 0);
        // Unlike request 305, command 6 here cancels and finishes instead of restarting dictation.
        if (command == 6) {
          resetStatus();
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        } else if (command == 5) {
          resetStatus();
          retryCount =0;
          promptRepeat();
        } else {
          resetStatus();
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        }

      } else if (requestCode == 307) {
        // if received any event
        if (data == null) {
          return;
        }
        // if main menu exit with exit message
        int command = data.getIntExtra("COMMAND", 0);
        String dialString = data.getStringExtra("PARAMETER");
        Log.i(tag, "Command=" + command + " parameter=" + dialString);
        // check exit to main request
        if (command == 6) {
          resetStatus();
          returnContactResult();
        } else if (!dialString.isEmpty()) {
          // first of all replace numbers with special symbols
          String textToProcess = normalizeSpeech(dialString);
          if (!VoiceCommandRecognizer.isDialableNumber(textToProcess)) {
            // retryCount is 0 on entry from requests 305 and 306, so the first invalid answer
            // re-prompts by voice and the second posts the exit after 1500 ms.
            retryCount++;
            if (retryCount >= 2) {
              //recognition failed 2 times, go back after a delay
              uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  Intent exitIntent = new Intent();
                  exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
                  NewContactActivity.this.setResult(Activity.RESULT_OK, exitIntent);
                  NewContactActivity.this.tts.attach(null, null);
                  NewContactActivity.this.finish();
                }
              }, 1500);
            } else {
              // new number incorrect
              restartWithPrompt(LocaleSelector.activeProfile.invalidNumberPrompt);
            }
          } else {
            // Valid digits are appended without separators and the whole number is shown again for
            // confirmation under request 305.
            spokenNumber = spokenNumber + PhoneNumberUtils.stripSeparators(textToProcess);
            showInfoPrompt(spokenNumber);
          }
        } else {
          resetStatus();
          // parameter empty case
          Intent exitIntent = new Intent();
          exitIntent.putExtra("EXIT_MESSAGE", LocaleSelector.activeProfile.cancelledMessage);
          setResult(Activity.RESULT_OK, exitIntent);
          tts.attach(null, null);
          finish();
        }
      }
    }
    catch (Exception e){
      // ignored
    }
    }

  // resets the status indicator and the listening state
  void resetStatus() {
    // Clearing recognizing means a speech-done callback arriving after this does not restart
    // recognition.
    recognizing = false;
    listenState = Con.ConState.SLEEP;
    if (LayoutConfig.screenTier == 1) {
      statusView.setBackgroundColor(this.getResources().getColor(R.color.golden_amber, null));
    }
    else{
      ((ImageView) statusView).setImageResource(R.drawable.dot_amber_drawable);
    }
  }

  /**
   * Block decoder: each pair of ints gives four chars that form two 32-bit halves; these go
   * through 16 rounds of XOR with a key entry, the round function and a swap, then a final swap
   * and XOR with keys[16] and keys[17], and the resulting four chars are written out. It needs at
   * least 18 key entries and an even number of data ints, returns only the first length chars, and
   * holds BlockDecoderState.lock because its state is in shared static fields.
   */
  private static String decodeString(int[] data, int length) {
    if (data.length == 0) return "";
    String result;
    synchronized (BlockDecoderState.lock) {
      char[] block = new char[4];
      char[] decoded = new char[data.length << 1];
      int[] keys = (int[]) decodeKey.clone();
      BlockDecoderState.index = 0;
      while (BlockDecoderState.index < data.length) {
        block[0] = (char) (data[BlockDecoderState.index] >> 16);
        block[1] = (char) data[BlockDecoderState.index];
        block[2] = (char) (data[BlockDecoderState.index + 1] >> 16);
        block[3] = (char) data[BlockDecoderState.index + 1];
        BlockDecoderState.left = (block[0] << 16) + block[1];
        BlockDecoderState.right = (block[2] << 16) + block[3];
        // The key copy is reversed for the rounds and reversed back afterwards, so every block
        // starts from the same order.
        BlockDecoderState.reverseKey(keys);
        for (int round = 0; round < 16; round++) {
          BlockDecoderState.right = BlockDecoderState.roundFunction(BlockDecoderState.left ^= keys[round]) ^ BlockDecoderState.right;
          int swap = BlockDecoderState.left;
          BlockDecoderState.left = BlockDecoderState.right;
          BlockDecoderState.right = swap;
        }
        int swap = BlockDecoderState.left;
        BlockDecoderState.left = BlockDecoderState.right;
        BlockDecoderState.right = swap;
        BlockDecoderState.right = swap ^ keys[16];
        BlockDecoderState.left ^= keys[17];
        block[0] = (char) (BlockDecoderState.left >>> 16);
        block[1] = (char) BlockDecoderState.left;
        block[2] = (char) (BlockDecoderState.right >>> 16);
        block[3] = (char) BlockDecoderState.right;
        BlockDecoderState.reverseKey(keys);
        decoded[BlockDecoderState.index << 1] = block[0];
        decoded[(BlockDecoderState.index << 1) + 1] = block[1];
        decoded[(BlockDecoderState.index << 1) + 2] = block[2];
        decoded[(BlockDecoderState.index << 1) + 3] = block[3];
        BlockDecoderState.index += 2;
      }
      result = new String(decoded, 0, length);
    }
    return result;
  }

  /**
   * Permutes data using callTagKey and offset, then XORs each char from index 4 on with one of the
   * first four chars and with (index - 4) times the key; the first four chars are dropped from the
   * result. It holds CharPermutation.lock because its counters are shared static fields.
   */
  private static String decodeCallTag(char[] data, int offset) {
    if (data.length == 0) return "";
    String result;
    synchronized (CharPermutation.lock) {
      char[] chars = CharPermutation.permuteChars(callTagKey, data, offset);
      CharPermutation.permutationB = 4;
      while (CharPermutation.permutationB < chars.length) {
        CharPermutation.permutationA = CharPermutation.permutationB - 4;
        chars[CharPermutation.permutationB] = (char) (chars[CharPermutation.permutationB] ^ chars[CharPermutation.permutationB % 4] ^ CharPermutation.permutationA * callTagKey);
        CharPermutation.permutationB++;
      }
      result = new String(chars, 4, chars.length - 4);
    }
    return result;
  }

  /** delegate for synth callbacks */
  SynthCallback synthListener = new WordHighlightListener(this);
}
