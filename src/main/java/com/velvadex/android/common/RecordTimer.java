/*
 * Measures a recording's time from stored timestamps rather than from a running counter.
 * onStartRoute stores the start, pause and resume add each paused span to a total, and onStopRoute
 * fixes the end, all in UserInfo. getElapsedMillis derives the time from those values on every
 * call, so any instance, including one made after a restart, reads the same clock. The only state
 * in memory is the CalorieCalculator, which onStartRoute or onRecoverRoute must supply before
 * getCalories returns a number. SensorDataManager reads getElapsedMillis for each sample it
 * stores.
 */
package com.velvadex.android.common;

import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.time.NtpSystemTime;

/**
 * The clock of the workout being recorded, on NtpSystemTime. The recording flag and the start and
 * end times and the time paused are kept in UserInfo, so a recording survives the process being killed: DeathRecoveryManager finds
 * it still recording and reconnects through onRecoverRoute.
 */
public class RecordTimer {

	private static final String RECORDING_KEY = "recordTimerRecording";
	private static final String START_TIME_KEY = "recordTimerStartTime";
	private static final String END_TIME_KEY = "recordTimerEndTime";
	private static final String PAUSED_AT_KEY = "recordTimerPausedAt";
	private static final String PAUSED_MILLIS_KEY = "recordTimerPausedMillis";

	/**
	 * Created on first use under the class lock by getInstance; the timing state is in UserInfo,
	 * not in this object.
	 */
	private static RecordTimer instance;

	/**
	 * Held in memory only, so after the process restarts it is null until onRecoverRoute sets it
	 * again.
	 */
	private CalorieCalculator calorieCalculator;

	public static synchronized RecordTimer getInstance() {
		if (instance == null) {
			instance = new RecordTimer();
		}
		return instance;
	}

	public static boolean isRecordingWorkout() {
		return UserInfo.getUserInfoDataBoolean(RECORDING_KEY);
	}

	/**
	 * Starts the clock at zero.
	 */
	public void onStartRoute(CalorieCalculator calorieCalculator) {
		this.calorieCalculator = calorieCalculator;
		UserInfo.setUserInfoDataLong(START_TIME_KEY, NtpSystemTime.getInstance().currentTimeMillis());
		// Clears any pause left from an earlier recording; a stored pause time of 0 means not
		// paused.
		UserInfo.setUserInfoDataLong(PAUSED_AT_KEY, 0);
		UserInfo.setUserInfoDataLong(PAUSED_MILLIS_KEY, 0);
		// Set last, so the recording flag turns on only after the start and pause values are
		// reset.
		UserInfo.setUserInfoDataBoolean(RECORDING_KEY, true);
	}

	/**
	 * Takes up the recording in progress; the clock kept running while the process was gone.
	 */
	public void onRecoverRoute(CalorieCalculator calorieCalculator) {
		this.calorieCalculator = calorieCalculator;
	}

	/**
	 * Stops the clock; the time recorded stays readable. Stopping twice keeps the first end time.
	 */
	public void onStopRoute() {
		if (isRecordingWorkout()) {
			// An open pause is added to the paused total first, so a stop while paused does not
			// count the paused span: start 1000, pause 5000, stop 10000 gives 10000 - 1000 - 5000
			// = 4000 ms.
			resume();
			UserInfo.setUserInfoDataLong(END_TIME_KEY, NtpSystemTime.getInstance().currentTimeMillis());
			UserInfo.setUserInfoDataBoolean(RECORDING_KEY, false);
		}
	}

	/**
	 * Stops the clock of the recording in progress until resume; the time in between is not
	 * recorded time.
	 */
	public void pause() {
		// A second pause keeps the first pause time, so the paused span is not shortened.
		if (isRecordingWorkout() && !isPaused()) {
			UserInfo.setUserInfoDataLong(PAUSED_AT_KEY, NtpSystemTime.getInstance().currentTimeMillis());
		}
	}

	public void resume() {
		long pausedAt = UserInfo.getUserInfoDataLong(PAUSED_AT_KEY);
		// With no pause open nothing is added, so resuming twice, or without a pause, changes
		// nothing.
		if (pausedAt != 0) {
			long paused = NtpSystemTime.getInstance().currentTimeMillis() - pausedAt;
			// Adds to the earlier total, so several pauses sum: 2000 ms and then 3000 ms leave
			// 5000.
			UserInfo.setUserInfoDataLong(PAUSED_MILLIS_KEY, UserInfo.getUserInfoDataLong(PAUSED_MILLIS_KEY) + paused);
			UserInfo.setUserInfoDataLong(PAUSED_AT_KEY, 0);
		}
	}

	public boolean isPaused() {
		return UserInfo.getUserInfoDataLong(PAUSED_AT_KEY) != 0;
	}

	/**
	 * Milliseconds of recorded time: from the start to now while recording (to the pause while
	 * paused), or to the end once stopped, less the time paused.
	 */
	long getElapsedMillis() {
		long start = UserInfo.getUserInfoDataLong(START_TIME_KEY);
		// A start of 0 gives 0 rather than a time counted from the epoch.
		if (start == 0) {
			return 0;
		}
		// Picks the end point: the stored end once stopped, the pause time while paused (so the
		// clock stands still), otherwise now. Start 1000, 500 ms paused earlier, paused now at
		// 9000 gives 9000 - 1000 - 500 = 7500.
		long end = !isRecordingWorkout() ? UserInfo.getUserInfoDataLong(END_TIME_KEY)
				: isPaused() ? UserInfo.getUserInfoDataLong(PAUSED_AT_KEY) : NtpSystemTime.getInstance().currentTimeMillis();
		// Clamped at 0, so a clock set back or an end before the start never gives a negative
		// time.
		return Math.max(0, end - start - UserInfo.getUserInfoDataLong(PAUSED_MILLIS_KEY));
	}

	/** When the recording started, in epoch milliseconds. */
	public long getStartTime() {
		return UserInfo.getUserInfoDataLong(START_TIME_KEY);
	}

	/** When the recording stopped, in epoch milliseconds. */
	public long getEndTime() {
		return UserInfo.getUserInfoDataLong(END_TIME_KEY);
	}

	/**
	 * The calories burned so far, for the recorded time and distance; null without a calorie
	 * calculator or what it needs.
	 */
	public Integer getCalories(float distanceMeters) {
		// The calculator gets whole seconds, so the calories change at most once per recorded
		// second.
		return calorieCalculator == null ? null : calorieCalculator.calculateCalories(distanceMeters, getTotalSeconds());
	}

	public long getTotalSeconds() {
		return getElapsedMillis() / 1000;
	}

	/**
	 * The time recorded as "hh:mm:ss".
	 */
	public String getDisplayTime() {
		// Whole seconds are shown, so 3723999 ms reads as 01:02:03.
		return Utils.secs2hhmmss((int) getTotalSeconds());
	}
}
