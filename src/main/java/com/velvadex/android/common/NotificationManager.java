/*
 * Shows and refreshes a single ongoing status-bar notification while a workout is recorded.
 * startNotifications posts the notification and schedules updateNotification on uiHandler after 15
 * seconds. That runnable calls startNotifications again while RecordTimer reports recording, so
 * the refresh repeats every 15 seconds until recording ends, and then stopNotifications runs
 * instead. stopNotifications also removes the pending runnable and cancels the notification. The
 * instance is a lazily built singleton that reads MMFApplication.context, so it must be created
 * after the application has set that field.
 */
package com.velvadex.android.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velvadex.android.R;
import com.velvadex.android.activity.Launcher;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.storage.UserInfo;

public class NotificationManager {

	/**
	 * One fixed id, so each notify replaces the same entry and cancel removes it.
	 */
	private final static int	RECORD_NOTIFICATION_ID = 0x0000AA01;

	// Update interval in milliseconds
	private final static long	RECORD_NOTIFICATION_UPDATE_MS  = 1000 * 15;

	/**
	 * Process-wide context taken from MMFApplication; the null checks below skip all work when it
	 * was unset.
	 */
	private Context appContext = null;
	private android.app.NotificationManager notificationService = null;

	private DistanceFormat distanceFormat  = new DistanceFormat();


	// Handler
	private Handler uiHandler = null;


	private static NotificationManager instance = null;

	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized NotificationManager getInstance(){
		if (instance == null)
		{
			// Create instance
			instance = new NotificationManager();
		}
		return instance;
	}
	
	/**
	 * Replaces the shared instance, letting tests swap in their own object.
	 */
	public static synchronized void testSetInstance(NotificationManager instance){
		NotificationManager.instance = instance;
	}
	

	private NotificationManager() {
		// A Handler built with no arguments binds to the looper of the constructing thread, so the
		// periodic refresh runs on that thread.
		uiHandler = new Handler();
		
		appContext = MMFApplication.context;
		notificationService = (android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	//used to tear down singleton instance as part of the overall process
	public static synchronized void testResetInstance() {
		instance = null;
	}
	
	
	/**
	 * Reschedules itself through startNotifications, which keeps the 15-second refresh cycle
	 * running while recording and ends it otherwise.
	 */
	private Runnable updateNotification = new Runnable(){
		public void run() {
			
			if(appContext != null){
				if( RecordTimer.isRecordingWorkout() ){
					startNotifications();
				}else{
					stopNotifications();
				}
			}
		}
	};

	public void startNotifications(){
		if(appContext != null){
			// Create intent
			CharSequence contentTitle = appContext.getText(R.string.app_name) + " " + appContext.getText(R.string.workout);
			CharSequence contentText = getWorkoutText();

			Intent notificationIntent = new Intent(appContext, Launcher.class);
			notificationIntent.putExtra( Launcher.INTENT_SOURCE, Launcher.SOURCE_NOTIFICATION_BAR);
			notificationIntent.putExtra( Launcher.NOTIFICATION_DESTINATION, Launcher.DESTINATION_RECORD_WORKOUT);
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
			// request code instead of making a new one.
			PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);

			// Create notification
			CharSequence bannerDisplay = appContext.getText(R.string.app_name) + " " + appContext.getText(R.string.workoutStarted);
			Notification notification = new Notification(R.drawable.common_ic_notification, bannerDisplay, System.currentTimeMillis());

			// Put PendingIntent and text in the notification to display to user
			notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);

			// Notification flags
			notification.flags |= Notification.FLAG_ONGOING_EVENT + Notification.FLAG_NO_CLEAR;

			// Start notification
			notificationService.notify(RECORD_NOTIFICATION_ID, notification);

			// Each call posts one more refresh of updateNotification.
			uiHandler.postDelayed(updateNotification, RECORD_NOTIFICATION_UPDATE_MS);
		}
	}
	
	public void startNotifications(Context context){
		startNotifications();
	}

	private String getWorkoutText(){

		// Get distance string
		String distanceStr = distanceFormat.format(UserInfo.getUserInfoDataFloat("totalDistanceMeters"));

		// Text takes the form "<recordingWorkout>: <distance>, <display time>".
		return String.format( "%s: %s, %s", MMFApplication.res.getText(R.string.recordingWorkout), distanceStr, RecordTimer.getInstance().getDisplayTime() );
	}
	
	public void reconnectNotifications(Context context){
		// Delay is elapsed milliseconds modulo 15000; for example, 40 seconds gives 40000 % 15000
		// = 10000 ms.
		long nextUpdate = RecordTimer.getInstance().getTotalSeconds() * 1000 % RECORD_NOTIFICATION_UPDATE_MS;
		// Drops any refresh already queued, so only the one posted next remains.
		uiHandler.removeCallbacks(updateNotification);
		uiHandler.postDelayed(updateNotification, nextUpdate);
	}

	public void stopNotifications() {
		uiHandler.removeCallbacks(updateNotification);
		
		
		notificationService.cancel(RECORD_NOTIFICATION_ID);
	}

	/**
	 * Cancels the notification but leaves any queued refresh in place, so it can show again if
	 * recording is active.
	 */
	public void clearNotifications(){
		//doesn't remove handler posts
		notificationService.cancel(RECORD_NOTIFICATION_ID);
	}
}
