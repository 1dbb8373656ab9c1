/*
 * Converts meters to miles or kilometers according to UserInfo.isEnglishUnits, formatting through
 * string resources that carry the unit. formatShort and the label follow the same setting.
 */
package com.velvadex.android.activity.format;

import com.velvadex.android.R;
import com.velvadex.android.storage.UserInfo;

import javax.inject.Inject;

/**
 * Shows a distance in the user's units: miles, or kilometers for metric users.
 */
public class DistanceFormat {

	@Inject
	public DistanceFormat() {
	}

	public String format(float meters) {
		if (UserInfo.isEnglishUnits()) {
			// Uses 1609.344 m per mile: 5000 m gives about 3.107 mi here, or 5.0 km on the metric
			// branch.
			return UserInfo.getContext().getString(R.string.distanceMilesFormat, meters / 1609.344f);
		}
		return UserInfo.getContext().getString(R.string.distanceKilometersFormat, meters / 1000f);
	}

	public String formatShort(Double meters, boolean withUnits) {
		String distance = format(meters.floatValue());
		// Without units, this keeps the text before the last space, so the format resources must
		// put the unit after a space.
		return withUnits ? distance : distance.substring(0, distance.lastIndexOf(' '));
	}

	public String getLabelWithUnits(boolean withUnits) {
		String label = UserInfo.getContext().getString(R.string.distance);
		// The English unit is a fixed "mi", while the metric unit comes from a resource.
		return withUnits ? label + " (" + (UserInfo.isEnglishUnits() ? "mi" : UserInfo.getContext().getString(R.string.km)) + ")" : label;
	}
}
