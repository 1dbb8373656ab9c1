/*
 * Opens Settings for a signed-in user before each test and checks its rows. Each row is the first
 * child of a container found by id, and its label and extra text are read through text(). Rows
 * that open other screens are followed by building the started screen from its intent; where
 * Settings waits for an answer, the result is handed back with receiveResult. Some values load in
 * the background, so those checks poll with StandIn.waitFor.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.provider.Settings.System;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.carepass.CarePass;
import com.velvadex.android.storage.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private StandIn standIn;
	/**
	 * Kept so a test can drive Settings through pause, stop, restart and resume.
	 */
	private ActivityController<Settings> controller;
	private Settings settings;

	@Before
	public void open() throws Exception {
		standIn = StandIn.signedIn();
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	static View row(android.app.Activity activity, int id) {
		// Each row container wraps one item view, whose children hold the label, the extra text
		// and any control.
		return ((ViewGroup) activity.findViewById(id)).getChildAt(0);
	}

	/**
	 * Also used by SensorSettingsTest.
	 */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theDashboardMenusSettingsItemOpensSettings() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		Menu menu = new RoboMenu(dashboard);
		// Builds the options menu into a RoboMenu, then selects the item with this id as if it
		// were tapped.
		dashboard.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(-100663294));
		assertEquals(Settings.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void metricUnitsShowKilometresOnTheProfile() throws Exception {
		// One workout with distance 1.0. Under metric units the profile shows 1.0 × 1.609 ≈ 1.61
		// km, so the stored distance is read as miles.
		standIn.account.data.put("workouts", Collections.singletonList(Collections.singletonMap("distance", 1.0)));
		row(settings, R.id.unitsRow).performClick();
		// METRIC_ID is used as the list position of the metric choice in the units dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Settings.METRIC_ID);
		assertEquals("Metric (km, kg)", text(row(settings, R.id.unitsRow), R.id.tvMmfItemExtra));

		final Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		// Profile fills in its totals in the background, so the test waits for a non-empty value.
		StandIn.waitFor(() -> text(profile.getWindow().getDecorView(), R.id.tTotalDistanceValue).length() > 0);
		assertEquals("1.61 km", text(profile.getWindow().getDecorView(), R.id.tTotalDistanceValue));
	}

	@Test
	public void voiceFeedbackTurnedOffShowsOffOnItsRow() throws Exception {
		// The row shows On once the settings have loaded.
		StandIn.waitFor(() -> "On".equals(text(row(settings, R.id.voiceFeedbackRow), R.id.tvMmfItemExtra)));
		row(settings, R.id.voiceFeedbackRow).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// Settings goes to the background while VoiceFeedback is on top.
		controller.pause().stop();

		VoiceFeedback voiceFeedback = Robolectric.buildActivity(VoiceFeedback.class, intent).setup().get();
		// Turns feedback off on VoiceFeedback itself.
		row(voiceFeedback, R.id.feedbackEnabledRow).performClick();
		voiceFeedback.finish();

		controller.restart();
		// Even with a cancelled result and no data, the row ends up showing Off, so it is
		// refreshed from the stored setting, not from the result.
		shadowOf(settings).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
		controller.resume();
		StandIn.waitFor(() -> "Off".equals(text(row(settings, R.id.voiceFeedbackRow), R.id.tvMmfItemExtra)));
	}

	private void draw(double radiusY, double turns) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		// Builds 33 points, 10 ms apart, on an ellipse centred at (200, 200), with a horizontal
		// radius of 100 and a vertical radius of radiusY; turns sets the sweep. With turns = 1,
		// point 16 sits at angle π, at (100, 200), and point 32 returns to the start at (300,
		// 200).
		for (int i = 0; i <= 32; i++) {
			double angle = turns * 2 * Math.PI * i / 32;
			points.add(new GesturePoint((float) (200 + 100 * Math.cos(angle)), (float) (200 + radiusY * Math.sin(angle)), i * 10L));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		GestureOverlayView overlay = (GestureOverlayView) settings.findViewById(R.id.gestureOverlayView);
		// The listeners are read from the overlay's private field so the gesture can be delivered
		// without touch events.
		List<GestureOverlayView.OnGesturePerformedListener> listeners = ReflectionHelpers.getField(overlay, "mOnGesturePerformedListeners");
		for (GestureOverlayView.OnGesturePerformedListener listener : listeners) {
			listener.onGesturePerformed(overlay, gesture);
		}
	}

	@Test
	public void aCircleOpensHiddenSettingsAndAnArcDoesNot() {
		// 0.3 turns sweeps 108°, an open arc, so no screen starts.
		draw(90, 0.3);
		assertNull(shadowOf(settings).getNextStartedActivity());
		// A full turn closes the loop and opens HiddenSettings.
		draw(90, 1);
		assertEquals(HiddenSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backlightWritesTheScreenTimeoutAndAutoPauseIsKept() {
		// The timeout is written before a fresh Settings is built, so the backlight row starts
		// from 30 s.
		System.putInt(settings.getContentResolver(), System.SCREEN_OFF_TIMEOUT, 30000);
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
		View seekBar = row(settings, R.id.backlightRow).findViewById(R.id.sbMmfItem);
		// One step right on the seek bar raises the timeout by 5 s, from 30000 to 35000 ms,
		// written to the system setting.
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(35000, System.getInt(settings.getContentResolver(), System.SCREEN_OFF_TIMEOUT, 0));
		assertEquals("35 seconds", text(row(settings, R.id.backlightRow), R.id.tvMmfItemExtra));

		// One click on the auto-pause row leaves useAutoPause true.
		row(settings, R.id.autoPauseRow).performClick();
		assertTrue(UserInfo.getUserInfoDataBoolean("useAutoPause"));
	}

	@Test
	public void equipmentRowsShowOnlyWithAntOrBluetoothLe() {
		// With neither ANT nor Bluetooth LE declared, the equipment, sensors and tire rows are
		// hidden.
		for (int id : new int[] { R.id.equipmentRow, R.id.sensorsRow, R.id.tireRow }) {
			assertEquals(View.GONE, settings.findViewById(id).getVisibility());
		}
		// Declaring ANT and rebuilding Settings shows these rows with their current values.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.dsi.ant.antradio_library", true);
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("Not connected", text(row(settings, R.id.sensorsRow), R.id.tvMmfItemExtra));
		assertEquals("700x23c", text(row(settings, R.id.tireRow), R.id.tvMmfItemExtra));
		row(settings, R.id.sensorsRow).performClick();
		assertEquals(SensorSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		row(settings, R.id.aboutRow).performClick();
		About about = Robolectric.buildActivity(About.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("Velvadex", text(about.getWindow().getDecorView(), R.id.tvAboutAppName));
		assertEquals("Version 18.2.3", text(about.getWindow().getDecorView(), R.id.tvAboutVersion));
	}

	@Test
	public void carePassConnectsAndDisconnects() {
		row(settings, R.id.carePassRow).performClick();
		Intent oauth = shadowOf(settings).getNextStartedActivity();
		assertEquals(CarePass.OAuth2Activity.class.getName(), oauth.getComponent().getClassName());
		// The OAuth activity must resolve through the package manager, so it has to be declared.
		assertNotNull(settings.getPackageManager().resolveActivity(oauth, 0));
		CarePass.OAuth2Activity signIn = Robolectric.buildActivity(CarePass.OAuth2Activity.class, oauth).setup().get();
		// Returning the sign-in screen's result code completes the connection, and the row then
		// offers to disconnect.
		shadowOf(settings).receiveResult(oauth, shadowOf(signIn).getResultCode(), null);
		assertEquals("Disconnect from CarePass", text(row(settings, R.id.carePassRow), R.id.tvMmfItem));

		// Clicking the row again asks for confirmation, and confirming disconnects and shows a
		// toast.
		row(settings, R.id.carePassRow).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connect to CarePass", text(row(settings, R.id.carePassRow), R.id.tvMmfItem));
		assertEquals("Disconnected from CarePass.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signOutFromDashboardsSettingsLogsTheUserOut() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.findViewById(R.id.btnSettings).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		row(settings, R.id.signOutRow).performClick();
		// Sign out finishes Settings with result code 5.
		assertEquals(5, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());

		// Dashboard answers result 5 by logging the user out and starting WebViewWindow.
		shadowOf(dashboard).receiveResult(intent, 5, null);
		assertFalse(UserInfo.getIsLoggedIn());
		assertEquals(WebViewWindow.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}
}
