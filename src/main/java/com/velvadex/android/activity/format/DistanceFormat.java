package com.velvadex.android.activity.format;

import com.velvadex.android.R;
import com.velvadex.android.storage.UserInfo;

/**
 * Shows a distance in the user's units: miles, or kilometers for metric users.
 */
public class DistanceFormat {

	public String format(float meters) {
		if (UserInfo.isEnglishUnits()) {
			return UserInfo.getContext().getString(R.string.distanceMilesFormat, meters / 1609.344f);
		}
		return UserInfo.getContext().getString(R.string.distanceKilometersFormat, meters / 1000f);
	}
}
