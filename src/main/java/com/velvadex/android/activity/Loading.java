package com.velvadex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.google.analytics.tracking.android.EasyTracker;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.workouts.WorkoutActivityDatabase;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.storage.UserInfo;
import com.tapjoy.TapjoyConnect;

/**
 * This is the "Splash Screen" made up of a single image, followed by the Dashboard
 * or the lead-in screen.
 */
public class Loading extends MMFBaseActivity {

	private final static long STANDARD_DISPLAY_TIME = 3000l;

	private MyLoadingCompleteTask loadingCompleteTask;
	private Handler uiHandler;

	public Loading() {
		super(R.layout.loading, R.string.app_name);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		ImageView splash = (ImageView) findViewById(R.id.ivLoading);
		splash.setImageResource(R.drawable.common_splash);
		
		uiHandler = new Handler(getMainLooper());
		loadingCompleteTask = new MyLoadingCompleteTask();
		// Navigation fires after a fixed 3000 ms whether or not MyLoadingTask has finished.
		uiHandler.postDelayed(loadingCompleteTask, STANDARD_DISPLAY_TIME);

		MyLoadingTask task = new MyLoadingTask();
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false; // remove the options menu
	}

	@Override
	public void onBackPressed() {
		if(loadingCompleteTask != null){
			// Dropping the pending callback keeps the next screen from opening after the user has
			// already backed out.
			uiHandler.removeCallbacks(loadingCompleteTask);
		}
		finish();
	}

	/**
	 * A task responsible for calling whatever activity should follow loading.
	 */
	private class MyLoadingCompleteTask implements Runnable {
		@Override
		public void run() {
			// Login state is read when the delay ends, not when the splash starts.
			if (UserInfo.getIsLoggedIn()) {
				Dashboard.show(Loading.this);
			} else {
				// Lead-in screen that forwards to the login or new user screen
				WebViewWindow.showLeadIn(Loading.this);
			}
			// Close this activity
			finish();
		}
	}
	
	/**
	 * A task responsible for doing various behind the scenes loading while the
	 * loading screen shows. This task starts as soon as the activity starts.
	 *
	 */
	private class MyLoadingTask extends ExecutorTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute(){
			super.onPreExecute(); // call before doing work
				
			// tapjoy
			try {				
				// Tapjoy failures are logged and ignored; LinkageError is an Error, not an
				// Exception, so it needs its own catch to keep a missing or mismatched library
				// from stopping the splash.
				TapjoyConnect.getTapjoyConnectInstance(Loading.this.getApplicationContext());
			} catch (Exception e) {
				MmfLogger.error("tapjoy connect failed", e);
			} catch (LinkageError e) {
				MmfLogger.error("tapjoy connect failed", e);
			}
		}
		
		@Override
		protected Void onExecute(Void...params) {				
			EasyTracker.getTracker().sendEvent("View", "app_load", MMFApplication.getTrackingInfo(), 0l);
			
			GpsManager.getInstance().getLastZip();

			// refresh the user summary whenever the app loads
			if (UserInfo.getIsLoggedIn()) {
				UserManager userManager = new UserManager();
				// No callback is given, so nothing here waits on or uses the summary.
				userManager.getUserSummary(UserInfo.getUserIdAsLong(), null);
			}
			
			// prepare the workout database
			try {
				// A failed prepare is only logged, so loading still completes.
				WorkoutActivityDatabase.getInstance().prepare();
			}
			catch (Exception e) {
				MmfLogger.error("WorkoutActivityDatabase prepare failed", e);
			}
			
			return null;
		}
	}
}
