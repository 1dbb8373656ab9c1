/*
 * Tests how SaveManager saves a recorded run. The setup signs in through StandIn, loads the
 * activity types to pick Run, takes a new local id and writes three GPS time-series rows for it.
 * save hands a WorkoutInfo for that recording to createOrUpdateWorkoutInfo and waits for the
 * callback. uploaded checks on the server account that the workout, its three-point route and its
 * time series arrived, and that nothing stays pending locally. One test uploads at once; the other
 * starts without network, expects the workout to stay pending with a retry alarm, then restores
 * the network and fires the alarm.
 */
package com.velvadex.android.dal.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvadex.android.StandIn;
import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.sync.SyncRetryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Object> results = new ArrayList<Object>();
	private StandIn standIn;
	private WorkoutActivity run;

	@Before
	public void signInAndRecord() throws Exception {
		standIn = StandIn.signedIn();
		WorkoutActivityDatabase.getInstance().prepare();
		// If no type is named Run, run stays null and the tests fail where they use it.
		for (WorkoutActivity type : new WorkoutManager(context).getWorkoutActivitiesBlocking(false)) {
			if (type.activityTypeName.equals("Run")) {
				run = type;
			}
		}
		// updateLocalId starts a new recording id, and save later reads the same value through
		// getLocalId.
		long localId = SaveManager.updateLocalId();
		for (int second = 0; second < 3; second++) {
			Location location = new Location("gps");
			// The points lie 0.0001 degrees of latitude apart, about 11 m, and 1 s apart, with
			// elapsed times of 0, 1000 and 2000 ms.
			location.setLatitude(40.0 + second * 0.0001);
			location.setLongitude(-105.0);
			WorkoutDatabase.getInstance(context).addTimeSeries(
					new TimeSeries(localId, 1000000L + second * 1000, second * 1000L, 11.0, 5.0, null, null, null, location));
		}
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** The recording above as RecordFinish hands it to the save. */
	private WorkoutInfo save(RunRating rating) throws Exception {
		WorkoutInfo workoutInfo = new WorkoutInfo();
		workoutInfo.setLocalId(SaveManager.getLocalId());
		workoutInfo.setActivityTypeId(run.getActivityId());
		workoutInfo.setPrivacy(WorkoutPrivacy.PUBLIC);
		workoutInfo.setStartTime(new DateTime(1000000L));
		workoutInfo.setEndTime(new DateTime(1002000L));
		workoutInfo.setTimeTaken(2);
		workoutInfo.setDistance(0.0138);
		new SaveManager(context).createOrUpdateWorkoutInfo(workoutInfo, UserInfo.getUserName(), UserInfo.getPassword(), false,
				run.getRouteTypeId(), null, rating, null, new SaveManager.SaveRequestCallback() {
					public void onDataReceived(SaveManager.SaveResponse response) {
						results.add(response.getResult());
					}

					public void onDataError(int status) {
						results.add(status);
					}
				});
		// Blocks until the callback has added either a Result or an error status.
		StandIn.waitFor(() -> !results.isEmpty());
		return workoutInfo;
	}

	/** The server's copy of the one workout saved, after checking its route and time series came too. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> uploaded() {
		Map<String, Map<String, Object>> workouts = (Map<String, Map<String, Object>>) standIn.account.data.get("workouts");
		Map<String, Object> workout = workouts.values().iterator().next();
		Map<String, Map<String, Object>> routes = (Map<String, Map<String, Object>>) standIn.account.data.get("routes");
		// All three recorded points must reach the server as the route.
		assertEquals(3, ((List<?>) routes.values().iterator().next().get("points")).size());
		String series = ((Map<String, String>) standIn.account.data.get("timeSeries")).get(workout.get("workout_id"));
		// The third row is sent as elapsed 2.0 s, its latitude and longitude, the 5.0 value and
		// 1002, which is its 1002000 ms timestamp in seconds. The null values become empty fields.
		assertTrue(series, series.contains("\"2.0,40.0002,-105.0,,5.0,,,1002\""));
		assertEquals(0, new SaveManager(context).getPendingWorkoutCount());
		// After a successful upload, the local time-series rows for the id are deleted.
		assertTrue(WorkoutDatabase.getInstance(context).getTimeSeries(SaveManager.getLocalId()).isEmpty());
		return workout;
	}

	@Test
	public void workoutIsSavedLocallyThenUploadedWithRouteAndTimeSeries() throws Exception {
		// The Run type must be a route type, so the save also creates a route.
		assertEquals(Integer.valueOf(1), run.getRouteTypeId());
		assertTrue(run.getForRoutes());

		WorkoutInfo workoutInfo = save(RunRating.HAPPY);

		assertEquals(SaveManager.Result.SAVED, results.get(0));
		Map<String, Object> workout = uploaded();
		assertEquals("16", workout.get("activity_type_id"));
		assertEquals("0.0138", workout.get("distance"));
		assertEquals("2", workout.get("time_taken"));
		// HAPPY is sent as rating 1, and the stored WorkoutInfo gets the server's workout id and
		// route key.
		assertEquals("1", workout.get("rating"));
		WorkoutInfo kept = WorkoutDatabase.getInstance(context).getWorkoutInfoByWorkoutId(workoutInfo.getWorkoutId());
		assertEquals(workout.get("workout_id"), String.valueOf(kept.getWorkoutId()));
		assertEquals(workout.get("route_key"), kept.getRouteKey());
	}

	@Test
	public void withoutNetworkTheSaveStaysPendingAndTheRetryUploadsIt() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the save see no connectivity, and the original NetworkInfo
		// is kept so it can be restored later.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		save(null);

		assertEquals(SaveManager.Result.FAILED_NO_NETWORK, results.get(0));
		// The workout stays pending locally, the server gets nothing, and the time series is kept
		// for the retry.
		assertEquals(1, new SaveManager(context).getPendingWorkoutCount());
		assertNull(standIn.account.data.get("workouts"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
		// The next scheduled alarm must target SyncRetryManager's RetryReceiver.
		assertEquals(SyncRetryManager.RetryReceiver.class.getName(),
				shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
		assertFalse(WorkoutDatabase.getInstance(context).getTimeSeries(SaveManager.getLocalId()).isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Firing the alarm with the network back runs the retry. The wait ends once nothing is
		// pending and the local rows are gone, after which uploaded checks the server side.
		alarms.fireAlarm(retry);
		StandIn.waitFor(() -> new SaveManager(context).getPendingWorkoutCount() == 0
				&& WorkoutDatabase.getInstance(context).getTimeSeries(SaveManager.getLocalId()).isEmpty());

		assertEquals("0.0138", uploaded().get("distance"));
	}
}
