package com.velvadex.android.common;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.TimeSeries;
import com.velvadex.android.dal.workouts.WorkoutDatabase;
import com.velvadex.android.sensor.gps.KalmanFilter;
import com.velvadex.android.socialutils.SocialWorkoutPost;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.DatabaseThread;
import com.velvadex.android.time.NtpSystemTime;

/**
 * Records the samples of the workout being recorded. While connected, every GPS location that
 * GpsManager hands on goes through the KalmanFilter; each one that passes adds to the
 * StatsDataManager totals and becomes a TimeSeries row under the recording's local id
 * (SaveManager.getLocalId()), written on the DatabaseThread. A row holds the meters since the
 * previous row and the speed in miles per hour, as the upload of the time series expects.
 */
public class SensorDataManager {

	private static SensorDataManager instance;

	private boolean connected = false;
	private long localId;
	private Location lastPoint;

	public static synchronized SensorDataManager getInstance() {
		if (instance == null) {
			instance = new SensorDataManager();
		}
		return instance;
	}

	public synchronized void onStartRoute() {
		connect();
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
		connected = false;
		lastPoint = null;
	}

	private void connect() {
		localId = SaveManager.getLocalId();
		lastPoint = null;
		connected = true;
	}

	public synchronized void onLocationChanged(Location location) {
		if (!connected) {
			return;
		}
		Location point = KalmanFilter.getInstance().filter(location);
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
		Double speedMph = metersPerSecond == null ? null : metersPerSecond / Utils.METERS_PER_SECOND_PER_MPH;
		lastPoint = point;
		new SocialWorkoutPost().checkSocialPostUpdate(StatsDataManager.getInstance().getTotalDistanceMeters(), (int) RecordTimer.getInstance().getElapsedMillis());

		final TimeSeries row = new TimeSeries(localId, NtpSystemTime.getInstance().currentTimeMillis(), RecordTimer.getInstance().getElapsedMillis(),
				meters, speedMph, null, null, null, point);
		new Handler(DatabaseThread.getInstance().getLooper()).post(new Runnable() {
			public void run() {
				WorkoutDatabase.getInstance(UserInfo.getContext()).addTimeSeries(row);
			}
		});
	}
}
