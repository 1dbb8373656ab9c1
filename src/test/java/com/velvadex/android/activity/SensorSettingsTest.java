/*
 * Declares the ANT feature so SensorSettings lists its sensors, then opens SensorConnect for the
 * first one. It connects once WFHardwareConnector reports a heart-rate sensor in range. The result
 * handed back to SensorSettings refreshes the list's status text, and a second press on the
 * connect screen disconnects.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.velvadex.android.R;
import com.wahoofitness.api.WFHardwareConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorSettingsTest {

	@Test
	public void theSupportedSensorsAreListedAndOneInRangeConnects() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.dsi.ant.antradio_library", true);
		SensorSettings settings = Robolectric.buildActivity(SensorSettings.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.lvAntSensorSettings);
		// With this feature declared the list holds two sensors, and row 1 is bike speed and
		// cadence.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bike speed and cadence", SettingsTest.text(list.getAdapter().getView(1, null, list), R.id.tvSensorNameSensorSettingsList));

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		SensorConnect connect = Robolectric.buildActivity(SensorConnect.class, intent).setup().get();
		// No sensor is in range yet, so the connect attempt reports not found.
		connect.findViewById(R.id.btnSensorConnect).performClick();
		assertEquals("Sensor not found. Make sure it is on and near the device.", SettingsTest.text(connect.getWindow().getDecorView(), R.id.tvSensorConnectStatus));
		WFHardwareConnector.addSensorInRange("HEART_RATE");
		connect.findViewById(R.id.btnSensorConnect).performClick();
		assertEquals("Disconnect", SettingsTest.text(connect.getWindow().getDecorView(), R.id.btnSensorConnect));

		// Handing the connect screen's result back makes SensorSettings redraw its rows: row 0 is
		// connected and row 1 still is not.
		shadowOf(settings).receiveResult(intent, 0, null);
		assertEquals("Connected", SettingsTest.text(list.getAdapter().getView(0, null, list), R.id.tvSensorStatusSensorSettingsList));
		assertEquals("No connection", SettingsTest.text(list.getAdapter().getView(1, null, list), R.id.tvSensorStatusSensorSettingsList));
		// The button now reads Disconnect, and pressing it again disconnects.
		connect.findViewById(R.id.btnSensorConnect).performClick();
		assertEquals("Not connected", SettingsTest.text(connect.getWindow().getDecorView(), R.id.tvSensorConnectStatus));
	}
}
