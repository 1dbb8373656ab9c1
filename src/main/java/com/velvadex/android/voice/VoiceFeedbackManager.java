/*
 * One shared instance drives spoken updates from main-thread callbacks and from a repeating
 * Runnable on a main-looper Handler. onStartWorkout and reconnect load the voice settings and
 * schedule announce, which speaks the progress and reschedules itself while RecordTimer reports a
 * recording; onStopWorkout cancels it. speak creates the TextToSpeech engine on first use and
 * holds text in pending until onInit reports success. From then on, say acquires the audio stream
 * for each utterance, and the progress listener releases it when the utterance ends or fails.
 */
package com.velvadex.android.voice;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.velvadex.android.R;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.settings.voice.VoiceSettings;
import com.velvadex.android.dal.settings.voice.VoiceSettingsDao;
import com.velvadex.android.storage.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks the workout being recorded, when the voice settings have feedback on: that it started,
 * the time and distance every five minutes of recorded time, and the totals when it stops. It
 * speaks through TextToSpeech on the AudioStreamManager's stream, at the settings' volume level.
 * Text asked for before the speech engine is ready is spoken once it is.
 */
public class VoiceFeedbackManager implements TextToSpeech.OnInitListener {

	/**
	 * Five minutes in milliseconds, 300000.
	 */
	private static final long ANNOUNCE_INTERVAL_MS = 5 * 60 * 1000;

	private static VoiceFeedbackManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Filled only before the engine is ready; onInit empties it whether or not the engine started.
	 */
	private final List<String> pending = new ArrayList<String>();
	private VoiceSettings voiceSettings;
	private TextToSpeech textToSpeech;
	/**
	 * Set only by a successful onInit, and never set back to false.
	 */
	private boolean ready = false;

	private final Runnable announce = new Runnable() {
		public void run() {
			// Checked on every tick, so the chain stops by itself once recording ends, even
			// without onStopWorkout.
			if (RecordTimer.isRecordingWorkout()) {
				speak(getProgressText());
				schedule(ANNOUNCE_INTERVAL_MS);
			}
		}
	};

	public static synchronized VoiceFeedbackManager getInstance() {
		if (instance == null) {
			instance = new VoiceFeedbackManager();
		}
		return instance;
	}

	public void onStartWorkout() {
		voiceSettings = new VoiceSettingsDao().getVoiceSettings();
		if (voiceSettings.getFeedbackEnabled()) {
			speak(res().getString(R.string.voiceWorkoutStarted));
			schedule(ANNOUNCE_INTERVAL_MS);
		}
	}

	public void onStopWorkout() {
		handler.removeCallbacks(announce);
		// voiceSettings is still null if neither onStartWorkout nor reconnect has run, and then
		// nothing is spoken.
		if (voiceSettings != null && voiceSettings.getFeedbackEnabled()) {
			speak(res().getString(R.string.voiceWorkoutStopped) + " " + getProgressText());
		}
	}

	/**
	 * Takes up the announcements of the recording in progress, on the five minute marks of its
	 * recorded time.
	 */
	public void reconnect() {
		voiceSettings = new VoiceSettingsDao().getVoiceSettings();
		if (voiceSettings.getFeedbackEnabled()) {
			// The delay to the next five-minute mark of recorded time: 420 s recorded is 420000
			// ms, which modulo 300000 leaves 120000, so the next announcement comes in 180000 ms,
			// at the ten-minute mark. Exactly on a mark, the full interval is used.
			schedule(ANNOUNCE_INTERVAL_MS - RecordTimer.getInstance().getTotalSeconds() * 1000 % ANNOUNCE_INTERVAL_MS);
		}
	}

	private void schedule(long delayMs) {
		// Removing first keeps at most one announce pending, so repeated calls don't stack up.
		handler.removeCallbacks(announce);
		handler.postDelayed(announce, delayMs);
	}

	private static Resources res() {
		return UserInfo.getContext().getResources();
	}

	private String getProgressText() {
		boolean english = UserInfo.isEnglishUnits();
		// The stored total is in meters, divided into miles or kilometers according to the unit
		// setting.
		double distance = UserInfo.getUserInfoDataFloat("totalDistanceMeters") / (english ? Utils.METERS_PER_MILE : 1000.0);
		return res().getString(R.string.voiceProgress, RecordTimer.getInstance().getTotalSeconds() / 60, distance,
				res().getString(english ? R.string.voiceMiles : R.string.voiceKilometers));
	}

	private void speak(String text) {
		if (textToSpeech == null) {
			// The engine starts asynchronously and later calls onInit on this object; ready is
			// still false at this point, so the first text always goes to pending.
			textToSpeech = new TextToSpeech(UserInfo.getContext(), this);
			textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				public void onStart(String utteranceId) {
				}

				public void onDone(String utteranceId) {
					// Releasing on both done and error gives back the focus and the saved volume
					// whichever way an utterance ends.
					AudioStreamManager.getInstance().releaseStream();
				}

				public void onError(String utteranceId) {
					AudioStreamManager.getInstance().releaseStream();
				}
			});
		}
		if (ready) {
			say(text);
		} else {
			pending.add(text);
		}
	}

	private void say(String text) {
		AudioStreamManager audioStreamManager = AudioStreamManager.getInstance();
		// Requested with ducking, so other apps lower their sound instead of pausing while this
		// one speaks.
		audioStreamManager.acquireStream(voiceSettings.getVolumeLevel(), true);
		Bundle params = new Bundle();
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStreamManager.getDesiredStream());
		// QUEUE_ADD plays after anything already speaking instead of cutting it off. The text
		// itself is the utterance id the progress listener receives.
		textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params, text);
	}

	@Override
	public void onInit(int status) {
		// Speaks the texts asked for before the engine was ready, in the order they came.
		if (status == TextToSpeech.SUCCESS) {
			ready = true;
			for (String text : pending) {
				say(text);
			}
		} else {
			MmfLogger.warn("VoiceFeedbackManager text to speech failed to start: " + status);
			// Dropping the engine makes the next speak create a new one; the texts waiting now are
			// discarded by the clear below.
			textToSpeech = null;
		}
		// Runs on both paths, so old text is never spoken twice.
		pending.clear();
	}
}
