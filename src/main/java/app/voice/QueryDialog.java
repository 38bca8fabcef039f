/*
 * Shows a spoken prompt, listens for one voice command, and returns it to the launching activity
 * in a result Intent with COMMAND and PARAMETER extras. onCreate reads the request from the
 * Intent, builds the recognizer and speaks the message. When speech ends (commandCallback), or the
 * user presses the centre key (KeyReceiver) or the DOWN key (keyListener), recognition starts, and
 * the listener checks the result against the request. hasMessage lets recognition start only once
 * per spoken prompt. attemptCount allows one retry before the dialog finishes with command 0.
 */
package app.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class QueryDialog extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(LayoutConfig.queryLayout);
                
		applicationContext = getApplicationContext();
        
	    statusView = findViewById(R.id.voiceStatus);
	    infoText = findViewById(R.id.infoText);
        keyReceiver = new KeyReceiver();
        tts = TtsManager.getInstance();
        
        // Starts with no pending prompt and zero attempts, so the first failure in the listener
        // re-prompts instead of aborting.
        resetState();
        
        // The defaults are request type 3 (accept command 5 or 6), no free-text parameter, and
        // group 600, which is the only group the listener validates.
        message = getIntent().getStringExtra("MESSAGE");
		requestType = getIntent().getIntExtra("REQUEST_TYPE", 3);
		requestParameter = getIntent().getBooleanExtra("REQUEST_PARAMETER", false);
		commandsGroup = getIntent().getIntExtra("COMMANDS_GROUP", 600);
		        
		String infoTextString = getIntent().getStringExtra("INFO_TEXT");
		// Without an INFO_TEXT extra the info view keeps the visibility set in the layout.
		if(infoTextString != null) {
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(infoTextString);
		}
		
		tonePlayer = new TonePlayer(getResources());
		handler = new Handler(Looper.getMainLooper());
		
		recognizer = new VoiceCommandRecognizer(this, listener,
				VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND, tts);
		recognizer.setCommandGroup(commandsGroup);
		recognizer.globalCommandsEnabled = false; // comandi globali disabilitati!
		recognizer.setRecognitionMode(VoiceCommandRecognizer.RecognitionMode.RECOGNIZE_COMMAND);
		highlighted = false;
		recognitionStarted = false;
		
		// Only speaks and sets hasMessage; listening begins later, from
		// commandCallback.onSpeechDone or a key press.
		showMessage(message);
    }
    
	@Override
	public void onDestroy() {
		Log.d(decodeShifted(new byte[]{}, true, new int[]{}).intern(), "QueryDialog onDestroy");
		super.onDestroy(); 
	}
	
    @Override
	public void onStop() {
		Log.d(decodeShifted(new byte[]{}, true, new int[]{}).intern(), "QueryDialog onStop");
		super.onStop();
		// An exception from any step skips the steps after it; for example, if stopListening
		// throws, the receiver stays registered.
		try {
	        recognizer.stopListening();
			// Detaches only if this activity still owns the TTS manager, so an attachment made
			// later by another activity is kept.
			if (tts.activity == this) tts.attach(null, null);
			unregisterReceiver(keyReceiver);
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		IntentFilter filter = new IntentFilter("com.elreria.lili.key_event_broadcast");
		// Paired with unregisterReceiver in onStop; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from inside this app.
		ContextCompat.registerReceiver(this, keyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		PhoneCallReceiver.setCallListener(keyListener);
		
		if(tts != null) {
			// Attaching commandCallback is what lets the end of the prompt start recognition.
			tts.attach(commandCallback, this);
		}
	}
	
	/**
	 * Resets the status indicator to idle: on screen tier 1 it is a plain view coloured by its
	 * background, otherwise an ImageView. It then marks a prompt as pending and restarts speech
	 * from the beginning.
	 */
	final void showMessage(String m) {
		if(LayoutConfig.screenTier == 1) {
			statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
		} else {
			((ImageView)statusView).setImageResource(R.drawable.voice_status);
		}
		
		hasMessage = true;
		message = m;
		
		tts.stop();
		tts.speak(message);
	}
	
	void resetState() {
		hasMessage = false;
		attemptCount = 0;
		state = Con.ConState.SLEEP;
	}
	
	void startRecognition() {
		Log.i(decodeShifted(new byte[]{}, true, new int[]{}).intern(), "QueryDialog StartRecognition");
    	
		// Ends any session already running, so two listening sessions never overlap.
		recognizer.stopListening();
		recognizer.startListening(false); 		
	}
	
	// decodifica una stringa da encodedChars (offset, lunghezza, spostamento, rotazione)
	private static String decodeShifted(byte[] bits, boolean reverse, int[] params) {
		if (params.length == 0) return "";
		String result;
		synchronized (ByteDecodeScratch.lock) {
			int offset = params[0];
			int length = params[1];
			int shift = params[2];
			int rotation = params[3];
			char[] source = encodedChars;
			char[] chars = new char[length];
			System.arraycopy(source, offset, chars, 0, length);
			if (bits != null) {
				char[] doubled = new char[length];
				ByteDecodeScratch.index = 0;
				char previous = '\0';
				while (ByteDecodeScratch.index < length) {
					if (bits[ByteDecodeScratch.index] == 1) {
						doubled[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) + 1 - previous);
					} else {
						doubled[ByteDecodeScratch.index] = (char) ((chars[ByteDecodeScratch.index] << 1) - previous);
					}
					previous = doubled[ByteDecodeScratch.index];
					ByteDecodeScratch.index++;
				}
				chars = doubled;
			}
			if (rotation > 0) {
				char[] copy = new char[length];
				System.arraycopy(chars, 0, copy, 0, length);
				// Rotating "abcde" by 2 gives rest 3: "ab" moves to positions 3–4 and "cde" to
				// 0–2, producing "cdeab".
				int rest = length - rotation;
				System.arraycopy(copy, 0, chars, rest, rotation);
				System.arraycopy(copy, rotation, chars, 0, rest);
			}
			if (reverse) {
				char[] reversed = new char[length];
				ByteDecodeScratch.index = 0;
				while (ByteDecodeScratch.index < length) {
					reversed[ByteDecodeScratch.index] = chars[length - ByteDecodeScratch.index - 1];
					ByteDecodeScratch.index++;
				}
				chars = reversed;
			}
			if (shift > 0) {
				ByteDecodeScratch.index = 0;
				while (ByteDecodeScratch.index < length) {
					chars[ByteDecodeScratch.index] = (char) (chars[ByteDecodeScratch.index] - params[2]);
					ByteDecodeScratch.index++;
				}
			}
			result = new String(chars);
		}
		return result;
	}
	
	CommandListener listener = new CommandListener() {

		@Override
		public void onCommand(int command, String parameter) {
			Log.w(decode(new char[]{}, 1).intern(), "COMMAND=" + command + " parameter=" + parameter);
			
			if(LayoutConfig.screenTier == 1) {
				statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
			} else {
				((ImageView)statusView).setImageResource(R.drawable.voice_status);
			}
			
			// Only group 600 is validated; for any other group the command and parameter are
			// returned as received.
			if (commandsGroup == 600) {
				// un parametro non vuoto viene verificato al posto del comando
				if (requestParameter && !parameter.isEmpty()) {
					if (!LocalizedDates.hasAtMostWords(parameter, 15)) {
						
						// gestisce la rinuncia da parte dell'utente
						
						++attemptCount;
						
						// The first failure re-prompts and keeps the dialog open; the second sends
						// command 0 with an empty parameter.
						if(attemptCount < 2) {
							showMessage(LocaleSelector.activeProfile.retryPrompt);
							return;
						} else {
							// setta il comando a NULL e lo invia
							command = 0;
							parameter = "";
						}
					}
				} else {
					
					// Type 3 accepts command 5 or 6, type 1 only 5, and type 2 only 6. Any other
					// type passes the command through unchanged.
					switch(requestType) {
						
						case 3:
						{
							if(!((command == 5) || (command == 6))) {
								
								// gestisce la rinuncia da parte dell'utente
								
								++attemptCount;
								
								if(attemptCount < 2) {
									showMessage(LocaleSelector.activeProfile.commandRetryPrompt);
									return;
								}
								
								// setta il comando a NULL
								command = 0;
							}
							// Type 3 clears the parameter even when the command is accepted.
							parameter = "";
						}
						break;
						
						case 1:
						{
							if(command != 5) {
								
								// gestisce la rinuncia da parte dell'utente
								
								++attemptCount;
								
								if(attemptCount < 2) {
									showMessage(LocaleSelector.activeProfile.retryPrompt);
									return;
								}
								
								// setta il comando a NULL e lo invia
								command = 0;
								parameter = "";
							}
						}
						break;
					
						case 2:
						{
							if(command != 6) {
							
								// gestisce la rinuncia da parte dell'utente
								
								++attemptCount;
								
								if(attemptCount < 2) {
									showMessage(LocaleSelector.activeProfile.retryPrompt);
									return;
								}
								
								// setta il comando a NULL e lo invia
								command = 0;
								parameter = "";
							}
						}
						break;
					}
				}
			}
				
			// RESULT_OK is used even when the command was replaced by 0, so callers must read
			// COMMAND to tell a refusal from an answer.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("COMMAND", command);
			resultIntent.putExtra("PARAMETER", parameter);
			QueryDialog.this.setResult(RESULT_OK, resultIntent);
			
			// Detaching TTS and stopping the recognizer before finish keeps late callbacks from
			// reaching the closing activity.
			tts.attach(null, null);
			recognizer.stopListening();
			
			QueryDialog.this.finish();
		}

		@Override
		public void onReadyForSpeech() {
			highlighted = true;
			if(LayoutConfig.screenTier == 1) {
				statusView.setBackgroundResource(R.drawable.voice_status_active);
			} else {
				((ImageView)statusView).setImageResource(R.drawable.voice_status_active);
			}
		}
		
		@Override
		public void onNoCommand() {
			highlighted = false;
			if(LayoutConfig.screenTier == 1) {
				statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
			} else {
				((ImageView)statusView).setImageResource(R.drawable.voice_status);
			}
		}

		@Override
		public void onCommandError(int errorType) {
			highlighted = false;
			
			if(LayoutConfig.screenTier == 1) {
				statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
			} else {
				((ImageView)statusView).setImageResource(R.drawable.voice_status);
			}
			
			// Shares attemptCount with rejected commands, so one rejection followed by one error
			// aborts. On attempt 1 the prompt is replayed after 1500 ms. On attempt 2 the dialog
			// finishes with command 0 after 1500 ms.
			++attemptCount;
			if(attemptCount < 2) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Re-speaking sets hasMessage again, so the end of speech restarts
						// recognition.
						showMessage(message);
					}
				}, 1500);
			} else { // attemptCount  >= 2
				tts.attach(null, null);
				recognizer.stopListening();
				
				// abort!
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("COMMAND", 0);
						resultIntent.putExtra("PARAMETER", "");
						
						QueryDialog.this.setResult(RESULT_OK, resultIntent);
						QueryDialog.this.finish();
					}
				}, 1500);
			}
		}
		
		static private long seed = 36649862717661817L; 

		// Permutes the input with CharPermutation using seed. Each char from index 4 on is then
		// XORed with the char at index % 4 and with seed times (index − 4). The first four chars
		// act only as key and are dropped from the output. Empty input returns before the lock is
		// taken.
		static private String decode(char[] string, int length) {
			if (string.length == 0) return "";
			synchronized (CharPermutation.lock) {
				char[] resultArray = CharPermutation.permuteChars(seed, string, length);
				CharPermutation.permutationB = 4;
				for (; CharPermutation.permutationB < resultArray.length; CharPermutation.permutationB++) {
					CharPermutation.permutationA = CharPermutation.permutationB - 4;
					resultArray[CharPermutation.permutationB] = (char) (resultArray[CharPermutation.permutationB] ^
							resultArray[CharPermutation.permutationB % 4] ^ seed * CharPermutation.permutationA);
				}
				return new String(resultArray, 4, resultArray.length - 4);
			}
		}

		@Override
		public void onTextResult(int command, String parameter) {
		}
		
	};
	
	SynthCallback commandCallback = new SynthCallback() {

		// These static fields are read only by decodeDelta.
		private static int base = 19;
		private static int offset = 321327508;
		private static short[] encodedShorts;
		private static int charBias = 615857927;
		private static byte[] encodedBytes = {};

		@Override
		public void onSpeechDone() {
			long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
	    	Log.i(decodeDelta(KeyEvent.keyCodeFromString("") - 10,
	    			-321327507 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
	    			(short) View.getDefaultSize(0, 0), -615857803 - AndroidCharacter.getMirror('0'),
	    			(byte) (Color.alpha(0) + 31)).intern(), "End of Synth");
			// Clearing hasMessage first means a second speech-done event, with no new prompt, does
			// not restart recognition.
			if(hasMessage) {

				hasMessage = false;
				if(LayoutConfig.screenTier == 1) {
					statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
				} else {
					((ImageView)statusView).setImageResource(R.drawable.voice_status);
				}
				startRecognition();
			}
		}

		// ogni carattere si ottiene dal precedente sommando un delta letto all'indietro
		private static String decodeDelta(int length, int index, short delta, int first, byte mask) {
			if (encodedBytes.length == 0) return "";
			String result;
			synchronized (DecodeState.decodeLock) {
				StringBuilder builder = new StringBuilder();
				int count = length + base;
				// A count of −1 means the real count is stored in the table at offset + index.
				boolean fromTable = count == -1;
				if (fromTable) {
					if (encodedBytes != null) {
						count = (byte) (encodedBytes[offset + index] + base);
					} else {
						count = (short) (encodedShorts[offset + index] + base);
					}
				}
				if (count > 0) {
					// The count − 1 values are read from offset + index + count − 2 down to offset
					// + index. This range moves up by one when the count came from the table, so
					// that table entry is skipped.
					DecodeState.byteIndex = index + count - 2 + offset + (fromTable ? 1 : 0);
					DecodeState.currentChar = (char) (first + charBias);
					builder.append(DecodeState.currentChar);
					DecodeState.previousChar = DecodeState.currentChar;
					DecodeState.charCounter = 1;
					while (DecodeState.charCounter < count) {
						if (encodedBytes != null) {
							byte value = encodedBytes[DecodeState.byteIndex--];
							DecodeState.currentChar = (char) (DecodeState.previousChar + ((byte) (value + delta) ^ mask));
						} else {
							short value = encodedShorts[DecodeState.byteIndex--];
							DecodeState.currentChar = (char) (DecodeState.previousChar + ((short) (value + delta) ^ mask));
						}
						builder.append(DecodeState.currentChar);
						DecodeState.previousChar = DecodeState.currentChar;
						DecodeState.charCounter++;
					}
				}
				result = builder.toString();
			}
			return result;
		}

		@Override
		public void onSpeechRange(int start, int end) {
		}
		
	};

	SelectionState keyListener = new SelectionState() {

		@Override
		public void onKeyEvent(int keyCode, boolean longPressed) {
			// Pressing while the prompt is still playing restarts it. Otherwise speech stops,
			// attempts reset to zero, and recognition starts if a prompt is pending.
			if(keyCode == SelectionState.DOWN) {
				if(LayoutConfig.screenTier == 1) {
					statusView.setBackgroundResource(R.drawable.voice_status_active);
				} else {
					((ImageView)statusView).setImageResource(R.drawable.voice_status_active);
				}
				
				if(tts.speaking) {
					showMessage(message);
					return;
				}
		
				// ripete
				tts.stop();
				attemptCount = 0;
				
				if(hasMessage) {
					hasMessage = false;
					
					if(LayoutConfig.screenTier == 1) {
						statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
					} else {
						((ImageView)statusView).setImageResource(R.drawable.voice_status);
					}
					
					startRecognition();		
				} 
			} else if(keyCode == SelectionState.UP) {
				// Release only returns the indicator to idle.
				if(LayoutConfig.screenTier == 1) {
					statusView.setBackgroundColor(getResources().getColor(R.color.def_color, null));
				} else {
					((ImageView)statusView).setImageResource(R.drawable.voice_status);
				}
			}
		}
	};
	
	class KeyReceiver extends BroadcastReceiver {
		private static char seedChar = '\u6eeb';
		private static long seedLong;
		private static int seedInt;

		@Override
		public void onReceive(Context context, Intent intent) {

			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Log.d(decodeKeystream(new char[]{}, new char[]{}, (char) Color.alpha(0), new char[]{},
					-1040841074 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern(),
					"Query Dialog Keyboard receiver");
			
			// Missing extras default to 0, which matches none of the key codes handled below.
			int keyCode = intent.getIntExtra("KEY_EVENT_CODE", 0);
			int keyAction = intent.getIntExtra("KEY_EVENT_ACTION", 0);
			
			// Volume keys act on release: the music volume is changed, then a tone plays at the
			// new stream volume.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (keyAction == KeyEvent.ACTION_UP) {
					
					VolumeController.syncMusicVolume(getApplicationContext());
					tonePlayer.playWithStreamVolume(getApplicationContext());
				}
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (keyAction == KeyEvent.ACTION_UP) {
				
					VolumeController.lowerMusicVolume(getApplicationContext());
					tonePlayer.playWithStreamVolume(getApplicationContext());
				}
			}
			
			// The back key is ignored here.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// non fa nulla
			} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&
					keyAction == KeyEvent.ACTION_UP) {
				
				tts.stop();

				if (hasMessage) {
					hasMessage = false;
					if (LayoutConfig.screenTier == 1)
						statusView.setBackgroundColor(getResources().getColor(
								R.color.def_color, null));
					else
						((ImageView) statusView)
								.setImageResource(R.drawable.voice_status);
					startRecognition();
				}
			}
		}
		 
		// decodifica con un flusso di chiave generato da due semi di quattro caratteri
		private static String decodeKeystream(char[] seedA, char[] data,
				char mask, char[] seedB, int offset) {
			if (seedA.length == 0) return "";
			String result;
			synchronized (DecodeState.decodeLock) {
				char[] keys = (char[]) seedA.clone();
				char[] carry = (char[]) seedB.clone();
				keys[0] = (char) (mask ^ keys[0]);
				carry[2] += (char) offset;
				int length = data.length;
				char[] decoded = new char[length];
				DecodeState.byteIndex = 0;
				while (DecodeState.byteIndex < length) {
					int next = (DecodeState.byteIndex + 2) % 4;
					int last = (DecodeState.byteIndex + 3) % 4;
					DecodeState.currentChar = (char) ((keys[DecodeState.byteIndex % 4] * 32718 + carry[next]) % 65535);
					carry[last] = (char) ((keys[last] * 32718 + carry[next]) / 65535);
					keys[last] = DecodeState.currentChar;
					int position = DecodeState.byteIndex;
					char value = data[DecodeState.byteIndex];
					decoded[position] = (char) (int) (keys[last] ^ value ^ seedLong ^ seedInt ^ seedChar);
					DecodeState.byteIndex++;
				}
				result = new String(decoded);
			}
			return result;
		}
	
	}
	
	/**
	 * decodeShifted copies offset..offset+length from this array, so that range must lie inside it
	 * or arraycopy throws.
	 */
	private static char[] encodedChars = {};
	
	/**
	 * This is the prompt that is spoken again on retries, on error recovery and when a key is
	 * pressed during speech.
	 */
	String message;
	int requestType;
	/**
	 * Counts failed tries for the current prompt; at 2 the dialog gives up with command 0.
	 */
	int attemptCount;
	/**
	 * hasMessage is true from showMessage until recognition starts.
	 */
	boolean requestParameter, hasMessage;
	
	TonePlayer tonePlayer;
	
	Con.ConState state = Con.ConState.SLEEP;
	
	View statusView;
	TextView infoText;
	
	KeyReceiver keyReceiver;
	
	TtsManager tts;
	
	VoiceCommandRecognizer recognizer;
	
	Handler handler;
	
	Context applicationContext;
	
	int commandsGroup;
	
	boolean highlighted;
	boolean recognitionStarted;

}
