/*
 * Exercises recording a route workout end to end. The GPS status service is started and marked as
 * running, and simulated GPS fixes go through the GPS thread. WorkoutUtils.StartWorkout and
 * StopWorkout bound which fixes become TimeSeries rows stored under SaveManager's local id, and
 * the rows' summed distance must match StatsDataManager's total. A second test clears singletons
 * by reflection to mimic the process dying mid-recording, then checks that the application's
 * onCreate resumes the recording under the same local id. After each test, the workout is stopped,
 * the service destroyed and the StandIn stopped.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.velvadex.android.StandIn;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.TimeSeries;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.sensor.gps.GpsStatusService;
import com.velvadex.android.thread.DatabaseThread;
import com.velvadex.android.thread.GpsThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutUtilsTest {

	/** Feeds a GPS location 10 m north per second to the GPS provider and lets the GPS thread take it. */
	private static void feed(LocationManager locationManager, int second) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// 0.00009 degrees of latitude is about 10 m, since a degree spans roughly 111 km.
		location.setLatitude(40.0 + second * 0.00009);
		location.setLongitude(-105.0);
		location.setAccuracy(5f);
		location.setTime(1000000L + second * 1000L);
		// Wall time and elapsed realtime both advance one second per step, so consecutive fixes
		// are 1 s apart by either clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + second * 1000000000L);
		shadowOf(locationManager).simulateLocation(location);
		// Idling the GPS thread's looper runs the location handling before this returns, so the
		// caller can assert right after.
		shadowOf(GpsThread.getInstance().getLooper()).idle();
	}

	private StandIn standIn;
	private Activity activity;
	private LocationManager locationManager;
	private ServiceController<GpsStatusService> service;
	/**
	 * Collects each value the start callback reports, and a successful start adds a single true.
	 */
	private final List<Boolean> started = new ArrayList<Boolean>();

	/** The GPS service runs, as RecordSetup starts it for a route workout. */
	@Before
	public void startGps() throws Exception {
		standIn = StandIn.signedIn();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		GpsManager.getInstance().startService(activity);
		// Robolectric does not run a started service by itself, so the test takes the Intent that
		// GpsManager started and creates the service from it.
		service = Robolectric.buildService(GpsStatusService.class,
				shadowOf(activity.getApplication()).getNextStartedService()).create();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, GpsStatusService.class);
		// Registering the service as running lets code that asks ActivityManager for running
		// services see the GPS service as up.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
	}

	@After
	public void stop() {
		// Ends any recording still active, as in the restart test, which never stops its own.
		WorkoutUtils.StopWorkout.stopWorkout();
		service.destroy();
		standIn.stop();
	}

	@Test
	public void locationsWhileRecordingBecomeTimeSeriesRowsAndDistanceUnderTheLocalId() throws Exception {
		feed(locationManager, 0); // a fix before the start is not recorded

		WorkoutUtils.StartWorkout.startWorkout(1, activity, started::add);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Collections.singletonList(true), started);
		assertTrue(RecordTimer.isRecordingWorkout());
		for (int second = 1; second <= 4; second++) {
			feed(locationManager, second);
		}
		WorkoutUtils.StopWorkout.stopWorkout();
		// A fix after the stop must not add a row. Idling the database thread then runs the queued
		// writes before the rows are read.
		feed(locationManager, 5);
		shadowOf(DatabaseThread.getInstance().getLooper()).idle();

		assertFalse(RecordTimer.isRecordingWorkout());
		List<TimeSeries> rows = WorkoutDatabase.getInstance(activity).getTimeSeries(SaveManager.getLocalId());
		assertEquals(4, rows.size());
		double meters = 0;
		for (TimeSeries row : rows) {
			meters += row.getDistance();
		}
		float total = StatsDataManager.getInstance().getTotalDistanceMeters();
		assertEquals(meters, total, 0.01);
		// Four fixes 10 m apart span about 30 m, and the bound accepts totals above 15 m up to
		// that span with 0.1 m of slack.
		assertTrue(String.valueOf(total), total > 15 && total <= 30.1);
	}

	@Test
	public void aRecordingWhoseProcessDiedGoesOnWhenTheAppStartsAgain() throws Exception {
		feed(locationManager, 0);
		WorkoutUtils.StartWorkout.startWorkout(1, activity, started::add);
		feed(locationManager, 1);
		feed(locationManager, 2);
		// the process dies: its objects go, what UserInfo keeps stays
		for (Class<?> type : new Class<?>[] { RecordTimer.class, StatsDataManager.class, SensorDataManager.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// This is the total the fresh StatsDataManager holds after the reset, and the fixes after
		// the restart must add more than 5 m to it.
		float before = StatsDataManager.getInstance().getTotalDistanceMeters();

		activity.getApplication().onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Resuming posts exactly one notification.
		assertEquals(1, shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		feed(locationManager, 3);
		feed(locationManager, 4);
		shadowOf(DatabaseThread.getInstance().getLooper()).idle();

		assertTrue(RecordTimer.isRecordingWorkout());
		// Fixes 1 and 2 before the restart and fixes 3 and 4 after it make four rows under one
		// local id, so the restart kept the id.
		assertEquals(4, WorkoutDatabase.getInstance(activity).getTimeSeries(SaveManager.getLocalId()).size());
		assertTrue(StatsDataManager.getInstance().getTotalDistanceMeters() > before + 5);
	}
}
