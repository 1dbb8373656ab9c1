/*
 * One shared instance holds a single piece of state, whether the music stream is currently held,
 * behind synchronized methods. The first acquireStream saves the stream's volume and requests
 * transient focus; later calls made while the stream is held only change the volume. releaseStream
 * undoes both once and does nothing when the stream is not held.
 */
package com.velvadex.android.voice;

import android.content.Context;
import android.media.AudioManager;

import com.velvadex.android.storage.UserInfo;

/**
 * Takes the audio stream the app speaks and plays ads on: acquiring it asks for the audio focus
 * (other apps duck their sound, if asked, or pause) and sets the stream to the given volume level;
 * releasing it gives the focus back and restores the volume the stream had.
 */
public class AudioStreamManager {

	/** Volume levels go from 0 (silent) to this (the stream's maximum). */
	private static final int MAX_VOLUME_LEVEL = 10;

	private static AudioStreamManager instance;

	/**
	 * The same listener object is passed to both the request and the abandon call, which ties the
	 * two together; focus changes themselves are ignored.
	 */
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
		}
	};
	private boolean acquired = false;
	/**
	 * Valid only while acquired is true. Repeated acquires never overwrite it, so a release
	 * restores the volume from before the first acquire.
	 */
	private int savedVolume;

	public static synchronized AudioStreamManager getInstance() {
		if (instance == null) {
			instance = new AudioStreamManager();
		}
		return instance;
	}

	private static AudioManager getAudioManager() {
		return (AudioManager) UserInfo.getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public int getDesiredStream() {
		return AudioManager.STREAM_MUSIC;
	}

	public synchronized void acquireStream(int volume, boolean duck) {
		AudioManager audioManager = getAudioManager();
		int stream = getDesiredStream();
		if (!acquired) {
			savedVolume = audioManager.getStreamVolume(stream);
			audioManager.requestAudioFocus(focusListener, stream,
					duck ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			acquired = true;
		}
		// Scales the 0 to 10 level to the stream's range with integer division; level 7 on a
		// stream whose maximum is 15 gives 105 / 10 = 10.
		audioManager.setStreamVolume(stream, volume * audioManager.getStreamMaxVolume(stream) / MAX_VOLUME_LEVEL, 0);
	}

	public synchronized void releaseStream() {
		// Because of this guard, a second release, or a release with no acquire before it, does
		// nothing.
		if (acquired) {
			AudioManager audioManager = getAudioManager();
			audioManager.setStreamVolume(getDesiredStream(), savedVolume, 0);
			audioManager.abandonAudioFocus(focusListener);
			acquired = false;
		}
	}
}
