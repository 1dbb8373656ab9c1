package com.velvadex.android.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.config.BaseApplication;
import com.velvadex.android.dal.friend.retrieval.FriendDataCache;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.TwitterConfigurationFactory;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.DatabaseThread;
import com.velvadex.android.thread.GpsThread;
import com.velvadex.android.thread.NetworkThread;
import com.velvadex.android.thread.NotificationThread;
import com.velvadex.android.time.NtpSystemTime;
import com.velvadex.android.voice.HeadsetBroadcastReceiver;
import com.tapjoy.TapjoyConnect;

import java.io.File;

public class MMFApplication extends BaseApplication {
	// Note: Application is for the process, not the thread.  Just build the gateway in onCreate then let it be.
	// Note: This is NOT a singleton.  Try to abstract it in order to avoid asumming that this always exists.

	// Easy access to context, singleton is easy if you have context.
	public static Context context = null;
	public static Resources res = null;
	public static String apiEndpoint = null;
	public static String mowebEndpoint = null;
	public static String twitterEndpoint = null;
	private static String trackingInfo = null;

	@Override
	public void onCreate() {

		super.onCreate();

		// Set before anything else, because singletons built below, such as NotificationManager,
		// read MMFApplication.context in their constructors.
		context = getApplicationContext();
		res = getResources();
		// twitter4j takes its configuration, and so its hosts, from TwitterConfigurationFactory.
		System.setProperty("twitter4j.configurationFactory", TwitterConfigurationFactory.class.getName());

		// Catch application crashes
		// This SHOULD be very near top of this method
		// since we want to catch maybe-crash on anything as possible
		try {
			Crashlytics.start(this);
		} catch(Exception e) {
			MmfLogger.error("Crashlytics failed to setup.", e);
		}

		// Set up Google Analytics
		try {
			EasyTracker.getInstance().setContext(this);
			
			// Set handler to catch UncaughtExceptions
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			// The parser is swapped only when GA's ExceptionReporter is the default handler. Any
			// other handler keeps its own reporting.
			if ( uncaughtExceptionHandler instanceof ExceptionReporter ) {
				ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
				exceptionReporter.setExceptionParser(new CustomExceptionParser());
			}
			
			//sets debug switch to determine using GAService.  Should do this whenever debug is set, not just initially
			GoogleAnalytics.getInstance(this).setDebug(AppConfig.isDebug());
		} catch(Exception e) {
			MmfLogger.error("EasyTracker failed to setup.", e);
		}

		// Application startup
		setPreferenceDefaults();
		// Must follow the context assignment, since the carrier lookup uses it. getTrackingInfo
		// returns null until this runs.
		updateTrackingInfo();

		// Creates the worker threads eagerly. exitApplication releases them in reverse order.
		DatabaseThread.getInstance();
		GpsThread.getInstance();
		NotificationThread.getInstance();
		NetworkThread.getInstance();

		try{
			/** Fiksu Tracking Manager - SDK Init */
			FiksuTrackingManager.initialize(this);
		}catch (Exception e){
			MmfLogger.error("FiksuTrackingManager failed to init.", e);
		}
		
		IntentFilter inf = new IntentFilter();
		inf.addAction(Intent.ACTION_HEADSET_PLUG);
		
		// The receiver is registered whether or not a sticky headset intent came back, so
		// exitApplication unregisters it.
		registerReceiver( HeadsetBroadcastReceiver.getInstance(), inf );
		HeadsetBroadcastReceiver.getInstance().setIsRegistered(true);
		//clears any notifications that might have been left behind from last time the app was in a bad state.
		//effectively starts from a clean state on start up.
		NotificationManager.getInstance().clearNotifications();
		
		DeathRecoveryManager.getInstance().check();
		
		NtpSystemTime.getInstance().init();
	}
	
	static public void updateTrackingInfo() {

		// Four lines: name-vVERSION, maker-model-carrier-locale, release(sdk), then user - id.
		trackingInfo =
			AppConfig.getAppName()+ "-v" + AppConfig.getVersionName() + "\n" +
			Device.getManufacturer() + "-" + Device.getModel() + "-" + Device.getCarrier(context) + "-" + Device.getLocal() + "\n" +
			Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")\n" +
			UserInfo.getUserName() + " - " + UserInfo.getUserId();

	 	Crashlytics.setUserName(UserInfo.getUserName());
	 	Crashlytics.setUserIdentifier(UserInfo.getUserId());
	}

	static public String getTrackingInfo() {
		return trackingInfo;
	}

	/**
	 * Runs the one-time upgrade steps only when the installed versionCode is higher than the
	 * stored one. If package info can't be read, the stored code is used, so nothing runs. A
	 * stored code of 0 marks a fresh install.
	 */
	private void setPreferenceDefaults() {
		Context appContext = getApplicationContext();

		//  Get the version code of the app
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			MmfLogger.error("Cannot get package info", e);
		}


