/*
 * Loads the saved voice settings once into two fields, shows them as a toggle and a seek bar, and
 * saves both fields together whenever either one changes. Because saveVoiceSettings always takes
 * both values, each listener first updates its own field and then writes the pair, keeping the
 * other field's last value.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemSeekBar;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.dal.settings.voice.VoiceSettings;
import com.velvadex.android.dal.settings.voice.VoiceSettingsDao;

/**
 * Voice feedback during workouts: on or off, and its volume level (0 to 10). Each change is saved
 * at once through VoiceSettingsDao; Settings reads it again when it comes back.
 */
public class VoiceFeedback extends MMFBaseActivity {

	/**
	 * Range of the volume seek bar, which moves in steps of 1.
	 */
	public static final int MIN_VOLUME = 0;
	public static final int MAX_VOLUME = 10;

	/**
	 * Set in setupViews, before any control on the screen can call a listener.
	 */
	private VoiceSettingsDao voiceSettingsDao;
	private boolean feedbackEnabled;
	private int volumeLevel;

	public VoiceFeedback() {
		super(R.layout.voicefeedback, R.string.voiceFeedback);
	}

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, VoiceFeedback.class), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		voiceSettingsDao = new VoiceSettingsDao();
		VoiceSettings voiceSettings = voiceSettingsDao.getVoiceSettings();
		feedbackEnabled = voiceSettings.getFeedbackEnabled();
		volumeLevel = voiceSettings.getVolumeLevel();

		MmfItemWidget row = (MmfItemWidget) findViewById(R.id.feedbackEnabledRow);
		row.wrap(new MmfItemToggleButton(this, getString(R.string.voiceFeedback), feedbackEnabled, listenerEnabled));
		row = (MmfItemWidget) findViewById(R.id.volumeRow);
		row.wrap(new MmfItemSeekBar(this, getString(R.string.volume), MIN_VOLUME, MAX_VOLUME, 1, volumeLevel, null, listenerVolume));
	}

	private MmfItemToggleButton.OnToggleListener listenerEnabled = new MmfItemToggleButton.OnToggleListener() {
		public void onToggle(View v, boolean state) {
			// For example, with the volume at 7, switching off saves (false, 7).
			feedbackEnabled = state;
			voiceSettingsDao.saveVoiceSettings(feedbackEnabled, volumeLevel);
		}
	};

	private MmfItemSeekBar.OnValueSelectedListener listenerVolume = new MmfItemSeekBar.OnValueSelectedListener() {
		public void onValueSelected(int value) {
			// For example, with feedback on, moving the bar to 4 saves (true, 4).
			volumeLevel = value;
			voiceSettingsDao.saveVoiceSettings(feedbackEnabled, volumeLevel);
		}
	};
}
