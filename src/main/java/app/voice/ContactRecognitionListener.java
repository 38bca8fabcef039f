/*
 * Handles speech-recognition callbacks for NewContactActivity while a phone number is being
 * dictated, reading and changing the activity's counters and collected number directly through the
 * outer reference. A failed recognition posts either a retry prompt or, on the second error, an
 * exit, both after 1500 ms. A successful result is normalized, checked as a dialable number and
 * appended to the activity's spokenNumber, then shown in a confirmation dialog. The ready and
 * no-command callbacks only switch the status indicator between green and amber.
 */
package app.voice;

import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.widget.ImageView;

/**
 * Recognition listener for NewContactActivity, collects the spoken phone number.
 */
class ContactRecognitionListener extends CommandListener {
    static private char[] encodedChars = new char[0];
    /**
     * Activity whose fields (errorCount, retryCount, spokenNumber, callPending, uiHandler,
     * statusView) this listener reads and writes; the runnables it posts reach the activity
     * through this same field.
     */
    final NewContactActivity outer;
    ContactRecognitionListener(NewContactActivity parent){
      outer = parent;
    }

    /***
     * Logs a recognized command
     */
    @Override
    public void onCommand(int commandId, String parameter) {
      // Only logs the command; number digits arrive through onTextResult because the recognizer
      // runs in text mode.
      Log.w(decodeText(new byte[]{},true,new int[]{}).intern(), "Command=" + commandId + " parameter=" + parameter);
    }

    /***
     * Recognition result: on error retry or give up after 2 errors, else add the recognized digits to the number
     */
    @Override
    public void onTextResult(int errorCode, String text) {
      Log.w(decodeText(new byte[]{},true,new int[]{}).intern(), "Error="+errorCode+" text="+text);
      // errorCount is shared with the activity and is reset to 0 in matchesFirstContact, so the
      // count runs from the last name check: the first error gives 1 and posts a retry prompt, and
      // the second gives 2 and posts the exit.
      if(errorCode!=0) {
        outer.errorCount++;
        if (outer.errorCount >= 2) {
          outer.uiHandler.postDelayed(new ExitAfterErrors(this),1500);
        } else {
          outer.uiHandler.postDelayed(new PromptRetryTask(this), 1500);
        }
      }
      else {
        // The status is reset before the text is examined, so an empty text only leaves the
        // indicator amber, with no dialog and no restarted recognition.
        outer.resetStatus();
        if (!text.isEmpty()) {
          String numberText = outer.normalizeSpeech(text);
          if (!VoiceCommandRecognizer.isDialableNumber(numberText)) {
            // retryCount is set to 1 after the name is confirmed, so there the first invalid
            // number makes it 2 and posts the exit; after "say it again" it is 0, so one re-prompt
            // is allowed before the exit.
            outer.retryCount++;
            if (outer.retryCount < 2) {
              outer.restartWithPrompt(LocaleSelector.activeProfile.invalidNumberPrompt);
              return;
            }
            outer.uiHandler.postDelayed(new ExitAfterMismatch(this), 1500);
          } else {
            // Digits are appended to what was already collected, with separators stripped; the
            // activity sets spokenNumber to an empty string before each fresh dictation, so
            // appending only builds a multi-part number within one attempt.
            outer.spokenNumber = outer.spokenNumber + PhoneNumberUtils.stripSeparators(numberText);
            // callPending picks the dialog: false opens the request-305 confirmation, true (set
            // after the user asked to say the number again) opens the request-306 one, whose reply
            // handling differs.
            if (!outer.callPending) {
              outer.showInfoPrompt(outer.spokenNumber);
            } else {
              outer.showRetryPrompt(outer.spokenNumber);
            }
          }
        }
      }
    }

  /**
   * This is JUST Start of recognition
   */
  @Override
  public void onReadyForSpeech() {
    // Tier-1 layouts colour the view's background; other tiers treat statusView as an ImageView
    // and swap its drawable.
    if (LayoutConfig.screenTier == 1) outer.statusView.setBackgroundResource(R.drawable.dot_green_drawable);
    else ((ImageView) outer.statusView).setImageResource(R.drawable.dot_green_drawable);
  }


  /**
   * This is JUST End of recognition
   */
  @Override
  public void onNoCommand() {
    if (LayoutConfig.screenTier == 1) outer.statusView.setBackgroundColor(outer.getResources().getColor(R.color.golden_amber,null));
    else ((ImageView) outer.statusView).setImageResource(R.drawable.dot_amber_drawable);
  }

    /**
     * Builds a string from a slice of encodedChars described by params (start, length, shift,
     * rotate): an optional running-difference step driven by choiceData, then a left rotation, an
     * optional reversal and a subtraction of shift from every char. It returns early when params
     * has no entries, and it holds ByteDecodeScratch.lock because the loop index is a shared
     * static field.
     */
    private static String decodeText(byte[] choiceData, final boolean reverse, final int[] params) {
        if (params.length == 0) return "";
        String result;
        synchronized (ByteDecodeScratch.lock) {
            final int start = params[0];
            final int len = params[1];
            final int shift = params[2];
            final int rotate = params[3];

            char[] decoded = new char[len];
            System.arraycopy(encodedChars, start, decoded, 0, len);

            if (choiceData != null) {
                char[] previous = new char[len];
                ByteDecodeScratch.index = 0;
                char prevValue = 0;
                while (ByteDecodeScratch.index < len) {
                    if (choiceData[ByteDecodeScratch.index] == 1) {
                        // Each output char is twice the input char, plus 1 when the flag byte is
                        // 1, minus the previous output char; the first step subtracts 0.
                        previous[ByteDecodeScratch.index] = (char) (((decoded[ByteDecodeScratch.index] << 1) + 1) - prevValue);
                    } else {
                        previous[ByteDecodeScratch.index] = (char) ((decoded[ByteDecodeScratch.index] << 1) - prevValue);
                    }
                    prevValue = previous[ByteDecodeScratch.index];
                    ByteDecodeScratch.index++;
                }
                decoded = previous;
            }

            // rotate the characters
            if (rotate > 0) {
                char[] rotated = new char[len];
                System.arraycopy(decoded, 0, rotated, 0, len);
                // Left rotation by rotate places, e.g. length 5 and rotate 2 turn "abcde" into
                // "cdeab": the first two chars go to the end and the other three move to the
                // front.
                System.arraycopy(rotated, 0, decoded, len - rotate, rotate);
                System.arraycopy(rotated, rotate, decoded, 0, len - rotate);
            }

            // If reverse is requested, reverse string
            if (reverse) {
                char[] previous = new char[len];
                for (ByteDecodeScratch.index = 0; ByteDecodeScratch.index < len; ByteDecodeScratch.index++) {
                    previous[ByteDecodeScratch.index] = decoded[len - ByteDecodeScratch.index - 1];
                }
                decoded = previous;
            }

            // Shift values according to given shift number
            if (shift > 0) {
                ByteDecodeScratch.index = 0;
                while (ByteDecodeScratch.index < len) {
                    // Subtracts params[2], the same value as shift, from every char.
                    decoded[ByteDecodeScratch.index] = (char) (decoded[ByteDecodeScratch.index] - params[2]);
                    ByteDecodeScratch.index++;
                }
            }

            result = new String(decoded);
        }
        return result;
    }
}
