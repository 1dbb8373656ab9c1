/*
 * Walks the whole shoe connect flow, from the sensor settings list through the intro to the scan
 * screen, then feeds Bluetooth LE scan results and checks each outcome: one shoe connects, two
 * shoes or none show their messages, and retry scans again. After connecting it picks a shoe
 * model, which is saved per device address, and then disconnects from the sensor screen. It also
 * checks that only a firmware check event with both flags set opens the update screen. The Before
 * step turns on everything the intro checks, so the flow goes straight to scanning.
 */
package com.velvadex.android.activity.device.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.SensorConnect;
import com.velvadex.android.activity.SensorSettings;
import com.velvadex.android.activity.SettingsTest;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.AtlasFirmwareCheckRequiredEvent;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AtlasConnectFragmentTest {

	/**
	 * The same default adapter is shadowed in setup and used by inRange, so its scan callback is
	 * the one the scan screen registered.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Turns on Bluetooth LE support, Bluetooth, the GPS provider and the fine location permission,
	 * so all of the intro's checks pass without dialogs.
	 */
	@Before
	public void bluetoothLocationAndPermissionAreOn() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Takes the intent the given activity started and starts a host activity for it.
	 * getNextStartedActivity removes that intent from the queue, so each call moves one screen
	 * forward.
	 */
	static HostActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Set by connectScreen and kept so a test can read the Atlas row again and resume the
	 * SensorConnect screen after connecting.
	 */
	private ListView list;
	private int atlas;
	private ActivityController<SensorConnect> sensorConnect;

	/**
	 * Disconnects every sensor after each test, so a connection made in one test is not present in
	 * the next.
	 */
	@After
	public void disconnect() {
		HwSensorController.diconnectAllSensors();
	}

	private HostActivity connectScreen() {
		SensorSettings settings = Robolectric.buildActivity(SensorSettings.class).setup().get();
		list = (ListView) settings.findViewById(R.id.lvAntSensorSettings);
		// Scans rows from 0 until the adapter item is ATLAS. atlas starts at 0 in each fresh test
		// instance, and the test relies on the list having an ATLAS row.
		while (list.getAdapter().getItem(atlas) != HwSensorEnum.ATLAS) {
			atlas++;
		}
		shadowOf(list).performItemClick(atlas);
		// The row tap starts SensorConnect. Its connect button starts the intro, and the intro's
		// connect button starts the scan screen that this method returns.
		sensorConnect = Robolectric.buildActivity(SensorConnect.class, shadowOf(settings).getNextStartedActivity()).setup();
		sensorConnect.get().findViewById(R.id.btnSensorConnect).performClick();
		HostActivity intro = next(sensorConnect.get());
		intro.findViewById(R.id.connect_shoes).performClick();
		return next(intro);
	}

	/**
	 * Feeds each address to the scan callback as a named device with signal -60 and an empty
	 * record. It then runs the main looper 10 seconds ahead, so the scan period ends and the
	 * screen judges what it found. With no addresses this is a scan that finds nothing.
	 */
	private void inRange(String... addresses) {
		for (String address : addresses) {
			BluetoothDevice shoe = adapter.getRemoteDevice(address);
			shadowOf(shoe).setName("Atlas " + address);
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(shoe, -60, new byte[0]);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void oneShoeInRangeConnectsAndIsRememberedWithItsModel() throws InterruptedException {
		HostActivity connect = connectScreen();
		assertEquals("Searching for your shoes…", text(connect, R.id.text_body));
		inRange("00:11:22:33:44:55");
		assertEquals("Your shoes are connected", text(connect, R.id.text_header));
		assertEquals("Connected", SettingsTest.text(list.getAdapter().getView(atlas, null, list), R.id.tvSensorStatusSensorSettingsList));
		// SensorConnect is paused and resumed so that it reads the connection state again.
		assertEquals("Connected", text(sensorConnect.pause().resume().get(), R.id.tvSensorConnectStatus));
		connect.findViewById(R.id.finishBtn).performClick();

		final HostActivity select = next(connect);
		assertEquals("Select shoe model", select.getSupportActionBar().getTitle());
		// Continue stays hidden until a model is chosen.
		assertEquals(View.GONE, select.findViewById(R.id.continueButton).getVisibility());
		select.findViewById(R.id.europa_view).performClick();
		assertEquals(View.VISIBLE, select.findViewById(R.id.continueButton).getVisibility());
		select.findViewById(R.id.continueButton).performClick();
		// The next screen is not started within the click itself, so the test waits for it before
		// reading it.
		StandIn.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
		assertEquals("Getting started", next(select).getSupportActionBar().getTitle());
		// The chosen model is stored in the atlasDevices preferences under the connected shoe's
		// address.
		assertEquals("EUROPA", RuntimeEnvironment.getApplication().getSharedPreferences("atlasDevices", Context.MODE_PRIVATE).getString("00:11:22:33:44:55", null));

		SensorConnect shoe = sensorConnect.pause().resume().get();
		// Now that the shoe is connected, the same button disconnects. The status, the list row,
		// the device manager and the button text all return to the unconnected state.
		shoe.findViewById(R.id.btnSensorConnect).performClick();
		assertEquals("Not connected", text(shoe, R.id.tvSensorConnectStatus));
		assertEquals("No connection", SettingsTest.text(list.getAdapter().getView(atlas, null, list), R.id.tvSensorStatusSensorSettingsList));
		assertNull(connect.getObjectGraph().get(DeviceManagerWrapper.class).getConnectedAtlas());
		assertEquals("Connect", ((TextView) shoe.findViewById(R.id.btnSensorConnect)).getText().toString());
		// Connecting again restarts the flow, from the intro to a fresh search.
		shoe.findViewById(R.id.btnSensorConnect).performClick();
		HostActivity intro = next(shoe);
		intro.findViewById(R.id.connect_shoes).performClick();
		assertEquals("Searching for your shoes…", text(next(intro), R.id.text_body));
	}

	@Test
	public void continueWithNoShoeToNameShowsTheErrorAndOffersContinueAgain() throws InterruptedException {
		// Null arguments leave the select screen with no shoe address, so continue fails with an
		// error toast and is shown again for another try.
		HostActivity select = Robolectric.buildActivity(HostActivity.class, HostActivity.createIntent(RuntimeEnvironment.getApplication(),
				AtlasSelectModelFragment.class, AtlasSelectModelFragment.createArgs(null))).setup().get();
		select.findViewById(R.id.europa_view).performClick();
		select.findViewById(R.id.continueButton).performClick();
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, select.findViewById(R.id.continueButton).getVisibility());
	}

	@Test
	public void twoShoesShowTheMultipleShoesScreenAndNoneTheFailedScreenWithRetry() {
		HostActivity connect = connectScreen();
		inRange("00:11:22:33:44:55", "00:11:22:33:44:66");
		// Two devices in one scan give the multiple-shoes message. The empty scan after it gives
		// the not-found message.
		assertEquals("More than one pair of shoes was found. Bring only one shoe close to your phone.", text(connect, R.id.text_body));
		inRange();
		assertEquals("Your shoes were not found. Make sure they are near your phone.", text(connect, R.id.text_body));
		connect.findViewById(R.id.retryButton).performClick();
		// Idling lets the retry start its new scan before results are fed to it.
		shadowOf(Looper.getMainLooper()).idle();
		inRange("00:11:22:33:44:55");
		assertEquals("Your shoes are connected", text(connect, R.id.text_header));
	}

	@Test
	public void onlyARequiredUpdateFoundByTheFirmwareCheckOpensTheUpdateScreen() {
		HostActivity connect = connectScreen();
		EventBus bus = connect.getObjectGraph().get(EventBus.class);
		// Events with only one of the two flags true start no activity. The third event, with both
		// true, opens the update screen, whose first fragment's view is the message text.
		bus.post(new AtlasFirmwareCheckRequiredEvent(true, new AtlasFirmwareCheckRequiredEvent.FirmwareVersion(false), "00:11:22:33:44:55"));
		bus.post(new AtlasFirmwareCheckRequiredEvent(false, new AtlasFirmwareCheckRequiredEvent.FirmwareVersion(true), "00:11:22:33:44:55"));
		assertNull(shadowOf(connect).peekNextStartedActivity());
		bus.post(new AtlasFirmwareCheckRequiredEvent(true, new AtlasFirmwareCheckRequiredEvent.FirmwareVersion(true), "00:11:22:33:44:55"));
		HostActivity update = next(connect);
		assertEquals("Update", update.getSupportActionBar().getTitle());
		assertEquals("Your shoes need a firmware update.",
				((TextView) update.getSupportFragmentManager().getFragments().get(0).getView()).getText().toString());
	}
}
