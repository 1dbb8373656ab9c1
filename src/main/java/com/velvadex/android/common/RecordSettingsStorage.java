/*
 * Reads and writes two GPS-help flags in UserInfo under fixed keys; an instance holds no state of
 * its own, so every injected instance sees the same values.
 */
package com.velvadex.android.common;

import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

/**
 * The recording settings of the later screens, kept in UserInfo.
 */
public class RecordSettingsStorage {

	@Inject
	public RecordSettingsStorage() {
	}

	/** Whether the last recording's GPS was poor enough to offer help (RecordFinish's learnBadGps). */
	public boolean isShowLearnMoreGps() {
		// The same key is written by setShowLearnMoreGps, so the two spellings must stay equal.
		return UserInfo.getUserInfoDataBoolean("showLearnMoreGps");
	}

	public void setShowLearnMoreGps(boolean show) {
		UserInfo.setUserInfoDataBoolean("showLearnMoreGps", show);
	}

	/** The user's "Do not prompt" on the GPS help, as RecordFinish keeps it. */
	public boolean isHideLearnMoreGps() {
		return UserInfo.getUserInfoDataBoolean("hideLearnMoreGps");
	}

	public void setHideLearnMoreGps(boolean hide) {
		UserInfo.setUserInfoDataBoolean("hideLearnMoreGps", hide);
	}
}
