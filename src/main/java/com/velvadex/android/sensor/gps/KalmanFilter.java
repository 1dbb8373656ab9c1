/*
 * Keeps one position estimate and its variance in a synchronized singleton; filter either starts
 * the estimate from a location or blends the location into it, and reset makes the next accepted
 * location start it again.
 */
package com.velvadex.android.sensor.gps;

import android.location.Location;

/**
 * Smooths the GPS locations of a recording. Each location is weighed against the estimate so far
 * by its accuracy: the estimate's uncertainty grows with the time since the last location (the
 * user moves), and a location shifts the estimate the more, the more accurate it is against that
 * uncertainty. Locations less accurate than POOR, or without an accuracy, do not pass the filter.
 * WorkoutUtils resets it when a recording starts.
 */
public class KalmanFilter {

	/** How fast the user may move away from the estimate, in meters per second. */
	private static final double SPEED_METERS_PER_SECOND = 3.0;

	private static KalmanFilter instance;

	private double latitude;
	private double longitude;
	private long timeMs;
	/** Uncertainty of the estimate in square meters; negative while there is no estimate. */
	private double variance = -1;

	public static synchronized KalmanFilter getInstance() {
		if (instance == null) {
			instance = new KalmanFilter();
		}
		return instance;
	}

	/**
	 * Forgets the estimate, so the next location that passes starts it afresh.
	 */
	public synchronized void reset() {
		variance = -1;
	}

	/**
	 * @return a copy of the location moved to the new estimate, with the estimate's accuracy; null
	 *         if the location does not pass the filter.
	 */
	public synchronized Location filter(Location location) {
		if (!location.hasAccuracy()
				|| !LocationAccuracyGrade.forAccuracy(location.getAccuracy()).isAtLeastAsAccurateAs(LocationAccuracyGrade.POOR)) {
			return null;
		}

		// Floored at 1 m so the measurement variance is never 0 and the gain below stays defined.
		double accuracy = Math.max(location.getAccuracy(), 1f);
		double measurementVariance = accuracy * accuracy;
		if (variance < 0) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			variance = measurementVariance;
			timeMs = location.getTime();
		} else {
			long elapsedMs = location.getTime() - timeMs;
			// A location that is not newer leaves the variance and the time as they are, but is
			// still blended in.
			if (elapsedMs > 0) {
				double movedMeters = SPEED_METERS_PER_SECOND * elapsedMs / 1000.0;
				// Example: accuracy 10 m gives variance 100; a second 10 m location 2 s later adds
				// 6 m squared, 36, for 136, so gain = 136/236 ≈ 0.58 and the new variance is about
				// 57.6, an accuracy of about 7.6 m.
				variance += movedMeters * movedMeters;
				timeMs = location.getTime();
			}
			double gain = variance / (variance + measurementVariance);
			latitude += gain * (location.getLatitude() - latitude);
			longitude += gain * (location.getLongitude() - longitude);
			variance = (1 - gain) * variance;
		}

		// A copy of the input, so time, speed and the other fields stay those of the given
		// location.
		Location estimate = new Location(location);
		estimate.setLatitude(latitude);
		estimate.setLongitude(longitude);
		estimate.setAccuracy((float) Math.sqrt(variance));
		return estimate;
	}
}
