/*
 * Keeps the recording's distance and GPS quality counters, fed one location at a time through
 * addLocation by SensorDataManager. The distance total is in UserInfo and so outlives the process,
 * while the counters and the last point are in memory. onStartRoute resets all of them;
 * reconnectStats keeps the stored distance and forgets only the last point. The methods that touch
 * the in-memory state hold the instance lock.
 */
package com.velvadex.android.common;

import android.location.Location;

import com.velvadex.android.storage.UserInfo;

/**
 * Running totals of the workout being recorded: the distance, kept in UserInfo as
 * "totalDistanceMeters" (NotificationManager shows it), and the quality of the GPS locations. It is
 * connected while a recording runs in this process; after the process was killed it is not, which
 * is how DeathRecoveryManager tells that a recording needs reconnecting.
 */
public class StatsDataManager {

	private static final String TOTAL_DISTANCE_KEY = "totalDistanceMeters";

	private static StatsDataManager instance;

	private boolean connected = false;
	/**
	 * Distance is measured from this point; null makes the next point used count 0 meters.
	 */
	private Location lastPoint;
	/**
	 * Every location received, used or not; the divisor of both averages.
	 */
	private int locationCount;
	private int usedCount;
	/**
	 * Sum of the reported accuracy radii, in meters.
	 */
	private double accuracySum;

	public static synchronized StatsDataManager getInstance() {
		if (instance == null) {
			instance = new StatsDataManager();
		}
		return instance;
	}

	public synchronized void onStartRoute() {
		UserInfo.setUserInfoDataFloat(TOTAL_DISTANCE_KEY, 0f);
		locationCount = 0;
		usedCount = 0;
		accuracySum = 0;
		lastPoint = null;
		connected = true;
	}

	/**
	 * Continues the totals of the recording in progress. The distance goes on from the stored
	 * total; the next point only starts a new segment, as nothing is known of the way in between.
	 */
	public synchronized void reconnectStats() {
		lastPoint = null;
		connected = true;
	}

	public synchronized void onStopRoute() {
		connected = false;
	}

	public synchronized boolean isConnectedStats() {
		return connected;
	}

	public float getTotalDistanceMeters() {
		return UserInfo.getUserInfoDataFloat(TOTAL_DISTANCE_KEY);
	}

	/**
	 * Average accuracy radius in meters of the locations received while recording.
	 */
	public synchronized double getGpsAccuracyAverage() {
		// Accuracies of 5, 10 and 15 over three locations give 10; with none received the result
		// is 0 instead of a division by zero.
		return locationCount == 0 ? 0 : accuracySum / locationCount;
	}

	/**
	 * Percentage of the locations received that passed the KalmanFilter and were used.
	 */
	public synchronized double getPointUsageAverage() {
		// 8 used out of 10 received gives 80.0.
		return locationCount == 0 ? 0 : 100.0 * usedCount / locationCount;
	}

	/**
	 * Counts a location received while recording and adds the way to it.
	 *
	 * @param location the location as received
	 * @param point the location the filter made of it, or null if it did not pass
	 * @return the meters from the previous point used, 0 for the first point or one not used
	 */
	synchronized double addLocation(Location location, Location point) {
		locationCount++;
		if (location.hasAccuracy()) {
			accuracySum += location.getAccuracy();
		}
		if (point == null) {
			return 0;
		}

		usedCount++;
		// Location.distanceTo gives the straight-line meters between two consecutive used points.
		double meters = lastPoint == null ? 0 : lastPoint.distanceTo(point);
		lastPoint = point;
		// A first point or one that did not move adds 0, so the stored total is not rewritten.
		if (meters > 0) {
			// Read, add and write back under the lock, so each segment is added once; the total is
			// stored as a float.
			UserInfo.setUserInfoDataFloat(TOTAL_DISTANCE_KEY, (float) (UserInfo.getUserInfoDataFloat(TOTAL_DISTANCE_KEY) + meters));
		}
		return meters;
	}
}
