/*
 * Schedules a single delayed retry of pending workout saves through AlarmManager, and
 * RetryReceiver hands that retry to SaveManager. The context comes from UserInfo when the manager
 * is constructed, so the manager must be created after the application context exists.
 */
package com.velvadex.android.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.storage.UserInfo;

/**
 * Retries the workout saves that could not reach the server. While pending saves exist,
 * scheduleIfNecessary sets an alarm; when it goes off, RetryReceiver saves all pending workouts,
 * and a save that fails again schedules the next retry.
 */
public class SyncRetryManager {

	/**
	 * 15 minutes: 15 × 60 × 1000 = 900000 ms.
	 */
	private static final long RETRY_DELAY_MS = 15 * 60 * 1000;

	private final Context appContext = UserInfo.getContext();

	public void scheduleIfNecessary() {
		long pending = new SaveManager(appContext).getPendingWorkoutCount();
		// Nothing is scheduled when no saves are pending, so calling this after every save costs
		// only the count.
		if (pending > 0) {
			MmfLogger.info("SyncRetryManager retries " + pending + " pending saves in " + RETRY_DELAY_MS + " ms");
			AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			// The same request code and component give the same PendingIntent each time, so
			// setting a new alarm replaces the earlier one. Repeated calls therefore keep a single
			// retry, 15 minutes after the latest call.
			PendingIntent retry = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, RetryReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
			// device when the alarm is due.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + RETRY_DELAY_MS, retry);
		}
	}

	/**
	 * Receives the retry alarm.
	 */
	public static class RetryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs with the broadcast's context, not the context the manager stored.
			new SaveManager(context).saveAllPendingWorkouts(null);
		}
	}
}
