/*
 * Checks the polling schedule of MapPathOverlay: start() asks for points at once and then again
 * every POLL_INTERVAL_MS on the main looper, and stop() ends the repeats. requestPoints is
 * overridden to count calls instead of fetching anything, so the counter records how often the
 * overlay asked.
 */
package com.velvadex.android.activity.overlay;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapPathOverlayTest {

	private int requests = 0;

	@Test
	public void aPathIsAskedForAgainAndAgainOnlyWhileStarted() {
		MapPathOverlay overlay = new MapPathOverlay(new MapView(RuntimeEnvironment.getApplication(), "key"), true, false, Color.RED) {
			@Override
			protected void requestPoints() {
				requests++;
			}
		};
		overlay.start();
		ShadowLooper.idleMainLooper();
		assertEquals(1, requests);
		ShadowLooper.idleMainLooper(MapPathOverlay.POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
		assertEquals(2, requests);

		overlay.stop();
		// The count stays at 2 after three full intervals, so no pending repeat outlives stop().
		ShadowLooper.idleMainLooper(3 * MapPathOverlay.POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
		assertEquals(2, requests);
	}
}
