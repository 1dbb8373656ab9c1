package com.velvadex.android.common;

import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.time.NtpSystemTime;

/**
 * The clock of the workout being recorded, on NtpSystemTime. The recording flag and the start and
 * end times are kept in UserInfo, so a recording survives the process being killed: DeathRecoveryManager finds
 * it still recording and reconnects through onRecoverRoute.
 */
public class RecordTimer {

	private static final String RECORDING_KEY = "recordTimerRecording";
	private static final String START_TIME_KEY = "recordTimerStartTime";
	private static final String END_TIME_KEY = "recordTimerEndTime";

	private static RecordTimer instance;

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
			UserInfo.setUserInfoDataLong(END_TIME_KEY, NtpSystemTime.getInstance().currentTimeMillis());
			UserInfo.setUserInfoDataBoolean(RECORDING_KEY, false);
		}
	}

	/**
	 * Milliseconds from the start to now while recording, or to the end once stopped.
	 */
	long getElapsedMillis() {
		long start = UserInfo.getUserInfoDataLong(START_TIME_KEY);
		if (start == 0) {
			return 0;
		}
		long end = isRecordingWorkout() ? NtpSystemTime.getInstance().currentTimeMillis() : UserInfo.getUserInfoDataLong(END_TIME_KEY);
		return Math.max(0, end - start);
	}

	public long getTotalSeconds() {
		return getElapsedMillis() / 1000;
	}

	/**
	 * The time recorded as "hh:mm:ss".
	 */
	public String getDisplayTime() {
		return Utils.secs2hhmmss((int) getTotalSeconds());
	}
}
