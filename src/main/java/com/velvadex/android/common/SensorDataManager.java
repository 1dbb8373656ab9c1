/*
 * Works as a gate and a pipeline for GPS samples. connect(), run from onStartRoute or
 * reconnectSensors, takes the local id and the live tracking setting once, and onLocationChanged
 * does nothing before it. Each location is first counted by StatsDataManager, which returns the
 * segment length, and only filtered points go on to the speed, the live send, the social post
 * check and a TimeSeries row. RecordTimer supplies the elapsed time of each row. Every public
 * method holds the instance lock, so a stop cannot interleave with a sample being handled.
 */
package com.velvadex.android.common;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.velvadex.android.api.MMFAPITracking;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.TimeSeries;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.sensor.gps.KalmanFilter;
import com.velvadex.android.socialutils.SocialWorkoutPost;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.DatabaseThread;
import com.velvadex.android.thread.NetworkThread;
import com.velvadex.android.time.NtpSystemTime;

/**
 * Records the samples of the workout being recorded. While connected, every GPS location that
 * GpsManager hands on goes through the KalmanFilter; each one that passes adds to the
 * StatsDataManager totals and becomes a TimeSeries row under the recording's local id
 * (SaveManager.getLocalId()), written on the DatabaseThread. A row holds the meters since the
 * previous row and the speed in miles per hour, as the upload of the time series expects.
 * With live tracking on, the recording is also a live session on the server: begun at the start
 * on the route being followed, each point sent as it passes, ended at the stop.
 */
public class SensorDataManager {

	private static SensorDataManager instance;

	private boolean connected = false;
	private boolean live = false;
	/**
	 * Taken once at connect; every row keeps that id until the next connect.
	 */
	private long localId;
	/**
	 * The previous filtered point, used to derive a speed when a point reports none; null after
	 * each connect or stop.
	 */
	private Location lastPoint;

	public static synchronized SensorDataManager getInstance() {
		if (instance == null) {
			instance = new SensorDataManager();
		}
		return instance;
	}

	public synchronized void onStartRoute() {
		connect();
		// Sent after connect(), which reads the live tracking setting that sendLive checks; in the
		// other order the start would follow the previous recording's setting.
		sendLive(MMFAPITracking.START_LIVE_TRACK, WorkoutRouteManager.getInstance().getRouteId(), null);
	}

	/**
	 * Takes up the recording in progress after the process was killed. The GPS service restarts by
	 * itself, as a started service does.
	 */
	public synchronized void reconnectSensors(Context context) {
		connect();
	}

	/**
	 * Stops recording samples. Calling it again does nothing more.
	 */
	public synchronized void onStopRoute() {
		// Guarded by connected, so only the first stop ends the live session.
		if (connected) {
			sendLive(MMFAPITracking.END_LIVE_TRACK, null, null);
		}
		connected = false;
		lastPoint = null;
	}

	private void connect() {
		localId = SaveManager.getLocalId();
		lastPoint = null;
		connected = true;
		// Read once per connection, so switching live tracking mid-recording takes effect only at
		// the next connect.
		live = UserInfo.getLiveTracking();
	}

	/** Sends the live session the request, on the network thread, when live tracking is on. */
	private void sendLive(String method, Integer routeId, Location point) {
		if (live) {
			NetworkThread.getInstance().execute(UserInfo.getContext(), new MMFAPITracking.SendLiveTrack(method, routeId, point), null, null, true);
		}
	}

	public synchronized void onLocationChanged(Location location) {
		if (!connected) {
			return;
		}
		Location point = KalmanFilter.getInstance().filter(location);
		// Called for every location, filtered or not, so the GPS quality counts include rejected
		// ones; for a rejected point it returns 0.
		double meters = StatsDataManager.getInstance().addLocation(location, point);
		if (point == null) {
			return;
		}

		Double metersPerSecond = null;
		if (point.hasSpeed()) {
			metersPerSecond = (double) point.getSpeed();
		} else if (lastPoint != null && point.getTime() > lastPoint.getTime()) {
			metersPerSecond = meters * 1000.0 / (point.getTime() - lastPoint.getTime());
		}
		// 5 m/s / 0.44704 gives about 11.18 mph; a null speed stays null in the row.
		Double speedMph = metersPerSecond == null ? null : metersPerSecond / Utils.METERS_PER_SECOND_PER_MPH;
		// Updated only for filtered points, so a derived speed always spans two filtered points.
		lastPoint = point;
		sendLive(MMFAPITracking.ADD_LIVE_POINT, null, point);
		// Runs after addLocation, so the distance passed already includes this point.
		new SocialWorkoutPost().checkSocialPostUpdate(StatsDataManager.getInstance().getTotalDistanceMeters(), (int) RecordTimer.getInstance().getElapsedMillis());

		// Built on the calling thread, so the row holds this sample's time and point even though
		// the write happens later.
		final TimeSeries row = new TimeSeries(localId, NtpSystemTime.getInstance().currentTimeMillis(), RecordTimer.getInstance().getElapsedMillis(),
				meters, speedMph, null, null, null, point);
		// The insert is posted to the DatabaseThread looper, so the GPS callback does not wait on
		// the database; the looper runs the posted writes in order.
		new Handler(DatabaseThread.getInstance().getLooper()).post(new Runnable() {
			public void run() {
				WorkoutDatabase.getInstance(UserInfo.getContext()).addTimeSeries(row);
			}
		});
	}
}
