/*
 * Passes a whole number of seconds to Utils.secs2hhmmss unchanged.
 */
package com.velvadex.android.activity.format;

import com.velvadex.android.common.Utils;

import javax.inject.Inject;

/**
 * Shows a duration as h:mm:ss.
 */
public class DurationFormat {

	@Inject
	public DurationFormat() {
	}

	public String formatShort(int seconds) {
		return Utils.secs2hhmmss(seconds);
	}
}
