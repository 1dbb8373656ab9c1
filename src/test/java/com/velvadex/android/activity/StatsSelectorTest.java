/*
 * Checks StatsSelector, which lists the stats a data cell can show, with a system feature reported
 * as present before the list is built. The list has a Core Stats group at row 0 and a Sensor Stats
 * group at row 6. Tapping the sensor row opens a dialog whose first item starts a sensor screen
 * for the heart rate sensor. Tapping a core row finishes with the chosen cell id and echoes the
 * cell key it was given.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velvadex.android.R;
import com.velvadex.android.activity.datacell.DataCellFactory;
import com.velvadex.android.sensor.HwSensorEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatsSelectorTest {

	@Test
	public void aCorePickReturnsTheCellAndASensorCellAsksForItsSensor() {
		// Reported before the activity is built, so the list it creates includes the sensor rows
		// checked below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.dsi.ant.antradio_library", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsSelector.class).putExtra(StatsSelector.CELL_KEY, "cell2");
		StatsSelector selector = Robolectric.buildActivity(StatsSelector.class, intent).setup().get();
		ListView list = (ListView) selector.findViewById(R.id.lvSettingsList);
		assertEquals("Core Stats", SettingsTest.text(list.getAdapter().getView(0, null, list), R.id.tvMmfItemGroup));
		assertEquals("Sensor Stats", SettingsTest.text(list.getAdapter().getView(6, null, list), R.id.tvMmfItemGroup));
		assertEquals("Not connected", SettingsTest.text(list.getAdapter().getView(7, null, list), R.id.tvMmfItemExtra));

		// Row 7 reads Not connected; its dialog's first item starts an activity whose sensorId
		// extra is the heart rate id.
		shadowOf(list).performItemClick(7);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(HwSensorEnum.HEART_RATE.getId(), shadowOf(selector).getNextStartedActivity().getIntExtra("sensorId", 0));

		// Row 2 finishes at once with RESULT_OK, returning the cell key cell2 and the core
		// distance cell id.
		shadowOf(list).performItemClick(2);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals("cell2", shadowOf(selector).getResultIntent().getStringExtra(StatsSelector.CELL_KEY));
		assertEquals(DataCellFactory.DataCellEnum.CORE_DISTANCE.getId(), shadowOf(selector).getResultIntent().getIntExtra(StatsSelector.CELL_ID, 0));
	}
}
