/*
 * Exercises the hidden settings screen under Robolectric: a mock GPS file feeding a recording,
 * endpoint fields that send the app to a second server, and buttons that schedule an alarm and
 * clear or save pending workouts. Each test starts from a signed-in StandIn built in open and
 * stopped in stop. Each test types into the screen's fields and relies on pausing the
 * HiddenSettings controller to apply what was typed. GpsManager, SaveManager and
 * MMFApplication.apiEndpoint keep state across activities, so each test puts back what it changes
 * before it ends.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.api.MMFAPIWebView;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.sensor.gps.GpsStatusService;
import com.velvadex.server.VersionRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HiddenSettingsTest {

	@ForType(LocationManager.class)
	interface LocationManagerReflector {
		@Direct
		void setTestProviderLocation(String provider, Location location);
	}

	/** The host's location service: a test provider's location reaches that provider's listeners. */
	@Implements(LocationManager.class)
	public static class ShadowTestProvider extends ShadowLocationManager {
		/**
		 * The framework LocationManager this shadow is attached to, filled in by Robolectric.
		 */
		@RealObject
		LocationManager real;

		/**
		 * Runs the real method first, then passes the same location to
		 * ShadowLocationManager.simulateLocation so that listeners registered for that provider
		 * receive it.
		 */
		@Implementation
		protected void setTestProviderLocation(String provider, Location location) {
			reflector(LocationManagerReflector.class, real).setTestProviderLocation(provider, location);
			simulateLocation(provider, location);
		}
	}

	private StandIn standIn;
	/**
	 * Controller of the settings screen; the first test replaces it when it opens the screen a
	 * second time.
	 */
	private ActivityController<HiddenSettings> controller;
	private HiddenSettings hidden;

	@Before
	public void open() throws Exception {
		standIn = StandIn.signedIn();
		controller = Robolectric.buildActivity(HiddenSettings.class).setup();
		hidden = controller.get();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/**
	 * Replaces the text of the EditText with the given id; nothing takes effect until the
	 * controller pauses.
	 */
	private void type(int id, String text) {
		((EditText) hidden.findViewById(id)).setText(text);
	}

	@Test
	@Config(shadows = ShadowTestProvider.class)
	public void aMockGpsFileDrivesTheRecordingsLocations() throws Exception {
		// Four lines of longitude, latitude, a third field and a time. For example, i = 2 gives
		// -97.74,30.272,5,21000; the asserts below read the first field as longitude and the
		// second as latitude.
		File points = new File(RuntimeEnvironment.getApplication().getCacheDir(), "points.txt");
		try (FileWriter writer = new FileWriter(points)) {
			for (int i = 0; i < 4; i++) {
				writer.write("-97.74," + (30.27 + i * 0.001) + ",5," + (1000 + i * 10000) + "\n");
			}
		}
		type(R.id.etMockGpsUrl, "file://" + points.getAbsolutePath());
		((CheckBox) hidden.findViewById(R.id.mockGps)).setChecked(true);
		// Pausing and tearing down the settings screen is what turns mock GPS on with the typed
		// file URL.
		controller.pause().stop().destroy();

		RecordSetup setup = Robolectric.buildActivity(RecordSetup.class).setup().get();
		// Robolectric only records started services, so GpsStatusService is built by hand from the
		// intent RecordSetup sent; the wait holds until a mock point becomes the best location.
		Robolectric.buildService(GpsStatusService.class, shadowOf(setup.getApplication()).getNextStartedService()).create();
		StandIn.waitFor(() -> GpsManager.getInstance().getBestLocation() != null);
		setup.findViewById(R.id.btnBegin).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs posted work so the activity start caused by the begin click is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Skips activities started earlier until the RecordWorkout intent is reached.
		while (!(intent = shadowOf(setup).getNextStartedActivity()).getComponent().getClassName().equals(RecordWorkout.class.getName())) {
		}
		final RecordWorkout record = Robolectric.buildActivity(RecordWorkout.class, intent).setup().get();
		// Three 10-second steps of the main looper, each followed by a short real sleep for work
		// on other threads.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			Thread.sleep(100);
		}
		// Expected state: three stored points, the third at longitude -97.74, while the best
		// location is already the fourth line, 30.27 + 3 × 0.001 = 30.273.
		StandIn.waitFor(() -> WorkoutDatabase.getInstance(record).getTimeSeries(SaveManager.getLocalId()).size() == 3);
		assertEquals(-97.74, WorkoutDatabase.getInstance(record).getTimeSeries(SaveManager.getLocalId()).get(2).getLongitude(), 0.00001);
		assertEquals(30.273, GpsManager.getInstance().getBestLocation().getLatitude(), 0.00001);
		// The distance readout must move past 0.00 from the recorded points.
		StandIn.waitFor(() -> !((TextView) record.findViewById(R.id.tvRecordDistance)).getText().toString().startsWith("0.00"));

		// Stops the recording and confirms with the positive button.
		record.findViewById(R.id.btnRecordStop).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reopens the settings screen to undo the mock GPS state, which would otherwise carry into
		// other tests through the GpsManager singleton.
		controller = Robolectric.buildActivity(HiddenSettings.class).setup();
		hidden = controller.get();
		hidden.findViewById(R.id.btnClearGpsCache).performClick();
		assertNull(GpsManager.getInstance().getBestLocation());
		((CheckBox) hidden.findViewById(R.id.mockGps)).setChecked(false);
		// The uncheck, like the check, only takes effect on pause.
		controller.pause();
		assertFalse(GpsManager.getInstance().isMockGps());
	}

	@Test
	public void theEndpointsAndVersionUrlPointTheAppAtAnotherServer() throws Exception {
		// A second server, separate from the one this test's StandIn started.
		StandIn other = StandIn.started();
		try {
			// Publishes Integer.MAX_VALUE as the released version on the second server, which the
			// Dashboard below must report as an available update.
			VersionRoutes.release(other.server, Integer.MAX_VALUE);
			type(R.id.etApiEndPoint, other.server.url());
			type(R.id.etMowebEndPoint, other.server.url() + "mobile");
			type(R.id.etVersionStatusUrl, other.server.url() + "3.1/version/status");
			// An email only the second server knows, so seeing it on Profile shows the API
			// endpoint moved.
			other.account.email = "ann@other.example";
			// Applies the three typed URLs.
			controller.pause();

			final Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
			StandIn.waitFor(() -> "ann@other.example".equals(((TextView) profile.findViewById(R.id.tvEmail)).getText().toString()));
			// The web view lead-in URL must now start with the mobile endpoint typed above.
			assertTrue(MMFAPIWebView.getLeadInUrl().startsWith(other.server.url() + "mobile"));
			Robolectric.buildActivity(Dashboard.class).setup();
			StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Update Available".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		} finally {
			// Stops the second server even when an assertion fails.
			other.stop();
		}
	}

	/** A workout logged while the server cannot be reached: it stays a pending save. */
	private SaveManager pendingSave() throws Exception {
		// The configured endpoint is kept and put back after the wait, so the unreachable one is
		// used for this single save only.
		final SaveManager saveManager = new SaveManager(hidden);
		String api = MMFApplication.apiEndpoint;
		MMFApplication.apiEndpoint = "http://127.0.0.1:9/";
		WorkoutInfo workout = new WorkoutInfo();
		workout.setActivityTypeId(16);
		workout.setTimeTaken(600);
		// The retriever must finish before the endpoint is restored, or the save could still go to
		// the real server.
		final Retriever<?, ?, ?> save = saveManager.createOrUpdateWorkoutInfo(workout, "ann", "secret", true, 0, null, null, null, null);
		StandIn.waitFor(() -> !save.isRunning());
		MMFApplication.apiEndpoint = api;
		// The failed save is kept as exactly one pending workout.
		assertEquals(1, saveManager.getPendingWorkoutCount());
		return saveManager;
	}

	@Test
	public void pendingSavesAreRetriedClearedAndSaved() throws Exception {
		final SaveManager saveManager = pendingSave();
		// The start-alarm button must leave an alarm scheduled with AlarmManager.
		hidden.findViewById(R.id.btnStartAlarm).performClick();
		assertNotNull(shadowOf((AlarmManager) hidden.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// Clearing discards the pending workout without sending it.
		hidden.findViewById(R.id.btnClearPending).performClick();
		StandIn.waitFor(() -> saveManager.getPendingWorkoutCount() == 0);

		// A fresh pending save. Its count is read through the first SaveManager, which must see
		// the same pending store.
		pendingSave();
		hidden.findViewById(R.id.btnSavePending).performClick();
		StandIn.waitFor(() -> saveManager.getPendingWorkoutCount() == 0);
		// Exactly one workout reaches the server, because the cleared one never did.
		assertEquals(1, ((Map<?, ?>) standIn.account.data.get("workouts")).size());
	}
}
