/*
 * Streams one audio ad from a URL. The constructor starts a background prepare and a 10-second
 * timeout; playWhenReady either starts playback at once or saves the volume so the prepare task
 * starts it later. The prepared and valid flags are shared by the prepare task, the handler and
 * the media player callbacks, and once valid is false the player cannot play again. Completion,
 * errors and timeouts each end in release followed by a listener call.
 */
package com.velvadex.android.ads;

import android.media.MediaPlayer;
import android.os.Handler;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.Request;
import com.velvadex.android.voice.AudioStreamManager;

public class AudioAdPlayer {
	
	/**
	 * When true, playback first acquires the stream through AudioStreamManager, which release
	 * later gives back.
	 */
	private static final boolean ALLOW_DUCK_AUDIO = true;
	
	private String url;
	private MediaPlayer mediaPlayer;
	private Handler handler;
	/**
	 * Set only by the prepare task once the data source has loaded.
	 */
	private boolean prepared = false;
	/**
	 * Cleared by a failed prepare or by release, after which play requests are only logged.
	 */
	private boolean valid = true;
	/**
	 * Remembers a play request made before preparing finished; onPostExecute replays it with the
	 * saved volume.
	 */
	private boolean playAfterPrepared = false;
	private int playAfterPreparedVolume = 5;
	private MyPrepareTask prepareTask;
	private MyPrepareTaskTimeout prepareTaskTimeout;
	private AudioStreamManager audioStreamManager;
	private AudioAdPlayerListener listener;
	
	public AudioAdPlayer(String url, AudioAdPlayerListener listener) {
		this.url = url;
		this.listener = listener;
		handler = new Handler();
		audioStreamManager = AudioStreamManager.getInstance();
		
		mediaPlayer = new MediaPlayer();
		// The ad plays on whatever stream AudioStreamManager reports as desired, the same one it
		// acquires.
		mediaPlayer.setAudioStreamType(audioStreamManager.getDesiredStream());
		mediaPlayer.setOnCompletionListener(new MyOnCompletionListener());
    	mediaPlayer.setOnErrorListener(new MyOnErrorListener());
    	
    	prepareTask = new MyPrepareTask();
		// prepare() blocks while it loads the URL, so it runs in the task's onExecute rather than
		// here.
		prepareTask.execute();
		
		// fail the ad if preparing takes too long
		prepareTaskTimeout = new MyPrepareTaskTimeout();
		// 10000 ms: if prepared is still false after ten seconds, the timeout releases the player
		// and reports failure.
		handler.postDelayed(prepareTaskTimeout, 10000);
	}
	
	public void playWhenReady(int volume) {
		MmfLogger.debug("AudioAdPlayer playWhenReady");
		if(valid) {
			if(prepared) {
				try {
					if(ALLOW_DUCK_AUDIO) {
						audioStreamManager.acquireStream(volume, true);
					}
					mediaPlayer.start();
				} catch(Exception e) {
					MmfLogger.error("AudioAdPlayer failed to start play", e);
					listener.onAdFailed();
				}
			} else {
				playAfterPrepared = true;
				playAfterPreparedVolume = volume;
			}
		} else {
			MmfLogger.error("AudioAdPlayer is not vaild. cannot begin play");
		}
	}
	
	public void release() {
		if(prepareTask != null) {
			prepareTask.cancel();
			prepareTask = null;
		}
		
		prepared = false;
		valid = false;
		// A released player neither times out later nor keeps other audio ducked.
		handler.removeCallbacks(prepareTaskTimeout);
		audioStreamManager.releaseStream();
		
		if(mediaPlayer != null) {
			try {
				// Either call can throw in some player states; errors are ignored so the reference
				// is always cleared.
				mediaPlayer.stop();
			} catch(Exception e) {}
			
			try {
				mediaPlayer.release();
			} catch(Exception e) {}
			
			mediaPlayer = null;
		}
	}
	
	private class MyPrepareTaskTimeout implements Runnable {
		@Override
		public void run() {
			// Does nothing if the prepare already succeeded, which lets onPostExecute call it
			// unconditionally.
			if(!prepared) {
				release();
				listener.onAdFailed();
			}
		}
	}
	
	private class MyPrepareTask extends Request<Void, Void, Void> {
		@Override
		protected Void onExecute(Void... params) {
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				prepared = true;
			} catch(Exception e) {
				MmfLogger.warn("AudioAdPlayer prepare failed");
				prepared = false;
				valid = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The prepare outcome is known, so the delayed timeout is no longer needed.
			handler.removeCallbacks(prepareTaskTimeout);
			// A failed prepare ends as the timeout would: released and reported.
			prepareTaskTimeout.run();
			prepareTaskTimeout = null;
			
			if(playAfterPrepared) {
				playWhenReady(playAfterPreparedVolume);
			}
		}
	}
	
	private class MyOnErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			audioStreamManager.releaseStream();
			release();
			listener.onAdFailed();
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
    }
	
	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			audioStreamManager.releaseStream();
			release();
			listener.onAdComplete();
		}
	}
	
	/**
	 * Both callbacks follow a release of the player, except onAdFailed from a failed start in
	 * playWhenReady.
	 */
	public interface AudioAdPlayerListener {
		public void onAdComplete();
		public void onAdFailed();
	}
}
