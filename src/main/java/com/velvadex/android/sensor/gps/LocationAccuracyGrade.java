/*
 * Grades an accuracy radius by the first limit it fits, scanning constants in declaration order,
 * so that order must run from the tightest limit to the loosest; isAtLeastAsAccurateAs relies on
 * the same order through ordinal().
 */
package com.velvadex.android.sensor.gps;

/**
 * How accurate a GPS location is, from the best grade to the worst. Each grade holds the locations
 * whose accuracy radius is at most its limit in meters.
 */
public enum LocationAccuracyGrade {
	GOOD(10f),
	FAIR(25f),
	POOR(50f),
	BAD(Float.MAX_VALUE);

	private final float maxMeters;

	LocationAccuracyGrade(float maxMeters) {
		this.maxMeters = maxMeters;
	}

	public boolean isAtLeastAsAccurateAs(LocationAccuracyGrade other) {
		return ordinal() <= other.ordinal();
	}

	/**
	 * The grade of an accuracy radius in meters, for example 8 gives GOOD and 30 gives POOR.
	 */
	public static LocationAccuracyGrade forAccuracy(float meters) {
		for (LocationAccuracyGrade grade : values()) {
			if (meters <= grade.maxMeters) {
				return grade;
			}
		}
		// Reached only for radii no limit holds, such as NaN or positive infinity, since
		// comparisons with NaN are false.
		return BAD;
	}
}
