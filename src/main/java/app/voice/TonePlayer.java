/*
 * Plays short PCM prompt tones. The first successful construction reads eight raw resources into
 * static byte arrays. Each play method then builds a fresh static-mode AudioTrack holding one
 * tone, starts it and registers itself for position callbacks. The marker and periodic callbacks
 * stop and release the track at the end of the tone, and after playWithStreamVolume they restore
 * the music-stream volume. run() is a separate loop that writes sample blocks as elapsed time
 * drains the written count, and the play methods and callbacks push its positionMillis counter
 * forward.
 */
package app.voice;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;

public class TonePlayer implements AudioTrack.OnPlaybackPositionUpdateListener, Runnable
{
	Resources resources;
	int bufferSize;
	long bytesWritten;
	/**
	 * run() grows this counter with elapsed time and compares it against bytesWritten; the play
	 * methods and the periodic callback also add to it.
	 */
	long positionMillis;
	long lastUpdateTime;
	/**
	 * Frame position of the tone's end, set by each play method and checked by
	 * onPeriodicNotification.
	 */
	int notificationMarker;
	/**
	 * 0 while a tone plays; onPeriodicNotification sets it to 1 once it has released the track, so
	 * that path does not release a second time.
	 */
	int playbackState;
	AudioTrack audioTrack;
	AudioManager audioManager;
	/**
	 * True only between playWithStreamVolume raising the volume and a callback restoring
	 * savedVolume.
	 */
	boolean volumeAdjusted;
	int savedVolume;
	
	int blockIndex;
	int currentBlockSize;
	private static short blockSizes[];
	float amplitude;
	int gainLevel = 25;
	private static short sampleBlocks[][];

	/**
	 * Tone data is static, so only the first construction that loads without an IOException reads
	 * the resources. After a failure dataLoaded stays 0 and the next instance retries, keeping any
	 * arrays already filled.
	 */
	public TonePlayer(Resources r)
	{
		this.resources = r;
		volumeAdjusted = false;
		if ((TonePlayer.dataLoaded) == 0) {
			try { loadToneData(); TonePlayer.dataLoaded = 1; }
			catch (IOException e2) { }
		}
	}
	
	@Override
	public void run() {
		// Runs until the thread is interrupted; any exception in an iteration is swallowed and the
		// loop goes round again.
		while (!Thread.interrupted())
		{          
			try {
				long tdiff = System.currentTimeMillis() - lastUpdateTime;
				// Advances 16 units per elapsed millisecond, so 800 is added after 50 ms.
				positionMillis += (tdiff * 16);
								
				int bytesLeft = (int)(bytesWritten - positionMillis);
				// refill once less than half a block is left
				if (bytesLeft < (currentBlockSize / 2))
				{
					// The new size is taken before writing, so the half-block test on later passes
					// uses this block's size; with a 3200-sized block, the next refill comes once
					// fewer than 1600 remain.
					currentBlockSize = blockSizes[blockIndex];
					amplitude = currentBlockSize / 16;
					audioTrack.write(sampleBlocks[blockIndex], 0, currentBlockSize);
					
					bytesWritten += currentBlockSize;
					lastUpdateTime = System.currentTimeMillis();
					// Resetting the position after a write restarts the elapsed-time count from
					// this write.
					positionMillis = 0;
				}
			}
		    catch (Exception e) {
		    }
        }
	}
	
