/*
 * Each get reads both preferences again, falling back to true and 5 when they are unset; each save
 * writes both in one edit.
 */
package com.velvadex.android.dal.settings.voice;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvadex.android.storage.UserInfo;

/**
 * Reads and saves the voice settings, kept in the SharedPreferences file "VoiceSettings". Until the user
 * changes them, feedback is on at volume level 5.
 */
public class VoiceSettingsDao {

	private static final String PREFERENCES_NAME = "VoiceSettings";
	private static final String FEEDBACK_ENABLED_KEY = "feedbackEnabled";
	private static final String VOLUME_LEVEL_KEY = "volumeLevel";

	private final SharedPreferences preferences;

	public VoiceSettingsDao() {
		preferences = UserInfo.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public VoiceSettings getVoiceSettings() {
		return new VoiceSettings(preferences.getBoolean(FEEDBACK_ENABLED_KEY, true), preferences.getInt(VOLUME_LEVEL_KEY, 5));
	}

	public void saveVoiceSettings(boolean feedbackEnabled, int volumeLevel) {
		// apply updates the in-memory preferences at once and writes the file in the background,
		// so a following getVoiceSettings already sees the new values.
		preferences.edit().putBoolean(FEEDBACK_ENABLED_KEY, feedbackEnabled).putInt(VOLUME_LEVEL_KEY, volumeLevel).apply();
	}
}
