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

	/** Whether runs show speed rather than pace. */
	public boolean isSpeedOverride() {
		return UserInfo.getUserInfoDataBoolean("speedOverride");
	}
}
