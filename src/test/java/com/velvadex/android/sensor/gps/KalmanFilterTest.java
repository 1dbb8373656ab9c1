/*
 * Checks that the shared KalmanFilter weighs each location by its accuracy and by the time since
 * the last estimate, rejects locations that are too inaccurate, and starts afresh after reset.
 */
package com.velvadex.android.sensor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KalmanFilterTest {

	/**
	 * Builds a fix at the given latitude with a fixed longitude, the given accuracy and a time in
	 * ms.
	 */
	private static Location location(double latitude, float accuracy, long timeMs) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(-105.0);
		location.setAccuracy(accuracy);
		location.setTime(timeMs);
		return location;
	}

	@Test
	public void locationsCountByTheirAccuracyAndTooInaccurateOnesDoNotPass() {
		KalmanFilter filter = KalmanFilter.getInstance();
		filter.reset();

		// The first fix after reset passes through unchanged.
		assertEquals(40.0, filter.filter(location(40.0, 5f, 0L)).getLatitude(), 0);
		// 20 m against an estimate good to about 6 m a second later: moved well under half way
		double latitude = filter.filter(location(40.001, 20f, 1000L)).getLatitude();
		assertTrue(latitude > 40.0 && latitude < 40.0002);
		// after a long gap the estimate is uncertain, so even a 20 m location takes it most of the way
		latitude = filter.filter(location(40.002, 20f, 61000L)).getLatitude();
		assertTrue(latitude > 40.0019);

		// A 60 m fix is rejected, and so is a blank Location with no position, accuracy or time
		// set.
		assertNull(filter.filter(location(41.0, 60f, 62000L)));
		assertNull(filter.filter(new Location("gps")));

		filter.reset();
		// After reset, a 40 m fix is taken unchanged as the first estimate.
		assertEquals(41.0, filter.filter(location(41.0, 40f, 63000L)).getLatitude(), 0);
	}
}
