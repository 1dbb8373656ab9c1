/*
 * Drives a whole recording through the real screens under Robolectric. setup() opens RecordSetup
 * from the Dashboard and brings up GpsStatusService, record() gets a fix and presses Begin, move()
 * feeds one location per simulated second, and finish() stops into RecordFinish. Each test then
 * checks what the screens show and what reaches the StandIn account's data map or the local
 * database. Screens are opened by popping the intents their caller started, and the main,
 * GPS-thread and database-thread loopers are idled by hand so posted work runs in order.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.workouts.PendingSave;
import com.velvadex.android.dal.workouts.RunRating;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.sensor.gps.GpsStatusService;
import com.velvadex.android.socialutils.FacebookLogin;
import com.velvadex.android.socialutils.SocialProviderFactory.Provider;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.DatabaseThread;
import com.velvadex.android.thread.GpsThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A workout recorded through the screens, from the dashboard's Record button to the saved workout,
 * with GPS locations fed to the handset, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velvadex.android.time") // the recording's clock runs with the looper's
public class RecordWorkoutTest {

	/**
	 * Built fresh for each test, since JUnit makes a new instance per test method, and stopped in
	 * stop().
	 */
	private StandIn standIn;
	/**
	 * Counts the locations fed by move(); it starts at 0 in every test, so the first location is
	 * always at latitude 40.0.
	 */
	private int second;

	@Before
	public void signIn() throws Exception {
		standIn = StandIn.signedIn();
		// WorkoutDetail's date row in the first test is read from this clock.
		SystemClock.setCurrentTimeMillis(1718452800000L); // noon, June 15, 2024 (UTC)
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** The last screen of the given class the caller started; screens it started after that are passed over. */
	static Intent started(Activity caller, Class<?> screen) {
		Intent intent;
		// getNextStartedActivity pops intents newest first, and the empty body drops the ones that
		// don't match, so later calls no longer see them. If the screen was never started, the
		// queue runs dry and the null intent throws, which fails the test.
		while (!(intent = shadowOf(caller).getNextStartedActivity()).getComponent().getClassName().equals(screen.getName())) {
		}
		return intent;
	}

	private static <T extends Activity> T start(Activity caller, Class<T> screen) {
		// setup() drives the new screen through create, start and resume with the intent its
		// caller sent, so it reads the same extras.
		return Robolectric.buildActivity(screen, started(caller, screen)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a button of the newest AlertDialog, then idles the main looper so that whatever the
	 * click posted, such as a screen start, has happened before the caller checks.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** RecordSetup as the dashboard's Record button opens it, with the GPS service it starts running. */
	private RecordSetup setup() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.findViewById(R.id.btnRecordWorkout).performClick();
		// The Record button must start RecordSetup, which in turn starts GpsStatusService.
		RecordSetup setup = start(dashboard, RecordSetup.class);
		// Robolectric does not run started services on its own, so the service is created here
		// from the intent RecordSetup sent, which makes its onCreate run.
		Robolectric.buildService(GpsStatusService.class, shadowOf(setup.getApplication()).getNextStartedService()).create();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(setup, GpsStatusService.class);
		// Listing the service as running lets code that asks the ActivityManager for running
		// services find GpsStatusService.
		shadowOf((ActivityManager) setup.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		return setup;
	}

	/** A second passes and the GPS finds the runner 10 m further north. */
	private void move() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// The post-increment makes the nth call (counting from 0) report latitude 40 + n ×
		// 0.00009. For example, the third call reports 40.00018.
		location.setLatitude(40.0 + second++ * 0.00009);
		location.setLongitude(-105.0);
		location.setAccuracy(5f);
		// The fix time advances 1000 ms per call, matching the one second the main looper is
		// advanced below.
		location.setTime(1000000L + second * 1000L);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// The GPS thread is idled first so the location has been handled there before the main
		// looper's one-second tick updates the clock and the screen.
		shadowOf(GpsThread.getInstance().getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Begin, with a GPS fix, then the given number of locations on RecordWorkout. */
	private RecordWorkout record(RecordSetup setup, int locations) {
		// Without a fix before Begin, RecordSetup shows the no-fix dialog instead of starting
		// RecordWorkout, as the last test checks.
		move();
		setup.findViewById(R.id.btnBegin).performClick();
		RecordWorkout record = start(setup, RecordWorkout.class);
		for (int i = 0; i < locations; i++) {
			move();
		}
		return record;
	}

	/** Stop, confirmed. */
	private static RecordFinish finish(RecordWorkout record) {
		record.findViewById(R.id.btnRecordStop).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		// Idling the database thread lets the stop's work finish before RecordFinish is opened and
		// read.
		shadowOf(DatabaseThread.getInstance().getLooper()).idle();
		return start(record, RecordFinish.class);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> uploaded() throws Exception {
		// Waits until a time series has arrived, then takes the first entry of the workouts map,
		// so callers must upload only one workout.
		StandIn.waitFor(() -> standIn.account.data.get("timeSeries") != null && !((Map<?, ?>) standIn.account.data.get("timeSeries")).isEmpty());
		return ((Map<String, Map<String, Object>>) standIn.account.data.get("workouts")).values().iterator().next();
	}

	@Test
	public void aNewUsersRunIsRecordedSavedUploadedAndShown() throws Exception {
		RecordSetup setup = setup();
		started(setup, Profile.class); // the new user's profile lacks the weight calories need
		click(AlertDialog.BUTTON_NEGATIVE);
		RecordWorkout record = record(setup, 5);
		// Five moves after Begin each advance the main looper by one second, which gives 5 s.
		assertEquals("00:00:05", text(record, R.id.tvRecordTime));
		assertEquals("0.02 mi", text(record, R.id.tvRecordDistance));
		// Pace is the inverse of speed: 60 / 13.1 mph ≈ 4.58 min, which shows as 4:35 per mile.
		assertEquals(Arrays.asList("Pace (min/mi)", "4:35", "Speed (mph)", "13.1"), Arrays.asList(
				text(record, R.id.tvCellName), text(record, R.id.tvCellValue),
				((TextView) record.findViewById(R.id.lRecordCell2).findViewById(R.id.tvCellName)).getText().toString(),
				((TextView) record.findViewById(R.id.lRecordCell2).findViewById(R.id.tvCellValue)).getText().toString()));

		// the ongoing notification leads back to the recording through Launcher
		NotificationManager notifications = (NotificationManager) record.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Sending the notification's PendingIntent starts Launcher, which is then built from the
		// application's newest started intent.
		notification.contentIntent.send();
		Activity launcher = Robolectric.buildActivity(Launcher.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		started(launcher, RecordWorkout.class);

		RecordFinish finish = finish(record);
		// Finishing the recording removes the ongoing notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		((EditText) finish.findViewById(R.id.routeName)).setText(""); // no name and no notes
		finish.findViewById(R.id.saveButton).performClick();
		// Save uploads through the account, and uploaded() blocks until the time series is there
		// too.
		Map<String, Object> workout = uploaded();
		// With the name emptied, the description is built from the distance alone.
		assertEquals("ran 0.02 mi", workout.get("workout_description"));
		assertNull(workout.get("notes"));
		assertEquals(0.0182, Double.parseDouble((String) workout.get("distance")), 0.0001);
		assertEquals("5", workout.get("time_taken"));
		String series = (String) ((Map<?, ?>) standIn.account.data.get("timeSeries")).get(workout.get("workout_id"));
		// The series is JSON whose csv.data array holds one comma-separated string per row.
		JsonArray rows = JsonParser.parseString(series).getAsJsonObject().getAsJsonObject("csv").getAsJsonArray("data");
		assertEquals(5, rows.size()); // seconds, latitude, longitude, heart rate, speed, ...
		// The row's seconds field must start with 4 and its speed field with 19, and the
		// heart-rate field must be empty.
		assertTrue(rows.get(4).getAsString(), rows.get(4).getAsString().matches("4\\.\\d+,40\\.0003\\d+,-105\\.0,,19\\.\\d+,.*"));

		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue("back keeps the prompt, whose buttons finish", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(AlertDialog.BUTTON_NEGATIVE); // no rating for the app
		// Answering the rating prompt with its negative button moves on to WorkoutDetail for the
		// saved workout.
		WorkoutDetail detail = start(finish, WorkoutDetail.class);
		assertEquals(Arrays.asList("ran 0.02 mi", "Date | Jun 15, 2024", "Activity | Run", "Distance | 0.02 mi", "Duration | 00:00:05", "Privacy | Public", "PACE (MIN/MI) | Avg | 4:35"),
				WorkoutScreensTest.rows((ListView) detail.findViewById(R.id.lvWorkoutDetail)));
	}

	@Test
	public void theClockPausesWhileTheRunnerStandsStillOnlyWithAutoPauseAndACellShowsThePickedStat() throws Exception {
		// Two locations after Begin give 2 s. Then 12 s pass with no locations, and the clock
		// still counts up to 14 because auto-pause is off.
		RecordWorkout record = record(setup(), 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("00:00:14", text(record, R.id.tvRecordTime));
		// Auto-pause is turned on mid-recording. Over the next 5 s without movement the clock
		// gains only 1 s, and the paused label appears.
		UserInfo.setUserInfoDataBoolean("useAutoPause", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, record.findViewById(R.id.tvRecordPaused).getVisibility());
		assertEquals("00:00:15", text(record, R.id.tvRecordTime));
		// Two fresh locations restart the clock and hide the label.
		move();
		move();
		assertEquals(View.GONE, record.findViewById(R.id.tvRecordPaused).getVisibility());
		assertEquals("00:00:16", text(record, R.id.tvRecordTime));

		// Tapping the first cell opens StatsSelector. Picking item 1 returns a result that makes
		// the cell show Duration, equal to the running clock.
		record.findViewById(R.id.lRecordCell1).performClick();
		StatsSelector selector = start(record, StatsSelector.class);
		shadowOf((ListView) selector.findViewById(R.id.lvSettingsList)).performItemClick(1);
		// The selector's result is handed back with receiveResult, since the two activities are
		// built separately.
		shadowOf(record).receiveResult(selector.getIntent(), Activity.RESULT_OK, shadowOf(selector).getResultIntent());
		assertEquals("Duration", text(record, R.id.tvCellName));
		assertEquals("00:00:16", text(record, R.id.tvCellValue));

		// Another 11 s without locations pauses the clock again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, record.findViewById(R.id.tvRecordPaused).getVisibility());
		// onPause and onResume mimic the screen turning off for 30 s; after resuming, the paused
		// label is hidden.
		record.onPause(); // the screen goes off
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		record.onResume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, record.findViewById(R.id.tvRecordPaused).getVisibility());
	}

	@Test
	public void autoPauseLeavesTheClockOfAWorkoutWithoutGpsRunning() throws Exception {
		// Saves activity 208 as the user's activity before recording. With it, auto-pause must
		// never pause the clock, even after 20 s with no location.
		WorkoutManager.saveWorkoutActivity(new WorkoutManager(RuntimeEnvironment.getApplication()).getWorkoutActivityBlocking(208));
		UserInfo.setUserInfoDataBoolean("useAutoPause", true);
		// Passing 0 still feeds the one fix that Begin needs, so all 20 s on the clock come from
		// the idle below.
		RecordWorkout record = record(setup(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(View.GONE, record.findViewById(R.id.tvRecordPaused).getVisibility());
		assertEquals("00:00:20", text(record, R.id.tvRecordTime));
	}

	@Test
	public void theFinishScreensChoicesStayWithAWorkoutSavedWithoutNetwork() throws Exception {
		// A route in the account data that WorkoutRouteManager loads as the route to follow; its
		// key rk77 must end up on the saved workout.
		Map<String, Object> route = new HashMap<String, Object>();
		route.put("route_id", 77);
		route.put("route_key", "rk77");
		route.put("route_name", "River loop");
		standIn.account.data.put("routes", new HashMap<String, Object>(Collections.singletonMap("77", route)));
		WorkoutRouteManager.getInstance().getRoute(RuntimeEnvironment.getApplication(), 77, null); // the route to follow
		// getRoute loads in the background, so the test waits until it has set the route id.
		StandIn.waitFor(() -> WorkoutRouteManager.getInstance().getRouteId() == 77);
		RecordFinish finish = finish(record(setup(), 3));
		((EditText) finish.findViewById(R.id.routeName)).setText("Morning loop");
		((EditText) finish.findViewById(R.id.notes)).setText("  easy pace ");
		// The happy button sets the rating text here and, further on, the pending save's
		// RunRating.
		finish.findViewById(R.id.happyButton).performClick();
		assertEquals("Happy with my run", text(finish, R.id.ratingText));
		((ViewGroup) finish.findViewById(R.id.activityTypeRow)).getChildAt(0).performClick();
		// The activity-type row starts WorkoutActivities. Its result carries activity 208, which
		// the saved workout keeps as its type id.
		shadowOf(finish).receiveResult(started(finish, WorkoutActivities.class), Activity.RESULT_OK, new Intent()
				.putExtra(WorkoutActivities.WORKOUT_ACTIVITY_EXTRA, new WorkoutManager(finish).getWorkoutActivityBlocking(208)));

		((ViewGroup) finish.findViewById(R.id.facebookRow)).getChildAt(0).performClick();
		// The social row starts FacebookLogin and turns on posting on finish for that provider.
		started(finish, FacebookLogin.class);
		assertTrue(UserInfo.getSocialPostOnFinish(Provider.FACEBOOK));
		// Item 0 hides the social row and turns posting off. Item 1 shows the row again but leaves
		// posting off, as the assertion after the loop checks.
		for (int privacy : new int[] { 0, 1 }) { // private, then friends
			((ViewGroup) finish.findViewById(R.id.privacyRow)).getChildAt(0).performClick();
			// The main looper is idled so the privacy dialog is showing before its item is
			// clicked.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(privacy);
			assertEquals(privacy == 0 ? View.GONE : View.VISIBLE, finish.findViewById(R.id.facebookRow).getVisibility());
		}
		assertFalse(UserInfo.getSocialPostOnFinish(Provider.FACEBOOK));

		ConnectivityManager connectivity = (ConnectivityManager) finish.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, save keeps the workout as a pending save instead of uploading
		// it.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		finish.findViewById(R.id.saveButton).performClick();
		SaveManager saveManager = new SaveManager(finish);
		// The pending save is written in the background, so the test waits for it.
		StandIn.waitFor(() -> saveManager.getPendingWorkoutCount() == 1);
		PendingSave pending = saveManager.getPendingSavesBlocking().get(0);
		assertEquals(RunRating.HAPPY, pending.getRunRating());
		WorkoutInfo saved = pending.getWorkoutInfo();
		// The name gains the "ran" prefix, the notes lose their surrounding spaces, privacy is the
		// last pick, and the route key comes from the followed route.
		assertEquals(Arrays.asList("ran Morning loop", "easy pace", 208, WorkoutPrivacy.FRIENDS, "rk77"),
				Arrays.<Object>asList(saved.getName(), saved.getNotes(), saved.getActivityTypeId(), saved.getPrivacy(), saved.getRouteKey()));
		assertNull(standIn.account.data.get("workouts"));
	}

	@Test
	public void aDiscardedRecordingLeavesNothingBehind() throws Exception {
		// Three locations give three time-series rows, stored locally under the workout's local
		// id.
		RecordFinish finish = finish(record(setup(), 3));
		long localId = SaveManager.getLocalId();
		assertEquals(3, WorkoutDatabase.getInstance(finish).getTimeSeries(localId).size());
		// Back asks before leaving, and the negative answer keeps the finish screen open.
		finish.onBackPressed();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(finish.isFinishing());

		// Discard, once confirmed, returns to Dashboard and deletes the time series, the workout
		// row and any pending save, and nothing reaches the account.
		finish.findViewById(R.id.discardButton).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		started(finish, Dashboard.class);
		assertTrue(finish.isFinishing());
		assertTrue(WorkoutDatabase.getInstance(finish).getTimeSeries(localId).isEmpty());
		assertEquals(0, WorkoutDatabase.getInstance(finish).getWorkoutInfoCount());
		assertEquals(0, new SaveManager(finish).getPendingWorkoutCount());
		assertNull(standIn.account.data.get("workouts"));
	}

	@Test
	public void beginOffersTheGpsFaqWithoutAFixAndTheLocationSettingsWithTheGpsOff() throws Exception {
		RecordSetup setup = setup();
		// With no location fed, Begin finds no fix and shows the no-fix dialog; its positive
		// button opens WebViewWindow.
		setup.findViewById(R.id.btnBegin).performClick();
		assertEquals(setup.getString(R.string.workoutNoGpsFix), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		started(setup, WebViewWindow.class);
		setup.findViewById(R.id.btnBegin).performClick();
		// Cancelling the dialog must not start recording.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RecordTimer.isRecordingWorkout());

		// With the GPS provider off, Begin asks again. The first round's positive button opens
		// location settings, and the second round's negative button starts recording anyway.
		shadowOf((LocationManager) setup.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) { // settings, start anyway
			setup.findViewById(R.id.btnBegin).performClick();
			click(button);
		}
		// RecordWorkout, the newest intent, is popped first, which leaves the settings intent from
		// the first round next in line.
		started(setup, RecordWorkout.class);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
		assertTrue(RecordTimer.isRecordingWorkout());
	}
}