		int version;
		if (pInfo == null) {
			version = UserInfo.getVersionCode();
		} else {
			version = pInfo.versionCode;
		}

		int lastDefaultsVersion = UserInfo.getVersionCode();
		// If we haven't already set these defaults
		if (lastDefaultsVersion < version) {
			//clear out old cache - but on fresh install, don't do it, nothing to delete anyway
			if (lastDefaultsVersion < 20305 && lastDefaultsVersion != 0){
				try {
					File cache = getCacheDir();
					if (cache != null){
						appContext.deleteDatabase(cache.getAbsolutePath() + "/webview.db");
						appContext.deleteDatabase(cache.getAbsolutePath() + "/webviewCache.db");
					}
				} catch (Exception e){
					MmfLogger.error("Error cleaning out old cache, leave it and continue", e);
				}
			}

			// A fresh install (0) also lands here, so new users get smart detection on and social
			// posting off.
			if (lastDefaultsVersion < 20400){
				UserInfo.setUserInfoDataBoolean("smartDetectSocialNetworks", true);
				//turn off social posting for upgraded users
				UserInfo.setSocialAllowPost(SocialProviderFactory.Provider.FACEBOOK, false);
				UserInfo.setSocialAllowPost(SocialProviderFactory.Provider.TWITTER, false);
				//for users that hadn't been asked about rating, enable posting on finish
				if (UserInfo.getUserInfoDataBoolean("hasShownRated") == false){
					UserInfo.setSocialPostOnFinish(SocialProviderFactory.Provider.FACEBOOK, true);
					UserInfo.setSocialPostOnFinish(SocialProviderFactory.Provider.TWITTER, true);
				}
			}

			// Written last so these steps run once per upgrade.
			UserInfo.setVersionCode(version);
		}
	}
	
	/* Tears down the application's managers, threads and receivers.
	* */
	public void exitApplication(){

		GpsManager.getInstance().stopService(this);
		//reset the managers explicitly
		NotificationManager.getInstance().stopNotifications();
		RecordTimer.getInstance().onStopRoute();
		SensorDataManager.getInstance().onStopRoute();
		NetworkThread.releaseInstance();
		NotificationThread.releaseInstance();
		GpsThread.releaseInstance();
		DatabaseThread.releaseInstance();
		
		HwSensorController.diconnectAllSensors();
		
		try {
			TapjoyConnect.getTapjoyConnectInstance(getApplicationContext()).finalize();
		} catch (Exception e) {
			MmfLogger.error("Error finalizing Tapjoy", e);
		}
		
		try {
			// Unregistering a receiver that was never registered throws, hence the flag check and
			// the catch.
			if( HeadsetBroadcastReceiver.getInstance().getIsRegistered() )
			{
				unregisterReceiver( HeadsetBroadcastReceiver.getInstance() );
				HeadsetBroadcastReceiver.getInstance().setIsRegistered(false);
			}
		} catch (Exception e ){
			MmfLogger.error("CoreHeadsetReceiver.getInstance() was never registered",e);
		}

		EasyTracker.getTracker().sendEvent("View", "app_exit", getTrackingInfo(), 0L);
		// Flushes queued hits, including app_exit, before user info is released.
		GAServiceManager.getInstance().dispatch();
		
		UserInfo.releaseInstance();
	}
	
	/**
	 * Clears the stored login, social sessions, cached friends and the workout data kept on the
	 * handset. The activity is used only to build the WorkoutManager.
	 */
	public static void logout( Activity activity ){
		UserInfo.logout();
		UserInfo.setUserInfoDataBoolean("skipProfilePrompt", false);
		
		SocialConnect.getInstance().logout();
		
		new FriendDataCache().delete();
		WorkoutManager workoutManager = new WorkoutManager( activity );
		workoutManager.deleteWorkoutInfoFromHandset();
	}

	/**
	 * Needs onCreate to have set context. Matches by fully qualified class name across all running
	 * services.
	 */
	public static boolean isServiceRunning(Class<? extends Service> serviceClass) {
		String className = serviceClass.getName();

		boolean answer = false;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if(className.equals(service.service.getClassName())) {
				answer = true;
				break;
			}
		}

		return answer;
	}

	/**
	 * Puts the app, device and user lines from getTrackingInfo in front of the stack trace of each
	 * reported crash.
	 */
	public static class CustomExceptionParser implements ExceptionParser {

		/* (non-Javadoc)
		 * @see com.google.analytics.tracking.android.ExceptionParser#getDescription(java.lang.String, java.lang.Throwable)
		 */
		@Override
		public String getDescription(String p_threadName,
				Throwable p_throwable) {

			StringBuilder answer = new StringBuilder( MMFApplication.getTrackingInfo() );
			answer.append( "\n" );
			answer.append( MmfLogger.getStackTrace( p_throwable ) );

			return answer.toString();
		}


	}
}
