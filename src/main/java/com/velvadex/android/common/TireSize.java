/*
 * Maps a list position to a tire size name and stores only the position, as a long, in UserInfo.
 * getSelectedTire and saveTireSize both check the position against the list, so the stored value
 * can only be used when it names one of the sizes, and anything else reads as DEFAULT_TIRE.
 */
package com.velvadex.android.common;

import com.velvadex.android.storage.UserInfo;

/**
 * The bike's tire size, which a wheel speed sensor needs to turn wheel turns into distance. The
 * settings screens list getTireSizes() and save the position picked; the choice is kept in
 * UserInfo.
 */
public final class TireSize {

	static final String KEY_TIRE_SIZE = "tireSize";

	/** Common sizes. */
	private static final String[] NAMES = {
		"700x23c", "700x25c", "700x28c", "700x32c", "700x35c", "700x38c",
		"650x23c", "26x1.5", "26x1.95", "26x2.1", "27x1 1/4", "29x2.1",
	};
	/** Position of 700x23c, the size taken until the user picks one. */
	public static final int DEFAULT_TIRE = 0;

	private TireSize() {
	}

	/** The sizes' names, in the order the positions of getSelectedTire and saveTireSize use. */
	public static String[] getTireSizes() {
		// A copy, so a caller that changes the array cannot change the names or their positions.
		return NAMES.clone();
	}

	/** Position of the chosen size in getTireSizes(). */
	public static int getSelectedTire() {
		// Nothing stored reads as 0, the default.
		long position = UserInfo.getUserInfoDataLong(KEY_TIRE_SIZE);
		// With twelve names, a stored 12 or -1 is out of range and gives 0.
		return position >= 0 && position < NAMES.length ? (int) position : DEFAULT_TIRE;
	}

	/** Keeps the size at this position of getTireSizes(); a position outside the list is ignored. */
	public static void saveTireSize(int position) {
		if (position >= 0 && position < NAMES.length) {
			UserInfo.setUserInfoDataLong(KEY_TIRE_SIZE, position);
		}
	}

}
