/*
 * Base activity for the app's screens. A subclass passes a layout id, a title id and optionally
 * map settings, and onCreate builds the action bar, content view and optional MapView before
 * calling setupViews and setupOverlays. A user who is logged in but not authenticated gets result
 * code 5 and the screen closes before it is built. The lifecycle callbacks start and stop path
 * overlays and analytics sessions and track visibility; visibility decides whether a dialog shows
 * at once or waits for onResume. Menu handling and checkActivityResult pass result codes up the
 * activity stack.
 */
package com.velvadex.android.activity.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Settings;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.velvadex.android.R;
import com.velvadex.android.activity.ReportIssue;
import com.velvadex.android.activity.WebViewWindow;
import com.velvadex.android.activity.overlay.MapPathOverlay;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.storage.UserInfo;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Field;

/**
 * Top level activity for features
 */
public abstract class MMFBaseActivity extends SherlockFragmentActivity implements MMFInterface {
	
	private static String TAG="MMFBaseActivity";
	
	/**
	 * Created in onCreate only when requiresMapView is set, and cleared in onDestroy; null
	 * otherwise.
	 */
	protected MapView mapView;
	/**
	 * True between onStart and onStop. showDialogNowOrOnResume checks it to decide whether to
	 * defer a dialog.
	 */
	private boolean visible=false;
	private int contentViewId = 0;
	private int titleStringId = 0;
	/**
	 * Layout group that receives the map; with 0 the map is created but not attached.
	 */
	private int mapViewWrapperId = 0;
	private boolean requiresMapView = false;
	
	public MMFBaseActivity(int contentViewId, int titleStringId) {
		super();
		this.contentViewId = contentViewId;
		this.titleStringId = titleStringId;
	}
	
	/**
	 * Passing a wrapper id always enables the map.
	 */
	public MMFBaseActivity(int contentViewId, int titleStringId, int mapViewWrapperId) {
		this(contentViewId, titleStringId);
		this.mapViewWrapperId = mapViewWrapperId;
		requiresMapView = true;
	}
	
