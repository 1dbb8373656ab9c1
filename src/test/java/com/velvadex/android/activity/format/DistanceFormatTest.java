/*
 * Checks that DistanceFormat renders a distance in metres in the stored measurement units: 5000 m
 * becomes 3.11 mi under "english" (5000 / 1609.344 ≈ 3.107) and 5.00 km under "metric".
 */
package com.velvadex.android.activity.format;

import static org.junit.Assert.assertEquals;

import com.velvadex.android.storage.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceFormatTest {

	@Test
	public void distancesShowInTheUsersUnits() {
		UserInfo.setMeasurementUnits("english");
		assertEquals("3.11 mi", new DistanceFormat().format(5000f));
		UserInfo.setMeasurementUnits("metric");
		assertEquals("5.00 km", new DistanceFormat().format(5000f));
	}
}
