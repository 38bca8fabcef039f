/*
 * Routes speech-recognizer callbacks to MainWindow. onCommand maps a numeric command code and its
 * spoken parameter onto window actions and spoken replies, and the other callbacks handle
 * readiness, silence and recognition errors. Every branch works through MainWindow's mutable
 * fields listening, awaitingInput, pendingAction and retryCount, so the dispatcher keeps no state
 * of its own beyond the window reference. Most spoken replies follow one order: stop listening,
 * mark the window as awaiting input, then speak a string from LocaleSelector.activeProfile. Log
 * tags are rebuilt on each call by the private decode routine.
 */
package com.elreria.lili;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import app.voice.BatteryMonitor;
import app.voice.CommandListener;
import app.voice.Con;
import app.voice.ContactManager;
import app.voice.ByteDecodeScratch;
import app.voice.LayoutConfig;
import app.voice.LocaleSelector;
import app.voice.LocalizedDates;
import app.voice.R;
import app.voice.VoiceCommandRecognizer;

class CommandDispatcher extends CommandListener {
   final MainWindow mainWindow;
   /**
    * Source table for decode. Each call copies a slice of it by offset and length, so those two
    * values must stay within the array's nine characters.
    */
   private static char[] encodedChars = new char[]{'\'', 'N', 'K', 'L', 'L', 'J', 'J', 'J', 'H'};