	public void playReadyTone()
	{
		this.bufferSize = readyTone.length;
		try
		{
			// Any previous track is released before a new one replaces it in audioTrack.
			if (this.audioTrack != null) this.audioTrack.release();
			// MODE_STATIC with a buffer exactly the tone's length means the whole tone is written
			// once before play, at 16000 Hz, mono and 16-bit.
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STATIC);
	        float maxVolume = AudioTrack.getMaxVolume();
	        this.audioTrack.setStereoVolume(maxVolume, maxVolume);
	        
			// Marker positions count frames, and a 16-bit mono frame is two bytes, so half the
			// byte length is the last frame; a 32000-byte tone puts the marker at frame 16000, one
			// second in at 16000 Hz.
			this.notificationMarker = this.bufferSize / 2;
			
	        audioTrack.getNotificationMarkerPosition();
			audioTrack.setNotificationMarkerPosition(this.notificationMarker);
			audioTrack.setPositionNotificationPeriod(500);  
			audioTrack.setPlaybackPositionUpdateListener(this);
			
			this.playbackState = 0;
			// In static mode the data must be written before play() is called.
			audioTrack.write(this.readyTone, 0, this.bufferSize);
			  
			this.positionMillis += 8000;
			audioTrack.play();
			// Once playing, the callback period drops to 128 frames, which is less than the
			// 200-frame window onPeriodicNotification checks near the end.
			audioTrack.setPositionNotificationPeriod(128);
		}
		catch (Exception e) {  }
	}

	/**
	 * Same sequence as playReadyTone, using timeoutTone.
	 */
	public void playTimeoutTone()
	{
		this.bufferSize = timeoutTone.length;
		try
		{
			if (this.audioTrack != null) this.audioTrack.release();
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STATIC);
	        float maxVolume = AudioTrack.getMaxVolume();
	        this.audioTrack.setStereoVolume(maxVolume, maxVolume);
	        
			this.notificationMarker = this.bufferSize / 2;
			
	        audioTrack.getNotificationMarkerPosition();
			audioTrack.setNotificationMarkerPosition(this.notificationMarker);
			audioTrack.setPositionNotificationPeriod(500);  
			audioTrack.setPlaybackPositionUpdateListener(this);
			
			this.playbackState = 0;
			audioTrack.write(this.timeoutTone, 0, this.bufferSize);
			  
			this.positionMillis += 8000;
			audioTrack.play();
			audioTrack.setPositionNotificationPeriod(128);
		}
		catch (Exception e) {  }
	}

	public void playWithStreamVolume(Context c)
	{
		this.bufferSize = beepTone.length;
		try
		{
			// Saves the current music-stream volume before forcing index 0xc, and sets
			// volumeAdjusted so the callback that ends playback restores it.
			this.audioManager = ((AudioManager)c.getSystemService(Context.AUDIO_SERVICE));
			this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0xc, 0);
			this.volumeAdjusted = true;
			
			if (this.audioTrack != null) this.audioTrack.release();
			// Unlike the other two tones, the beep plays at 44100 Hz.
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize, AudioTrack.MODE_STATIC);
			
	        float maxVolume = AudioTrack.getMaxVolume();
	        this.audioTrack.setStereoVolume(maxVolume, maxVolume);
	        
			this.notificationMarker = this.bufferSize / 2;
			
	        audioTrack.getNotificationMarkerPosition();
			audioTrack.setNotificationMarkerPosition(this.notificationMarker);
			audioTrack.setPositionNotificationPeriod(500);  
			audioTrack.setPlaybackPositionUpdateListener(this);
			
			this.playbackState = 0;
			audioTrack.write(this.beepTone, 0, this.bufferSize);
			  
			this.positionMillis += 8000;
			audioTrack.play();
			audioTrack.setPositionNotificationPeriod(128);
		}
		catch (Exception e) {  }
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		try {
			// The head position is in frames, the same unit as notificationMarker.
			int x = track.getPlaybackHeadPosition();
		
			if (this.playbackState == 0) {
				// Fires at 200 frames or fewer short of the marker, since a periodic callback may
				// not land on it exactly; with a marker at 16000 this triggers from frame 15800.
				if (x >= (this.notificationMarker - 200)) {
					// release
					this.playbackState = 1;
					audioTrack.stop();
					audioTrack.setPlaybackHeadPosition(0);
					audioTrack.setPlaybackPositionUpdateListener(null);
					audioTrack.release();
					if (this.volumeAdjusted) { this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0); this.volumeAdjusted = false; };
				}
				else {
				    // Until the end is near, each callback adds 4000 to the counter that run()
				    // compares against.
				    this.positionMillis += (4000);
				}
			}
		}
		catch (Exception e) {  }
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		try {
			track.getPlaybackHeadPosition();
			
			// This path releases the track and clears the reference, so the next play method finds
			// null and skips its own release.
			audioTrack.stop();
			audioTrack.setPlaybackHeadPosition(0);
		    audioTrack.setPlaybackPositionUpdateListener(null);
		    audioTrack.release();
		    audioTrack = null;
			
			if (this.volumeAdjusted) { this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0); this.volumeAdjusted = false; };
		}
		catch (Exception e) {  }
	}

	/**
	 * The arrays are static and shared by all instances; once a load succeeds they are not read
	 * from resources again.
	 */
	static byte[] spareTone587Hz;      
	static byte[] spareTone523Hz;      
	static byte[] spareTone784Hz;      
	static byte[] beepTone;      
	static byte[] timeoutTone;
	static byte[] readyTone;
	static byte[] spareTone698Hz;      
	static byte[] spareTone659Hz;      
	/**
	 * 0 until loadToneData completes without throwing, then 1.
	 */
	static int dataLoaded;
	
	/**
	 * Each resource is read with a single read() sized by available().
	 */
	private void loadToneData () throws IOException
	{
		   // Each stream is closed right after its read. An IOException partway leaves the earlier
		   // arrays filled and the later ones null, and skips close on the stream that failed.
		   InputStream inputStream = this.resources.openRawResource(R.raw.tone_spare_587hz);
		   int size = inputStream.available();
		   TonePlayer.spareTone587Hz = new byte[size];
		   inputStream.read(TonePlayer.spareTone587Hz);
		   inputStream.close();        
		   
		   inputStream = this.resources.openRawResource(R.raw.tone_spare_659hz);
		   size = inputStream.available();
		   TonePlayer.spareTone659Hz = new byte[size];
		   inputStream.read(TonePlayer.spareTone659Hz);
		   inputStream.close();        
	
		   inputStream = this.resources.openRawResource(R.raw.listen_ready_tone);
		   size = inputStream.available();
		   TonePlayer.readyTone = new byte[size];
		   inputStream.read(TonePlayer.readyTone);
		   inputStream.close();        
	
		   inputStream = this.resources.openRawResource(R.raw.listen_timeout_tone);
		   size = inputStream.available();
		   TonePlayer.timeoutTone = new byte[size];
		   inputStream.read(TonePlayer.timeoutTone);
		   inputStream.close();        

		   inputStream = this.resources.openRawResource(R.raw.tone_spare_523hz);
		   size = inputStream.available();
		   TonePlayer.spareTone523Hz = new byte[size];
		   inputStream.read(TonePlayer.spareTone523Hz);
		   inputStream.close();        
		   
		   inputStream = this.resources.openRawResource(R.raw.volume_key_beep);
		   size = inputStream.available();
		   TonePlayer.beepTone = new byte[size];
		   inputStream.read(TonePlayer.beepTone);
		   inputStream.close();        
		   
		   inputStream = this.resources.openRawResource(R.raw.tone_spare_698hz);
		   size = inputStream.available();
		   TonePlayer.spareTone698Hz = new byte[size];
		   inputStream.read(TonePlayer.spareTone698Hz);
		   inputStream.close();        
		   
		   inputStream = this.resources.openRawResource(R.raw.tone_spare_784hz);
		   size = inputStream.available();
		   TonePlayer.spareTone784Hz = new byte[size];
		   inputStream.read(TonePlayer.spareTone784Hz);
		   inputStream.close();        
	}

}
