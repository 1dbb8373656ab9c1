/*
 * Exercises the workout and route screens against a signed-in StandIn. Each screen is built from
 * the intent the previous one started, and results are handed back with receiveResult as the
 * framework would. Background saves and loads are awaited with StandIn.waitFor, which watches both
 * the account data on the server and WorkoutDatabase's pending saves. rows and texts flatten list
 * rows into text, so that whole rows can be compared as strings.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.dal.routes.CreateRoute;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Workouts logged by hand, listed, opened and deleted; routes listed and chosen for a recording;
 * each screen opened as the dashboard or RecordSetup opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutScreensTest {

	private StandIn standIn;
	private Dashboard dashboard;

	@Before
	public void signIn() throws Exception {
		standIn = StandIn.signedIn();
		dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/**
	 * Builds the screen from the caller's next started intent, which Robolectric removes from its
	 * queue, so each intent is used once.
	 */
	private static <T extends Activity> T start(Activity caller, Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(caller).getNextStartedActivity()).setup().get();
	}

	private <T extends Activity> T open(int dashboardButton, Class<T> screen) {
		dashboard.findViewById(dashboardButton).performClick();
		return start(dashboard, screen);
	}

	/**
	 * Fills the form but does not save, so callers can set more fields or click save themselves.
	 */
	private WorkoutEdit logWorkout(String minutes, String miles, String name, String notes) {
		WorkoutEdit edit = open(R.id.btnLogWorkout, WorkoutEdit.class);
		((EditText) edit.findViewById(R.id.etWorkoutMinutes)).setText(minutes);
		((EditText) edit.findViewById(R.id.etWorkoutDistance)).setText(miles);
		((EditText) edit.findViewById(R.id.etWorkoutName)).setText(name);
		((EditText) edit.findViewById(R.id.etWorkoutNotes)).setText(notes);
		return edit;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> storedWorkouts() {
		Object workouts = standIn.account.data.get("workouts");
		return workouts == null ? Collections.<String, Map<String, Object>>emptyMap() : (Map<String, Map<String, Object>>) workouts;
	}

	/** The visible texts of each row that shows any, joined by " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row is rendered fresh from the adapter rather than read from the list's children,
		// so rows off screen count too; a null adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			String row = texts(list.getAdapter().getView(i, null, list));
			if (!row.isEmpty()) {
				// Rows without visible text are skipped, and substring(3) cuts the leading
				// separator, so " | Short run | 2.00 mi" becomes "Short run | 2.00 mi".
				rows.add(row.substring(3));
			}
		}
		return rows;
	}

	/**
	 * Walks depth first: a visible TextView with text adds a separator and its text, then a
	 * visible group adds its children in order. A hidden view adds nothing, and neither does
	 * anything under it.
	 */
	private static String texts(View view) {
		String texts = "";
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
			texts = " | " + ((TextView) view).getText();
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	@Test
	public void workoutsLoggedByHandShowNewestFirstAndOpenInDetail() throws Exception {
		// The weight of 150 is on the account and the summary is loaded before anything is logged;
		// the detail below expects 612 calories with it.
		standIn.account.data.put("profile", Collections.singletonMap("weight", "150"));
		final List<UserSummary> summary = new ArrayList<UserSummary>();
		new UserManager().getUserSummary(standIn.account.id, new UserManager.UserSummaryCallback() {
			public void onDataReceived(UserSummary data) {
				summary.add(data);
			}

			public void onDataError(int response) {
			}
		});
		StandIn.waitFor(() -> !summary.isEmpty());

		WorkoutEdit older = logWorkout("45", "12", "Hill ride", "felt good");
		older.findViewById(R.id.btnWorkoutActivity).performClick();
		// The activity picker's result is handed back with the activity whose id is 11, which the
		// detail shows as Bike Ride.
		shadowOf(older).receiveResult(shadowOf(older).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra(WorkoutActivities.WORKOUT_ACTIVITY_EXTRA, new WorkoutManager(older).getWorkoutActivityBlocking(11)));
		older.findViewById(R.id.btnWorkoutDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 shows as Mar.
		picker.updateDate(2024, 2, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the date callback before the save reads the form.
		shadowOf(Looper.getMainLooper()).idle();
		older.findViewById(R.id.btnSaveWorkout).performClick();
		// A second workout with no name or notes lists by its activity and distance, ran 5.00 mi,
		// instead of a name.
		logWorkout("30", "5", "", "").findViewById(R.id.btnSaveWorkout).performClick();
		// Both saves are awaited on the server and in the local queue, and each stored workout
		// must be flagged is_manual 1.
		StandIn.waitFor(() -> storedWorkouts().size() == 2 && WorkoutDatabase.getInstance().getPendingSaveCount() == 0);
		for (Map<String, Object> stored : storedWorkouts().values()) {
			assertEquals("1", stored.get("is_manual"));
		}

		Workouts workouts = open(R.id.btnTraining, Workouts.class);
		ListView list = (ListView) workouts.findViewById(R.id.lvWorkouts);
		StandIn.waitFor(() -> list.getCount() == 2);
		// The newer workout lists first; only the start of its row is checked, because the rest is
		// its date.
		assertTrue(rows(list).get(0).startsWith("ran 5.00 mi | "));
		assertEquals("Hill ride | Mar 5, 2024  12.00 mi", rows(list).get(1));

		// With a null view, position 1 opens the older workout.
		list.performItemClick(null, 1, 1);
		WorkoutDetail detail = start(workouts, WorkoutDetail.class);
		// The speed average is 12 mi over 45 minutes, 12 / 0.75 = 16.0 mph; the rows come in order
		// as name, the labelled fields, then the speed section.
		assertEquals(Arrays.asList("Hill ride", "Date | Mar 5, 2024", "Activity | Bike Ride", "Distance | 12.00 mi", "Duration | 00:45:00",
				"Calories | 612", "Privacy | Public", "Notes | felt good", "SPEED (MPH) | Avg | 16.0"),
				rows((ListView) detail.findViewById(R.id.lvWorkoutDetail)));
	}

	@Test
	public void aWorkoutDeletedAfterConfirmIsGoneFromListStandInAndHandset() throws Exception {
		logWorkout("20", "2", "Short run", "").findViewById(R.id.btnSaveWorkout).performClick();
		StandIn.waitFor(() -> storedWorkouts().size() == 1 && WorkoutDatabase.getInstance().getPendingSaveCount() == 0);
		logWorkout("40", "4", "Long run", "").findViewById(R.id.btnSaveWorkout).performClick();
		StandIn.waitFor(() -> storedWorkouts().size() == 2 && WorkoutDatabase.getInstance().getPendingSaveCount() == 0);
		Workouts workouts = open(R.id.btnTraining, Workouts.class);
		ListView list = (ListView) workouts.findViewById(R.id.lvWorkouts);
		StandIn.waitFor(() -> list.getCount() == 2);

		// Both were logged now, so either may be listed first.
		int longRun = rows(list).get(0).startsWith("Long run") ? 0 : 1;
		list.performItemClick(null, longRun, longRun);
		Intent opened = shadowOf(workouts).getNextStartedActivity();
		WorkoutDetail detail = Robolectric.buildActivity(WorkoutDetail.class, opened).setup().get();
		detail.findViewById(R.id.btnDeleteWorkout).performClick();
		// Confirming deletes the workout on the server and the handset, and the detail then
		// finishes with RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(1, storedWorkouts().size());
		assertEquals("Short run", storedWorkouts().values().iterator().next().get("workout_description"));
		assertEquals(1, WorkoutDatabase.getInstance().getWorkoutInfoCount());

		// Handing the result to Workouts makes it reload, so its count drops to 1.
		shadowOf(workouts).receiveResult(opened, Activity.RESULT_OK, null);
		StandIn.waitFor(() -> list.getCount() == 1);
		// Splitting on the escaped pipe keeps only the name.
		assertEquals("Short run", rows(list).get(0).split(" \\| ")[0]);
	}

	@Test
	public void theNextPageLoadsAtTheListEndAndWeightLiftingShowsRepetitions() throws Exception {
		// The server holds eleven workouts, days 10 to 20, each with 120 repetitions; day 10 has
		// activity type 50 and the rest 16.
		Map<String, Map<String, Object>> stored = new LinkedHashMap<String, Map<String, Object>>();
		for (int day = 10; day <= 20; day++) {
			Map<String, Object> workout = new LinkedHashMap<String, Object>();
			workout.put("workout_id", String.valueOf(day));
			workout.put("workout_description", "Day " + day);
			workout.put("activity_type_id", day == 10 ? "50" : "16");
			workout.put("workout_date", "2025-01-" + day);
			workout.put("number_of_repetitions", "120");
			stored.put(String.valueOf(day), workout);
		}
		standIn.account.data.put("workouts", stored);
		ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null); // this one stays on the handset
		logWorkout("30", "3", "Not uploaded", "").findViewById(R.id.btnSaveWorkout).performClick();
		StandIn.waitFor(() -> WorkoutDatabase.getInstance().getPendingSaveCount() == 1);
		// The network is back before Workouts opens, so the server page can be fetched.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		Workouts workouts = open(R.id.btnTraining, Workouts.class);
		ListView list = (ListView) workouts.findViewById(R.id.lvWorkouts);
		// The first page has 10 rows: the pending workout at 0, then days 20 down to 12.
		StandIn.waitFor(() -> list.getCount() == 10);
		assertEquals("Day 20 | Jan 20, 2025", rows(list).get(1));
		assertEquals("Day 12 | Jan 12, 2025", rows(list).get(9));

		// Selecting the last row, 9, reaches the list end and loads the next page, whose days 11
		// and 10 bring the count to 12.
		list.setSelection(9);
		StandIn.waitFor(() -> list.getCount() == 12);
		assertEquals("Day 11 | Jan 11, 2025", rows(list).get(10));
		list.performItemClick(null, 11, 11);
		WorkoutDetail detail = start(workouts, WorkoutDetail.class);
		// The weight lifting detail shows a repetitions row and no distance, duration or speed
		// rows.
		assertEquals(Arrays.asList("Day 10", "Date | Jan 10, 2025", "Activity | Weight Lifting", "REPETITIONS | 120"),
				rows((ListView) detail.findViewById(R.id.lvWorkoutDetail)));
	}

	/**
	 * Two points a hundredth of a degree of latitude apart; the distance of 3.1 is passed in, and
	 * every route lists as 3.10 mi.
	 */
	private void createRoute(ApiServer.Account account, String name, int routeType) throws Exception {
		List<Location> points = new ArrayList<Location>();
		for (int i = 0; i < 2; i++) {
			points.add(new Location("gps"));
			points.get(i).setLatitude(40 + i / 100.0);
		}
		CreateRoute create = new CreateRoute(account.userName, account.password, name, CreateRoute.ROUTE_PUBLIC, 3.1, routeType, points);
		create.execute(1L);
		// The test waits until the task stops running, so the route exists on the server before
		// any list is opened.
		StandIn.waitFor(() -> !create.isRunning());
	}

	@Test
	public void homeListsTheUsersRoutes() throws Exception {
		createRoute(standIn.account, "River loop", 1);
		createRoute(standIn.account, "Bike path", 2);
		ApiServer.Account bob = standIn.server.addAccount("bob", "pw");
		// Bob's route is created while bob's key is current, then the StandIn account's key is
		// restored, so Routes must list only that account's two routes.
		UserInfo.setUserKey(bob.key);
		createRoute(bob, "Bob's loop", 1);
		UserInfo.setUserKey(standIn.account.key);
		ListView list = (ListView) open(R.id.btnRoutes, Routes.class).findViewById(R.id.lvRoutes);
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("River loop | 3.10 mi", "Bike path | 3.10 mi"), rows(list));
	}

	@Test
	public void aRouteChosenBeforeAWorkoutShowsOnRecordSetup() throws Exception {
		createRoute(standIn.account, "River loop", 1);
		createRoute(standIn.account, "Bike path", 2);
		// The controller is kept so RecordSetup can be paused while Routes is open and resumed
		// after the result, as the framework would.
		ActivityController<RecordSetup> controller = Robolectric.buildActivity(RecordSetup.class).setup();
		RecordSetup setup = controller.get();
		ViewGroup routeRow = (ViewGroup) setup.findViewById(R.id.routeRow);
		routeRow.getChildAt(0).performClick();
		Intent opened = shadowOf(setup).getNextStartedActivity();
		controller.pause();
		Routes routes = Robolectric.buildActivity(Routes.class, opened).setup().get();
		ListView list = (ListView) routes.findViewById(R.id.lvRoutes);
		StandIn.waitFor(() -> list.getAdapter() != null);
		// Opened from RecordSetup, the list shows only River loop, created with route type 1, and
		// not Bike path, created with type 2.
		assertEquals(Collections.singletonList("River loop | 3.10 mi"), rows(list));

		// Position 1 is River loop, since the row at position 0 gives no text to rows().
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(routes).getResultCode());
		shadowOf(setup).receiveResult(opened, Activity.RESULT_OK, null);
		controller.resume();
		// After resume the route row must read Route | River loop; it is polled rather than
		// asserted once.
		StandIn.waitFor(() -> texts(routeRow).equals(" | Route | River loop"));
	}
}