   CommandDispatcher(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void onCommand(int command, String parameter) {
      // The tag is rebuilt on every call. intern() returns the canonical String instance for equal
      // text, so repeated calls share one tag object.
      Log.w(decode(new int[]{0, 9, 0, 8}, new byte[]{0, 1, 1, 0, 1, 1, 1, 1, 1}, true).intern(), "COMMAND=" + command + " parameter=" + parameter);
      // Cleared before dispatch so that every branch, including the early returns, leaves the
      // window marked as not listening.
      this.mainWindow.listening = false;
      if(command == 7) {
         // Cancel restarts recognition rather than stopping it. stop() runs before speak(), so the
         // cancelled message is spoken in place of any reply already in progress.
         this.mainWindow.restartListening();
         this.mainWindow.tts.stop();
         this.mainWindow.tts.speak(LocaleSelector.activeProfile.cancelledMessage);
      } else if(command == 3) {
         // Stop listening, set awaitingInput, then speak: the date, time and battery branches all
         // use this order. The text is fetched in the window's current language code.
         this.mainWindow.stopListening();
         this.mainWindow.awaitingInput = true;
         String date = LocalizedDates.getFormattedDate(this.mainWindow.tts.getLanguageCode());
         this.mainWindow.tts.stop();
         this.mainWindow.tts.speak(date);
      } else if(command == 4) {
         this.mainWindow.stopListening();
         this.mainWindow.awaitingInput = true;
         String time = LocalizedDates.getFormattedTime(this.mainWindow.tts.getLanguageCode());
         this.mainWindow.tts.stop();
         this.mainWindow.tts.speak(time);
      } else if(command == 2) {
         // Only the battery branch is wrapped. An exception from describeStatus or the speech
         // calls is logged and the command ends without a spoken reply.
         try {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            String status = BatteryMonitor.describeStatus();
            this.mainWindow.tts.stop();
            this.mainWindow.tts.speak(status);
         } catch (Exception e) {
            Log.e(decode(new int[]{0, 9, 0, 8}, new byte[]{0, 1, 1, 0, 1, 1, 1, 1, 1}, true).intern(), "Check Battery Error=" + e.getMessage());
         }
      } else if(command == 1) {
         // The false argument is passed straight to openUserGuide. No listening state is changed
         // here.
         this.mainWindow.openUserGuide(false);
      } else if(command == 401) {
         // The guard refuses only when both conditions hold. A parameter that isDialableNumber
         // accepts still reaches placeCall with an empty phonebook, while a name needs at least
         // one contact.
         if(!VoiceCommandRecognizer.isDialableNumber(parameter) && ContactManager.contacts.size() == 0) {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.noContactsMessage);
            return;
         }

         // pendingAction is set before either path, so a later answer to the call prompt is tied
         // to CALL.
         this.mainWindow.pendingAction = Con.Action.CALL;
         if(!parameter.isEmpty()) {
            if(!this.mainWindow.placeCall(parameter)) {
               return;
            }
         } else {
            // With no parameter, the prompt asks for the missing target. The code 101 and the
            // values 2 and true are passed unchanged to speakPrompt.
            this.mainWindow.speakPrompt(LocaleSelector.activeProfile.callPrompt, 101, 2, true);
         }
      } else if(command == 501) {
         if(ContactManager.contacts.size() == 0) {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.noContactsMessage);
            return;
         }

         // Set only after the contacts check passes. With an empty phonebook, pendingAction keeps
         // its previous value.
         this.mainWindow.pendingAction = Con.Action.NEW_SMS_MESSAGE;
         if(!parameter.isEmpty()) {
            // Text that fails hasAtMostWords(parameter, 10) counts as a retry. The first miss
            // re-prompts; from retryCount 2 on, it stops with notUnderstoodMessage.
            if(!LocalizedDates.hasAtMostWords(parameter, 10)) {
               ++this.mainWindow.retryCount;
               if(this.mainWindow.retryCount >= 2) {
                  this.mainWindow.stopListening();
                  this.mainWindow.awaitingInput = true;
                  this.mainWindow.tts.speak(LocaleSelector.activeProfile.notUnderstoodMessage);
               } else {
                  this.mainWindow.stopListening();
                  this.mainWindow.awaitingInput = true;
                  MainWindow.reprompt(this.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
               }

               return;
            }

            // Messages within the word limit go to sendSms. A false result ends the command here.
            if(!this.mainWindow.sendSms(parameter)) {
               return;
            }
         } else {
            this.mainWindow.speakPrompt(LocaleSelector.activeProfile.newSmsPrompt, 201, 2, true);
         }
      } else if(command == 503) {
         // Unlike SMS, reading messages from someone needs no contacts and sets no pendingAction.
         // An empty parameter goes straight to notUnderstoodMessage without counting a retry.
         if(!parameter.isEmpty()) {
            if(!LocalizedDates.hasAtMostWords(parameter, 10)) {
               ++this.mainWindow.retryCount;
               if(this.mainWindow.retryCount >= 2) {
                  this.mainWindow.stopListening();
                  this.mainWindow.awaitingInput = true;
                  this.mainWindow.tts.speak(LocaleSelector.activeProfile.notUnderstoodMessage);
               } else {
                  this.mainWindow.stopListening();
                  this.mainWindow.awaitingInput = true;
                  MainWindow.reprompt(this.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
               }

               return;
            }

            // When readMessagesFrom fails, listening restarts instead of a spoken reply.
            if(!this.mainWindow.readMessagesFrom(parameter)) {
               this.mainWindow.restartListening();
               return;
            }
         } else {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.notUnderstoodMessage);
         }
      } else if(command == 502) {
         // Runs with no contacts check and no pendingAction. The false flag is passed through to
         // readNewMessages.
         this.mainWindow.readNewMessages(false);
      } else if(command == 201) {
         // Adding a contact works with an empty phonebook. A spoken parameter goes to addContact
         // with no word-count limit.
         this.mainWindow.pendingAction = Con.Action.NEW_PHONEBOOK_CONTACT;
         if(!parameter.isEmpty()) {
            this.mainWindow.addContact(parameter);
            return;
         }

         // Used only when no name came with the command. Code 301 is handed to speakPrompt.
         this.mainWindow.speakPrompt(LocaleSelector.activeProfile.newContactPrompt, 301, 2, true);
      } else if(command == 204) {
         // Code 204 speaks unknownCommandMessage at once and leaves retryCount unchanged, unlike
         // unmatched codes in the final branch.
         this.mainWindow.stopListening();
         this.mainWindow.awaitingInput = true;
         this.mainWindow.tts.speak(LocaleSelector.activeProfile.unknownCommandMessage);
      } else if(command == 202) {
         if(ContactManager.contacts.size() == 0) {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.noContactsMessage);
            return;
         }

         // Delete and read both require at least one contact before pendingAction is set.
         // Parameters within five words act immediately, and longer ones go through the same retry
         // counter as SMS.
         this.mainWindow.pendingAction = Con.Action.DELETE_PHONEBOOK_CONTACT;
         if(!parameter.isEmpty()) {
            // Delete and read use a threshold of 5 in hasAtMostWords, not the SMS threshold of
            // 10.
            if(LocalizedDates.hasAtMostWords(parameter, 5)) {
               this.mainWindow.deleteContact(parameter);
               return;
            }

            ++this.mainWindow.retryCount;
            if(this.mainWindow.retryCount >= 2) {
               this.mainWindow.stopListening();
               this.mainWindow.awaitingInput = true;
               this.mainWindow.tts.speak(LocaleSelector.activeProfile.notUnderstoodMessage);
            } else {
               this.mainWindow.stopListening();
               this.mainWindow.awaitingInput = true;
               MainWindow.reprompt(this.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
            }

            return;
         }

         // No parameter: ask which contact to delete, with code 308.
         this.mainWindow.speakPrompt(LocaleSelector.activeProfile.deleteContactPrompt, 308, 2, true);
      } else if(command == 203) {
         if(ContactManager.contacts.size() == 0) {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.noContactsMessage);
            return;
         }

         this.mainWindow.pendingAction = Con.Action.READ_PHONEBOOK_CONTACTS;
         if(!parameter.isEmpty()) {
            if(LocalizedDates.hasAtMostWords(parameter, 5)) {
               this.mainWindow.readContact(parameter);
               return;
            }

            ++this.mainWindow.retryCount;
            if(this.mainWindow.retryCount >= 2) {
               this.mainWindow.stopListening();
               this.mainWindow.awaitingInput = true;
               this.mainWindow.tts.speak(LocaleSelector.activeProfile.notUnderstoodMessage);
            } else {
               this.mainWindow.stopListening();
               this.mainWindow.awaitingInput = true;
               MainWindow.reprompt(this.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
            }

            return;
         }

         // No parameter: ask which contact to read, with code 310.
         this.mainWindow.speakPrompt(LocaleSelector.activeProfile.readContactPrompt, 310, 2, true);
      } else {
         // Unmatched codes count as misses. Starting from 0, the first miss makes retryCount 1 and
         // re-prompts with repeatPrompt. The next miss makes it 2 and speaks
         // unknownCommandMessage.
         ++this.mainWindow.retryCount;
         if(this.mainWindow.retryCount >= 2) {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.unknownCommandMessage);
         } else {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            MainWindow.reprompt(this.mainWindow, LocaleSelector.activeProfile.repeatPrompt);
         }
      }
   }

   @Override
   public void onTextResult(int code, String text) {
      // Only logs the code and text. Nothing on the window changes.
      Log.w(decode(new int[]{0, 9, 0, 8}, new byte[]{0, 1, 1, 0, 1, 1, 1, 1, 1}, true).intern(), "Error=" + code + " text=" + text);
   }

   @Override
   public void onReadyForSpeech() {
      // Screen tier 1 sets the listening icon as a background. Every other tier casts micButton to
      // ImageView, so on those layouts the button must be an ImageView or the cast throws.
      if(LayoutConfig.screenTier != 1) {
         ((ImageView)this.mainWindow.micButton).setImageResource(R.drawable.main_mic_listening);
      } else {
         this.mainWindow.micButton.setBackgroundResource(R.drawable.main_mic_listening);
      }
   }

   @Override
   public void onNoCommand() {
      // A pass with no command restarts listening and leaves retryCount as it is.
      this.mainWindow.restartListening();
   }

   @Override
   public void onCommandError(int code) {
      Log.e(decode(new int[]{0, 9, 0, 8}, new byte[]{0, 1, 1, 0, 1, 1, 1, 1, 1}, true).intern(), "MainWindow recognition error commandRetry=" + this.mainWindow.retryCount);
      this.mainWindow.listening = false;
      // An error with retryCount at 0 does not count: listening simply restarts. Once a miss is
      // already counted, the error counts too. For example, 1 becomes 2, which reaches the limit
      // and ends with notUnderstoodMessage.
      if(this.mainWindow.retryCount != 0) {
         ++this.mainWindow.retryCount;
         if(this.mainWindow.retryCount >= 2) {
            this.mainWindow.stopListening();
            this.mainWindow.awaitingInput = true;
            this.mainWindow.tts.speak(LocaleSelector.activeProfile.notUnderstoodMessage);
         } else {
            // For a count still below 2, the view and status text are cleared. Then
            // RepeatPromptRunnable is posted to the main looper's Handler, so it runs on the UI
            // thread after 1500 ms.
            this.mainWindow.resetView();
            this.mainWindow.statusText.setText("");
            (new Handler(Looper.getMainLooper())).postDelayed(new RepeatPromptRunnable(this), 1500L);
         }
      } else {
         this.mainWindow.restartListening();
      }
   }

   // Rebuilds a string from a slice of the encoded character table.
   private static String decode(int[] params, byte[] flags, boolean reverse) {
      String result;
      // ByteDecodeScratch.index is a shared static loop counter, so every pass over it must hold
      // ByteDecodeScratch.lock.
      synchronized (ByteDecodeScratch.lock) {
         // params holds, in order, the offset into encodedChars, the slice length, a shift
         // subtracted from every char, and a rotation count. Offset plus length must not pass the
         // table's end, or arraycopy throws.
         int offset = params[0];
         int length = params[1];
         int shift = params[2];
         int rotation = params[3];
         char[] source = encodedChars;
         char[] chars = new char[length];
         System.arraycopy(source, offset, chars, 0, length);
         if(flags != null) {
            char[] decoded = new char[length];
            ByteDecodeScratch.index = 0;
            char previous = '\0';
            while(ByteDecodeScratch.index < length) {
               if(flags[ByteDecodeScratch.index] == 1) {
                  // Each output char is twice the input char, plus its flag, minus the previous
                  // output char, starting from 0. For example, an input of 65 with flag 1 gives
                  // 131, and a next input of 70 with flag 0 gives 140 − 131 = 9. flags must be at
                  // least length long.
                  decoded[ByteDecodeScratch.index] = (char)((chars[ByteDecodeScratch.index] << 1) + 1 - previous);
               } else {
                  decoded[ByteDecodeScratch.index] = (char)((chars[ByteDecodeScratch.index] << 1) - previous);
               }
               previous = decoded[ByteDecodeScratch.index];
               ByteDecodeScratch.index++;
            }
            chars = decoded;
         }
         if(rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // This moves the first rotation chars to the end. For example, "abcde" with rotation 2
            // gives rest 3 and becomes "cdeab". A rotation larger than length makes rest negative
            // and arraycopy throws.
            int rest = length - rotation;
            System.arraycopy(copy, 0, chars, rest, rotation);
            System.arraycopy(copy, rotation, chars, 0, rest);
         }
         if(reverse) {
            char[] reversed = new char[length];
            ByteDecodeScratch.index = 0;
            while(ByteDecodeScratch.index < length) {
               reversed[ByteDecodeScratch.index] = chars[length - ByteDecodeScratch.index - 1];
               ByteDecodeScratch.index++;
            }
            chars = reversed;
         }
         if(shift > 0) {
            ByteDecodeScratch.index = 0;
            while(ByteDecodeScratch.index < length) {
               // Subtracts params[2], the same value as shift, from every char. A shift of 0 skips
               // this pass.
               chars[ByteDecodeScratch.index] = (char)(chars[ByteDecodeScratch.index] - params[2]);
               ByteDecodeScratch.index++;
            }
         }
         result = new String(chars);
      }
      return result;
   }
}
