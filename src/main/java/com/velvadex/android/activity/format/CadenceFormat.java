/*
 * Formats a cadence value as a bare whole number, and gives the cadence label resource for any
 * activity type.
 */
package com.velvadex.android.activity.format;

import com.velvadex.android.R;
import com.ua.sdk.activitytype.ActivityType;

import javax.inject.Inject;

/**
 * Shows a cadence in whole steps or revolutions per minute.
 */
public class CadenceFormat {

	@Inject
	public CadenceFormat() {
	}

	public String format(Double cadence, ActivityType activityType, boolean withUnits) {
		// intValue() truncates, so 87.9 shows as "87"; a null cadence throws.
		return String.valueOf(cadence.intValue());
	}

	public int getName(ActivityType activityType) {
		return R.string.cadence;
	}
}
