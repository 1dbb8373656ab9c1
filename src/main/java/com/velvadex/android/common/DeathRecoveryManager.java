package com.velvadex.android.common;

import com.google.analytics.tracking.android.EasyTracker;

public class DeathRecoveryManager {
	
	private static DeathRecoveryManager instance;
	
	
	/**
	 * Get a thread safe global instance of this singleton class.
	 * 
	 * Synchronized because multiple threads may hit this at the same time.
	 * 
	 * @return the shared instance
	 */
	public static synchronized DeathRecoveryManager getInstance() {
		if (instance == null) {

			// Create instance
			instance = new DeathRecoveryManager();
		}

		return instance;
	}
	
	/**
	 * Used to inject an override instance.
	 * 
	 * @param testInstance
	 */
	public static void testSetInstance(DeathRecoveryManager testInstance){
		instance = testInstance;
	}

	/**
	 * Restarts recording only when stats are not connected while the timer still reports a workout
	 * in progress. Any other state does nothing.
	 */
	public void check() {

		if (StatsDataManager.getInstance().isConnectedStats() == false) {
			if(RecordTimer.isRecordingWorkout()){
				MmfLogger.error("DeathRecoveryManager detected death. Restarting critical manager.");
				// onCreate sets the tracking info before it runs this check.
				EasyTracker.getTracker().sendEvent("Feature", "death_recovery", MMFApplication.getTrackingInfo(),	0L);
				WorkoutUtils.RecoverWorkout.recoverRecording();
			}
		}
	}
}
