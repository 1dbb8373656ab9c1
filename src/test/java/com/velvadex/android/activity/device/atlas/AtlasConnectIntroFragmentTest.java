/*
 * Opens the Atlas connect intro on its own and taps connect as the device state changes, checking
 * that it asks in turn for location services, then Bluetooth, then the location permission. Each
 * failed check stops the tap with a dialog or a request. Only when all checks pass does the scan
 * screen open in place of the intro.
 */
package com.velvadex.android.activity.device.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.common.PermissionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtlasConnectIntroFragmentTest {

	@Test
	public void connectAsksForLocationServicesBluetoothAndPermissionInTurn() {
		Context app = RuntimeEnvironment.getApplication();
		HostActivity intro = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(app, AtlasConnectIntroFragment.class, AtlasConnectIntroFragment.createArgs())).setup().get();
		assertEquals("Connected footwear", intro.getSupportActionBar().getTitle());

		// With the GPS provider off, the tap stops at the location services dialog.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		intro.findViewById(R.id.connect_shoes).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Turn on location services to find your shoes.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.dismiss();

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Location is now on, but the shadow adapter has not been enabled, so the tap shows the
		// Bluetooth dialog. The test declines it with the negative button.
		intro.findViewById(R.id.connect_shoes).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		intro.findViewById(R.id.connect_shoes).performClick();
		// With Bluetooth on, the tap asks for the location permission under REQUEST_LOCATION.
		// Robolectric records this as a started permission request activity, which
		// getNextStartedActivity removes from the queue, so the next read sees the scan screen.
		ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
		assertEquals(PermissionsManager.REQUEST_LOCATION, request.requestCode);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(intro).getNextStartedActivity().getAction());

		// Granted: the scan screen opens in place of this one.
		intro.onRequestPermissionsResult(PermissionsManager.REQUEST_LOCATION, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(AtlasConnectFragment.class.getName(), shadowOf(intro).getNextStartedActivity().getStringExtra("fragment"));
		assertTrue(intro.isFinishing());
	}
}
