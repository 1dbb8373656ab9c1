/*
 * An immutable pair that only this package, through VoiceSettingsDao, can build. The volume level
 * is stored as given, so whoever saves it keeps it in the 0 to 10 range.
 */
package com.velvadex.android.dal.settings.voice;

/**
 * The user's voice feedback settings: whether workouts are announced while recording, and at
 * which volume level (0 to 10).
 */
public class VoiceSettings {

	private final boolean feedbackEnabled;
	private final int volumeLevel;

	VoiceSettings(boolean feedbackEnabled, int volumeLevel) {
		this.feedbackEnabled = feedbackEnabled;
		this.volumeLevel = volumeLevel;
	}

	public boolean getFeedbackEnabled() {
		return feedbackEnabled;
	}

	public int getVolumeLevel() {
		return volumeLevel;
	}
}
