/*
 * Turns the results SmsInboxManager hands to handleItems into speech on MainWindow. A -1 result
 * with items ends with the draft notice. Otherwise, when the inbox count is above zero, a
 * QueryDialog with request code 214 lets MainWindow read the messages; with none, the prefix is
 * spoken or, if it is empty, SmsStatusRunnable is posted. decode builds the log tag from
 * encodedChars while holding ByteDecodeScratch.lock.
 */
package com.elreria.lili;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import app.voice.ByteDecodeScratch;
import app.voice.ListConsumer;
import app.voice.LocaleSelector;

/**
 * Announces the SMS result, draft state and queued-message count. decode works like the one in
 * CommandDispatcher; here it runs with no rotation and no reversal.
 */
class SmsResultListener extends ListConsumer {
   final MainWindow mainWindow;
   /**
    * Source table for decode; each call copies params[1] characters starting at index params[0].
    */
   private static char[] encodedChars = new char[]{'&', 'J', 'J', 'J', 'L', 'L', 'K', 'N', 'I'};

   SmsResultListener(MainWindow window) {
      this.mainWindow = window;
   }

   @Override
   public void handleItems(int resultCode, List<Object> items) {
      // The tag is rebuilt on every call; intern returns the shared pooled copy of that string.
      Log.d(decode(new int[]{0, 9, 0, 0}, new byte[]{0, 1, 1, 1, 1, 0, 1, 1, 1}, false).intern(), "SMS Result=" + resultCode);
      String prefix;
      // A -1 result with at least one item marks draftSaved and speaks the status plus the draft
      // message, then stops. A -1 result with no items uses an empty prefix; any other result uses
      // the status message as the prefix.
      if(resultCode == -1) {
         int size;
         // A null list counts as size 0, the same as an empty one.
         if(items != null) {
            size = items.size();
         } else {
            size = 0;
         }

         Log.d(decode(new int[]{0, 9, 0, 0}, new byte[]{0, 1, 1, 1, 1, 0, 1, 1, 1}, false).intern(), "Draft Sms Sent=" + size);
         if(size > 0) {
            String message = LocaleSelector.activeProfile.smsStatusMessage + ". " + LocaleSelector.activeProfile.draftMessage;
            this.mainWindow.draftSaved = true;
            this.mainWindow.tts.speak(message);
            return;
         }

         prefix = "";
      } else {
         prefix = LocaleSelector.activeProfile.smsStatusMessage + ". ";
      }

      int count = this.mainWindow.smsInbox.count();
      if(count > 0) {
         String message;
         // One queued message uses the singular notice; more use the format with the count, e.g. 3
         // fills messagesNoticeFormat with 3.
         if(count == 1) {
            message = prefix + LocaleSelector.activeProfile.oneMessageNotice;
         } else {
            message = prefix + String.format(LocaleSelector.activeProfile.messagesNoticeFormat, count);
         }

         // Request code 214 brings the dialog's answer back to MainWindow.onActivityResult, where
         // command 5 reads the unread messages.
         this.mainWindow.speakPrompt(message, 214, 3, false);
      } else {
         // If speakText returns true, nothing more happens. Otherwise waitingForSpeech is set and
         // the status message is spoken after 1000 ms, even when the prefix was empty.
         if(this.mainWindow.speakText(prefix)) {
            return;
         }

         this.mainWindow.waitingForSpeech = true;
         (new Handler(Looper.getMainLooper())).postDelayed(new SmsStatusRunnable(this), 1000L);
      }
   }

   // Rebuilds a string from a slice of the encoded character table.
   private static String decode(int[] params, byte[] flags, boolean reverse) {
      String result;
      // Holds ByteDecodeScratch.lock because the loops below share the static ByteDecodeScratch.index.
      synchronized (ByteDecodeScratch.lock) {
         int offset = params[0];
         int length = params[1];
         int shift = params[2];
         int rotation = params[3];
         char[] source = SmsResultListener.encodedChars;
         char[] chars = new char[length];
         System.arraycopy(source, offset, chars, 0, length);
         // Each output char is twice the input char, plus 1 where the flag is 1, minus the
         // previous output char, starting from 0. Example: inputs 3 and 5 with flags 1 and 0 give
         // 7, then 10 - 7 = 3.
         if(flags != null) {
            char[] decoded = new char[length];
            ByteDecodeScratch.index = 0;
            char previous = '\0';
            while(ByteDecodeScratch.index < length) {
               if(flags[ByteDecodeScratch.index] == 1) {
                  decoded[ByteDecodeScratch.index] = (char)((chars[ByteDecodeScratch.index] << 1) + 1 - previous);
               } else {
                  decoded[ByteDecodeScratch.index] = (char)((chars[ByteDecodeScratch.index] << 1) - previous);
               }
               previous = decoded[ByteDecodeScratch.index];
               ByteDecodeScratch.index++;
            }
            chars = decoded;
         }
         // Works from a copy so the moves read unchanged data: with length 4 and rotation 1,
         // [a,b,c,d] becomes [b,c,d,a].
         if(rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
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
               chars[ByteDecodeScratch.index] = (char)(chars[ByteDecodeScratch.index] - params[2]);
               ByteDecodeScratch.index++;
            }
         }
         result = new String(chars);
      }
      return result;
   }
}