	/**
	 * Creates a map only when asked, and never attaches it to a wrapper.
	 */
	public MMFBaseActivity(int contentViewId, int titleStringId, boolean requiresMapView) {
		this(contentViewId, titleStringId);
		this.mapViewWrapperId = 0;
		this.requiresMapView = requiresMapView;
	}
	

	
	/**
	 * Simple name of the concrete subclass, used in log lines and in analytics names such as
	 * <name>_Show.
	 */
	public String getActivityName(){
		return this.getClass().getSimpleName();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// use a 32-bit window format
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MmfLogger.info("Activity onCreate " + getActivityName());

		try {
			// Logged in but no longer authenticated: reset the flags and close with result code 5
			if((UserInfo.getIsLoggedIn())&&(!UserInfo.getIsAuthenticated())){
				UserInfo.setIsLoggedIn(false);
				UserInfo.setIsAuthenticated(true);
				setResult(5);
				if (getCallingActivity() == null) {
					// Started without a result (Loading's Dashboard): nobody passes the 5 on.
					WebViewWindow.showLogin(this);
				}
				finish();
			}
			else{		
				// Window features must be requested before setContentView below, or Android
				// throws.
				requestWindowFeature(Window.FEATURE_PROGRESS);
				requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					
					// set up action bar
					setSupportProgressBarIndeterminateVisibility(false);
					actionBar.setLogo(R.drawable.common_hdr);
					actionBar.setIcon(R.drawable.common_icon_launcher);
					actionBar.setDisplayUseLogoEnabled(false);
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
					
					// A title id of 0 keeps the action bar's default title.
					if (titleStringId != 0) {
						actionBar.setTitle(titleStringId);
					}
				}
				
				// set content view
				setContentView(contentViewId);
				
				
				if (requiresMapView) {
					mapView = new MapView(this, AppConfig.getGoogleMapsApiKey());
					
					mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					mapView.setClickable(true);
					mapView.setEnabled(true);
					mapView.setSatellite(false);
					
					if (mapViewWrapperId != 0) {
						// attach the map wrapper
						ViewGroup v = (ViewGroup) findViewById(mapViewWrapperId);
						if (v != null) {
							// Inserted at index 0, so the map is drawn beneath the wrapper's other
							// children.
							v.addView(mapView,0);
						}
					}
				}
				
				// set up views and overlays for this activity
				setupViews(savedInstanceState);
				// Runs after the map is created and attached, so a subclass can add overlays to
				// mapView here.
				setupOverlays(savedInstanceState);
			}
		} catch(Exception e) {
			// Any setup exception goes to handleCreateError instead of crashing the activity.
			handleCreateError(e);
		}
	}
	
	
	/**
	 * Reports the error, then builds a dialog in which OK, cancel and report issue all finish the
	 * activity; report issue also opens the issue screen. During onCreate the activity is not yet
	 * visible, so the dialog is deferred to onResume.
	 */
	protected void handleCreateError(Exception e) {
		MmfLogger.reportError("Exception during Activity onCreate.", e);
		
		// Show the generic error
		AlertDialog alertbox = new AlertDialog.Builder(MMFBaseActivity.this).create();
		alertbox.setMessage(getString(R.string.activityError));	
		  alertbox.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {	
					MMFBaseActivity.this.finish();    
	              }
	      });
		  alertbox.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.reportIssue), new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {	
					finish();  
					ReportIssue.show(0, MMFBaseActivity.this);
	              }
	      });
		  
		  alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				MMFBaseActivity.this.finish();				
			}
		});
		  
		showDialogNowOrOnResume(alertbox);
	}


	public void setupOverlays(Bundle savedInstanceState) {
		
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private long lastQuitAttempt = 0;
	private Toast quitToast = null;
	
	
	/**
	 * Holds at most one deferred dialog; a second deferral replaces the first.
	 */
	private Dialog onResumeDialog = null;
	
	@Override
	protected void onResume() {
		super.onResume();

        // Show any dialog that was deferred until the activity resumed
        if(onResumeDialog!=null){
			// Shown once and then dropped, so a later resume does not show it again.
			onResumeDialog.show();
			onResumeDialog=null;
        }
        
        Settings.publishInstallAsync(this, AppConfig.getFacebookAppId());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		MmfLogger.info("Activity onStart " + getActivityName());
		// Path overlays run only while the activity is started; onStop stops them and onDestroy
		// destroys them.
		if (mapView != null) {
			// Activate any path overlays
			for(Overlay over : mapView.getOverlays()) {
				if(over instanceof MapPathOverlay) {
					((MapPathOverlay) over).start();
				}
			}
		}
		
		FlurryAgent.onStartSession(this, Branding.flurryKey); 
		FlurryAgent.onPageView();
        // Add these events arbitrarily here to the global event triggers
		FlurryAgent.onEvent(getActivityName() + "_Show");
		
		// Start the google analytics session for this activity
        EasyTracker.getInstance().activityStart(this);
        
        // Mirror the Flurry view event in Google Analytics
        trackEvent("View", getActivityName() + "_Show");
        
		visible = true;
		
		
		
	}
	@Override
	public void onStop() {
		visible = false;
		
		if (mapView != null) {
			for(Overlay over : mapView.getOverlays()) {
				if(over instanceof MapPathOverlay) {
					((MapPathOverlay) over).stop();
				}
			}
		}
		
		FlurryAgent.onEndSession(this);
		
		EasyTracker.getInstance().activityStop(this); 
		
		MmfLogger.info("Activity onStop " + getActivityName());
		// super.onStop runs last, after the overlays and analytics sessions have stopped.
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Crouton.clearCroutonsForActivity(this);
		
		if (mapView != null) {
			for(Overlay over : mapView.getOverlays()) {
				if(over instanceof MapPathOverlay) {
					((MapPathOverlay) over).destroy();
				}
			}
			// Overlays are destroyed and the list is emptied before the map reference is dropped.
			mapView.getOverlays().clear();
			mapView = null;
		}
		
		super.onDestroy();
		
		// Free up the resources Google is holding onto
		try {
			// After super.onDestroy, reflection clears the private mConfig field and its context
			// field so they no longer point at this activity. Any failure, such as a missing
			// field, is only logged.
			Field mConfigField = MapActivity.class.getDeclaredField("mConfig");
			mConfigField.setAccessible(true);
			Object mConfig = mConfigField.get(this);
			if (mConfig != null) {
				Field mConfigContextField = mConfig.getClass().getDeclaredField("context");
				mConfigContextField.setAccessible(true);
				mConfigContextField.set(mConfig, null);
				mConfigField.set(this, null);
			}
		} catch (Exception e) {
               MmfLogger.error("Exception cleaning up GoogleMaps", e);
		}
	}
	
	/**
	 * Handle the prev activity
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action bar's home item behaves like the back button; every other item goes to the
		// superclass.
		boolean ret = false;
		switch(item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			ret = true;
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
		}
		return ret;

	}
	
	/**
	 * The common options menu. Screens remove the items that do not fit them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids must match the cases in onOptionsItemSelected below.
		menu.add(Menu.NONE, -100663293, Menu.NONE, R.string.recordWorkout);
		menu.add(Menu.NONE, -100663294, Menu.NONE, R.string.settings);
		menu.add(Menu.NONE, -100663292, Menu.NONE, R.string.relogin);
		menu.add(Menu.NONE, -100663291, Menu.NONE, R.string.switchUser);
		menu.add(Menu.NONE, -100663295, Menu.NONE, R.string.quit).setIcon(R.drawable.ic_menu_quit);
		return true;
	}

	/**
	 * The common items on screens other than Dashboard, which handles them itself. Quit exits the
	 * app; the others close this screen with the result code that checkActivityResult passes down
	 * to Dashboard: 3 records a workout, 4 opens Settings, 5 logs in again. Quit's 6 closes
	 * Dashboard too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int resultCode;
		switch (item.getItemId()) {
		case -100663295: // quit
			// A quit tap while the screen is already finishing is swallowed, so exitApplication
			// runs once.
			if (isFinishing()) {
				return true;
			}
			((MMFApplication) getApplication()).exitApplication();
			resultCode = 6;
			break;
		case -100663293: // record workout
			resultCode = 3;
			break;
		case -100663294: // settings
			resultCode = 4;
			break;
		case -100663292: // re-login
		case -100663291: // switch user
			resultCode = 5;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		setResult(resultCode);
		finish();
		return true;
	}

	/**
	 * Forwards codes 2 through 7 to this activity's own caller and finishes, returning true so the
	 * caller stops its own handling; any other code returns false. For example, a child that
	 * finishes with 4 makes this activity finish with 4 and the same intent.
	 */
	protected boolean checkActivityResult(int resultCode, Intent data) {
		boolean result = false;
		switch (resultCode) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			setResult(resultCode, data);
			finish();
			result = true;
		default: 
			break;
		}
		
		return result;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Quitting takes two calls within 3000 ms of elapsed realtime. The first shows the quit
	 * message and records the time; the second cancels that toast, shows the goodbye toast and
	 * exits. For example, calls at 10000 and 12000 ms quit, while calls at 10000 and 14000 ms only
	 * restart the window.
	 */
	public void doQuitWithToast() {
		long now = SystemClock.elapsedRealtime();
		long deltaTime = now - lastQuitAttempt;
		if(deltaTime < 3000) {
			if(quitToast!=null) {
				quitToast.cancel();
				quitToast=null;
			}

			Toast goodByeToast = Toast.makeText(this, getString(R.string.quitGoodbye), Toast.LENGTH_SHORT);
			goodByeToast.setGravity(Gravity.CENTER, 0, 0);
			goodByeToast.show();

			((MMFApplication)getApplication()).exitApplication();
			finish();
		} else {
			lastQuitAttempt = now;
			quitToast = Toast.makeText(this, getString(R.string.quitMsg), Toast.LENGTH_SHORT);
			quitToast.setGravity(Gravity.CENTER, 0, 0);
			quitToast.show();
		}
	}
	
	/**
	 * A dialog made while the screen is not started waits in onResumeDialog until the next
	 * onResume.
	 */
	public void showDialogNowOrOnResume(Dialog dialog) {
		if(isVisible()) {
			dialog.show();
			return;
		} else {
			onResumeDialog = dialog;
		}
	}
	
	
	/**
	 * Same as trackEvent with the fixed category Action. Every event carries the app's tracking
	 * label and a value of 0.
	 */
	public void trackActionEvent(String action) {
		Tracker tracker = EasyTracker.getTracker();
		tracker.sendEvent("Action",  action, MMFApplication.getTrackingInfo(),0L);
	}
	
	public void trackEvent(String category, String action) {
		Tracker tracker = EasyTracker.getTracker();
		tracker.sendEvent(category,  action, MMFApplication.getTrackingInfo(),0L);
	}
}
