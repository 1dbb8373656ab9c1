package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.AbstractItemBase;
import com.velvadex.android.activity.components.MMFSensorBar;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonDouble;
import com.velvadex.android.activity.components.MmfItemButtonSocial;
import com.velvadex.android.activity.components.MmfItemRadioList;
import com.velvadex.android.activity.components.MmfItemSettingsGroup;
import com.velvadex.android.activity.components.MmfItemText;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.api.MMFAPIProfile;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.CalorieCalculator;
import com.velvadex.android.common.TireSize;
import com.velvadex.android.common.Utils;
import com.velvadex.android.common.WorkoutUtils;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.NetworkThread;
import com.wahoofitness.api.WFHardwareConnector;

/**
 * This class is responsible for handling all of the Record screen options
 *
 */
public class RecordSetup extends MMFBaseActivity implements WorkoutUtils.StartWorkout.StartWorkoutListener, WorkoutRouteManager.RouteLoadingListener {

	public static final String ACTIVITY_NAME = "RecordSetup";

	/**
	 * Request codes for screens started for a result. onActivityResult switches on these, so each
	 * must stay distinct and none may be 0, because 0 is used for the Profile and
	 * location-settings launches, which no case handles.
	 */
	private static final int START_WORKOUT = 1;
	private static final int WORKOUT_ACTIVITY = 2;
	private static final int ROUTE_ACTIVITY = 3;
	private static final int SENSORS_ACTIVITY = 4;
	private static final int FACEBOOK_SETUP = 5;
	private static final int TWITTER_SETUP = 6;
	private static final int PROFILE_STATISTICS = 7;

	/**
	 * Read once per instance. The position picked in the tire row is what MyTireSizeListener
	 * saves, so this order must match what TireSize expects.
	 */
	private final String[] TIRE_SIZES = TireSize.getTireSizes();

	private MMFSensorBar sensorBar = null;

	// UI controls
	private MmfItemButton<Void> activityTypeItem;
	/**
	 * Holds an MmfItemButtonDouble for route-capable activity types and an MmfItemText otherwise.
	 * The casts in routeResponse and onActivityResult rely on the double form.
	 */
	private AbstractItemBase routeItem;
	/**
	 * Stays null when the device supports neither ANT nor BTLE, because the row is then hidden.
	 */
	private MmfItemButton<Void> sensorsItem;
	/**
	 * Stays null unless the device has ANT.
	 */
	private MmfItemButton<Void> tireItem;
	private MmfItemButtonSocial facebookItem;
	private MmfItemButtonSocial twitterItem;
	/**
	 * Stays null when the live tracking row is hidden.
	 */
	private MmfItemToggleButton liveTrackingItem;

	private WorkoutRouteManager addedRouteManager = null;
	private boolean attemptPublishAuth = false;

	private WorkoutActivity workoutActivity = null;
	private Button startRecordButton = null;

	// This flag will be TRUE if the use starts a different activity that
	// would keep the record setup screen paused - for example the WorkoutActivity or the Sensors screen. This is different
	// than if the user simply hits the 'home' button, in which case this won't be set to true and the GPS will be cut off.
	// If this flag is TRUE, then the GPS will be left on, and we don't leave the WorkoutActivity in a weird state.
	// The flag will be reset to FALSE every time this activity is resumed.
	private boolean shouldLeaveGpsRunning = false;

	/**
	 * Constructor - sets up the layout
	 */
	public RecordSetup() {
		super(R.layout.recordsetup, R.string.workout);
	}

	/**
	 * Creates the intent to launch the Record setup screen
	 *
	 * @param startedFrom The activity that is starting the Record setup screen
	 * @return the intent necessary to launch the Record setup screen
	 */
	public static Intent createIntent(final Activity startedFrom) {
		return new Intent(startedFrom, RecordSetup.class);
	}

	/**
	 * Start the Record activity without forwarding the result
	 * @param startedFrom
	 */
	public static void show(final Activity startedFrom) {
		show(false, startedFrom);
	}

	/**
	 * With forwardResult set, the result this screen sets goes to whoever started startedFrom, not
	 * to startedFrom. startedFrom must therefore have been started for a result itself.
	 */
	public static void show(final boolean forwardResult, final Activity startedFrom) {
		Intent intent = createIntent(startedFrom);
		if (forwardResult) {
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}
		startedFrom.startActivity(intent);
	}

	/**
	 * Start the Record activity with a request to get an activity result
	 * @param requestCode
	 * @param startedFrom
	 */
	public static void show(final int requestCode, final Activity startedFrom) {
		Intent intent = createIntent(startedFrom);
		startedFrom.startActivityForResult(intent, requestCode);
	}

	/**
	 * Setup the UI for the Record Setup activity
	 */
	@Override
	public void setupViews(final Bundle savedInstanceState) {
		// Must not be null: setupViews, getRoutesItem and loadScreenWarnings dereference it
		// without a check.
		workoutActivity = WorkoutManager.getUsersWorkoutActivity(this);
		addedRouteManager = WorkoutRouteManager.getInstance();

		// Built before the route row, because getRoutesItem calls updateDisplay, which does
		// nothing while sensorBar is null.
		sensorBar = setupSensorBar();

		startRecordButton = (Button)findViewById(R.id.btnBegin);
		startRecordButton.setOnClickListener(new MyStartRecordListener());

		// populate the screen with the necessary options (activity type, route, etc.)

		// Workout type
		activityTypeItem = new MmfItemButton<Void>(this, getString(R.string.activity), workoutActivity.activityTypeName, false, new MyWorkoutTypeListener());
		MmfItemWidget activityTypeRow = (MmfItemWidget)findViewById(R.id.activityTypeRow);
		activityTypeRow.wrap(activityTypeItem);

		// Route
		routeItem = getRoutesItem();
		MmfItemWidget routeRow = (MmfItemWidget)findViewById(R.id.routeRow);
		routeRow.wrap(routeItem);


		// The equipment group needs either radio. The tire row additionally needs ANT.
		boolean hasAnt = WFHardwareConnector.hasAntSupport(this);
		boolean hasBtle = HwSensorController.hasBTLESupport(this);
		if (hasAnt || hasBtle) {
			// EQUIPMENT header
			MmfItemSettingsGroup equipment = new MmfItemSettingsGroup(this, getString(R.string.equipment));
			MmfItemWidget equipmentRow = (MmfItemWidget)findViewById(R.id.equipmentRow);
			equipmentRow.wrap(equipment);

			// Sensors
			sensorsItem = new MmfItemButton<Void>(this, getString(R.string.sensorsettings), Utils.getSensorText(), false, new MySensorsListener());
			MmfItemWidget sensorsRow = (MmfItemWidget)findViewById(R.id.sensorsRow);
			sensorsRow.wrap(sensorsItem);

			if (hasAnt) {
				// Tire size
				tireItem = new MmfItemRadioList(this, getString(R.string.tiresize), TIRE_SIZES, TireSize.getSelectedTire(), new MyTireSizeListener());
				MmfItemWidget tireRow = (MmfItemWidget)findViewById(R.id.tireRow);
				tireRow.wrap(tireItem);
			}
			else {
				// just remove tire size
				MmfItemWidget tireRow = (MmfItemWidget)findViewById(R.id.tireRow);
				tireRow.setVisibility(View.GONE);
			}
		} else {
			// Remove the EQUIPMENT group and its children, supports neither ANT nor BTLE
			MmfItemWidget equipmentRow = (MmfItemWidget)findViewById(R.id.equipmentRow);
			equipmentRow.setVisibility(View.GONE);

			MmfItemWidget sensorsRow = (MmfItemWidget)findViewById(R.id.sensorsRow);
			sensorsRow.setVisibility(View.GONE);

			MmfItemWidget tireRow = (MmfItemWidget)findViewById(R.id.tireRow);
			tireRow.setVisibility(View.GONE);
		}

		// Live tracking (not shown for brand 10)
		if (AppConfig.getBrand() != 10) {
			liveTrackingItem = new MmfItemToggleButton(this, getString(R.string.liveTracking), UserInfo.getLiveTracking(),  new MyLiveTrackingListener());
			MmfItemWidget liveTrackingRow = (MmfItemWidget)findViewById(R.id.liveTrackingRow);
			liveTrackingRow.wrap(liveTrackingItem);
		}
		else {
			MmfItemWidget liveTrackingRow = (MmfItemWidget)findViewById(R.id.liveTrackingRow);
			liveTrackingRow.setVisibility(View.GONE);
		}

		// POST TO SOCIAL
		MmfItemSettingsGroup social = new MmfItemSettingsGroup(this, "Auto Posting");
		MmfItemWidget socialPostingRow = (MmfItemWidget)findViewById(R.id.socialPostingRow);
		socialPostingRow.wrap(social);

		// Facebook
		facebookItem = new MmfItemButtonSocial(this, SocialProviderFactory.Provider.FACEBOOK , null, new MyFacebookListener());
		MmfItemWidget facebookRow = (MmfItemWidget)findViewById(R.id.facebookRow);
		facebookRow.wrap(facebookItem);
		facebookItem.updateEnabled();

		// Twitter
		twitterItem = new MmfItemButtonSocial(this, SocialProviderFactory.Provider.TWITTER, null, new MyTwitterListener());
		MmfItemWidget twitterRow = (MmfItemWidget)findViewById(R.id.twitterRow);
		twitterRow.wrap(twitterItem);
		twitterItem.updateEnabled();

		// May open Profile or a dialog while the screen is still being set up.
		checkUserSummary();

		// Show warning messages
		loadScreenWarnings();
	}

	/**
	 * Update the UI when the screen is re-displayed (on top of the screen) for any reason
	 */
	@Override
	public void onResume() {
		super.onResume();
		// GPS runs only for activity types that track a route. It is stopped otherwise, so
		// switching to a non-route type turns it off.
		if (workoutActivity != null && workoutActivity.getForRoutes()) {
			GpsManager.getInstance().startService(this);
		}
		else {
			GpsManager.getInstance().stopService(this);
		}

		// Cleared after the GPS decision. Every child screen launched from here sets it again just
		// before leaving.
		shouldLeaveGpsRunning = false;

		// setupViews normally creates the bar, so this rebuilds it only when it is missing.
		if (sensorBar == null) {
			// Set up the sensor bar
			sensorBar = setupSensorBar();
		}

		if(SocialConnect.getInstance().isRegistered(SocialProviderFactory.Provider.FACEBOOK)) {
			if (!SocialConnect.getInstance().isAuthedForPublish(SocialProviderFactory.Provider.FACEBOOK) && attemptPublishAuth) {
				SocialConnect.getInstance().authorizeForPublish(SocialProviderFactory.Provider.FACEBOOK);
				attemptPublishAuth=false;
			}
		}

		updateDisplay();
	}

	/**
	 * Update the UI when the screen is hidden for some reason
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// shut down the GPS if the user went somewhere else (like go back to the dashboard screen)
		if (!shouldLeaveGpsRunning) {
			GpsManager.getInstance().stopService(this);
		}
	}

	/**
	 * Shut off any listeners and become ready to be destroyed
	 */
	@Override
	public void onDestroy() {
		// Unregisters from the manager returned by getInstance, so route callbacks don't reach a
		// destroyed screen.
		if (addedRouteManager != null) {
			addedRouteManager.removeListener(this);
		}
		if (sensorBar != null) {
			sensorBar.tearDownView();
		}
		super.onDestroy();
	}

	/**
	 * If the user hits the 'back' button, then return back to the Dashboard
	 */
	@Override
	public void onBackPressed() {
		// Back always returns to Dashboard and closes this screen, whatever is below it on the
		// stack.
		Dashboard.show(this);
		finish();
	}

	/**
	 * create all the options for this activity
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// remove this item from the options menu
		menu.removeItem(-100663293);

		// show the options menu only if we actually have some options to show...
		return menu.hasVisibleItems();
	}

	/**
	 * Callback that is executed once the workout start has been attempted.
	 */
	@Override
	public void workoutStarted(boolean started) {
		// If the workout started, then launch RecordWorkout
		if (started) {
			// Must be set before finish(), because finishing triggers onPause, which would
			// otherwise stop the GPS that RecordWorkout needs.
			shouldLeaveGpsRunning = true;
			RecordWorkout.show(true, this);
			finish();
		}
		else {
			shouldLeaveGpsRunning = false;
		}
	}

	/**
	 * Callback that is executed after a route has been loaded from the server.
	 */
	@Override
	public void routeResponse(int status, String routeName, int routeId) {
		// Updates only while the screen is visible, and only while routeItem is the double button
		// (a route that ends loading after a switch to a type without routes changes nothing).
		if (routeItem instanceof MmfItemButtonDouble && isVisible()) {
			switch (status) {
				case 1:
					// loading - no visual change
					break;
				case 2:
					// loaded
					((MmfItemButtonDouble)routeItem).setSecondaryIconVisible();
					((MmfItemButtonDouble)routeItem).setExtraText(routeName);
					updateDisplay();
					break;
				case -1:
					// failed
					((MmfItemButtonDouble)routeItem).setSecondaryIconHidden();
					((MmfItemButtonDouble)routeItem).setExtraText(getString(R.string.downloadRouteFailed));
					updateDisplay();
					break;
				case 0:
					// no route
					((MmfItemButtonDouble)routeItem).setSecondaryIconHidden();
					((MmfItemButtonDouble)routeItem).setExtraText(getString(R.string.newRoute));
					updateDisplay();
					break;
			}
		}
	}

	/**
	 * Check if the user has completed his user summary, they can mark
	 * incomplete, for example if they hit the back button on the Profile
	 */
	protected void checkUserSummary() {
		UserManager userManager = new UserManager();
		UserSummary userSummary;
		if (UserInfo.getIsLoggedIn()) {
			userSummary = userManager.getUserSummaryCached(UserInfo.getUserIdAsLong());
			if (userSummary == null) {
				// Request code 0 matches no case in onActivityResult, so only the common refresh
				// runs on return.
				Profile.show(0, this);
			}
			if (!CalorieCalculator.hasRequiredUserSummary(userSummary)) {
				showUserSummaryIncomplete();
			}
		}
	}

	/**
	 * Create the Sensor Bar at the top of the page
	 *
	 * @return the sensor bar
	 */
	protected MMFSensorBar setupSensorBar() {
		RelativeLayout lRecordWorkoutSensorBar = (RelativeLayout)findViewById(R.id.lRecordWorkoutSensorBar);
		MMFSensorBar bar = new MMFSensorBar(this);
		bar.setShowAllIcons(true);	// always show all icons on this screen
		bar.setupView(lRecordWorkoutSensorBar);
		return bar;
	}

	/**
	 * Get the route name to display
	 *
	 * @return the route name to display
	 */
	protected String getRoute() {
		String routeName = addedRouteManager.getRouteName();
		// An empty name shows the "new route" label instead.
		if (Utils.isEmpty(routeName)) {
			routeName = getString(R.string.newRoute);
		}
		return routeName;
	}

	/**
	 * get the appropriate route item
	 *
	 * @return the route row item to represent the route for this workout activity type
	 */
	protected AbstractItemBase getRoutesItem() {
		AbstractItemBase returnValue;

		if (workoutActivity.getForRoutes()) {
			switch (addedRouteManager.getRouteState()) {
				case 1:
					// loading
					addedRouteManager.addListener(this);
					break;
				case 2:
					// loaded
					break;
				case -1:
				case 0:
					// failed or no route
					addedRouteManager.removeRoute();
					break;
			}
			MmfItemButtonDouble<Void> routeButton = new MmfItemButtonDouble<Void>(this, getString(R.string.route), getRoute(), new MyRouteListener(), new MyRemoveRouteListener());
			returnValue = routeButton;
			routeButton.setSecondaryIcon(getResources().getDrawable(R.drawable.remove));
			// The remove icon is shown only when there is a route to remove.
			if (Utils.isEmpty(addedRouteManager.getRouteName())) {
				routeButton.setSecondaryIconHidden();
			}
			updateDisplay();
		}
		else {
			MmfItemText item = new MmfItemText(this, getString(R.string.route), getString(R.string.notTrackable));
			// A route chosen earlier is dropped when the activity type can't track routes, so it
			// isn't carried into this workout.
			addedRouteManager.removeRoute();
			returnValue = item;
		}

		return returnValue;
	}

	/**
	 * Update display
	 */
	protected void updateDisplay() {
		if (sensorBar != null) {
			sensorBar.updateFacebookIcon();
			sensorBar.updateTwitterIcon();
			sensorBar.updateGpsIcon();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// a result code of 3 is always handled, otherwise only results not consumed by checkActivityResult
		if (resultCode == 3 || !checkActivityResult(resultCode, data)) {

			// Request code 0 matches no case here. The refresh and warnings below still run, so
			// the GPS dialog reappears on return from location settings if location is still off.
			switch (requestCode) {
				case START_WORKOUT:
					break;
				case WORKOUT_ACTIVITY:
					if(resultCode==Activity.RESULT_OK)
					{
						// On RESULT_OK the intent is expected to carry the "workoutActivity"
						// extra. It is saved so the choice persists beyond this screen.
						workoutActivity = (WorkoutActivity) data.getExtras().get("workoutActivity");
						WorkoutManager.saveWorkoutActivity(workoutActivity);
						activityTypeItem.setExtraText(workoutActivity.activityTypeName);

						// route type could have changed
						routeItem = getRoutesItem();
						MmfItemWidget routeRow = (MmfItemWidget)findViewById(R.id.routeRow);
						routeRow.wrap(routeItem);
					}
					break;
				case ROUTE_ACTIVITY:
					switch (addedRouteManager.getRouteState()) {
						// While still loading, the current name is shown at once. routeResponse
						// then sets the loaded name or the failure text.
						case 1:
							// loading
							addedRouteManager.addListener(this);
							//break intentionally missing
						case 2:
							// loaded
							((MmfItemButtonDouble)routeItem).setSecondaryIconVisible();
							((MmfItemButtonDouble)routeItem).setExtraText(addedRouteManager.getRouteName());
							break;
						// Cleared so the row and later getRoute calls fall back to the "new route"
						// label.
						case -1:
						case 0:
							// failed or no route
							addedRouteManager.removeRoute();
							((MmfItemButtonDouble)routeItem).setSecondaryIconHidden();
							((MmfItemButtonDouble)routeItem).setExtraText(getString(R.string.newRoute));
							break;
					}
					break;
				case SENSORS_ACTIVITY:
					sensorBar.updateSensorIcons();
					sensorsItem.setExtraText(Utils.getSensorText());
					break;
				case FACEBOOK_SETUP:
					sensorBar.updateFacebookIcon();
					facebookItem.updateEnabled();
					break;
				case TWITTER_SETUP:
					sensorBar.updateTwitterIcon();
					twitterItem.updateEnabled();
					break;
				case PROFILE_STATISTICS:
					// Refetches profile info in the background after the statistics screen
					// returns.
					NetworkThread.getInstance().execute(getApplicationContext(), new MMFAPIProfile.GetProfileInfo(), null, null, true);
					break;
			}

			// update the display
			updateDisplay();
			// Warnings are re-evaluated after every result, including request codes no case
			// handles.
			loadScreenWarnings();
		}
	}

	/**
	 * Warning messages that should only be displayed once or when something is wrong with the screen
	 */
	protected void loadScreenWarnings() {
		// For route types, the GPS dialog shows every time GPS is unavailable. For other types,
		// the non-trackable warning shows only once per user.
		if (workoutActivity.getForRoutes()) {
    		if (!GpsManager.isGpsAvailableForWorkout(workoutActivity)) {
    			String noLocationMessage = getString(R.string.noLocationSettingsRoutes);
    			String accuracyMessage = getString(R.string.bestAccuracy);
    			String settingsMessage = getString(R.string.gotoLocationSettings);

    			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    			    @Override
    			    public void onClick(DialogInterface dialog, int which) {
    			        if (which == DialogInterface.BUTTON_POSITIVE) {
		    				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    				// Request code 0 brings the user back through onActivityResult, which
		    				// re-runs this check.
		    				startActivityForResult(intent, 0);
    			        }
    			    }
    			};

    	    		AlertDialog dialog = new AlertDialog.Builder(this).create();
    	    		dialog.setTitle(getString(R.string.gpsSettingsTitle));
    	        		dialog.setMessage(noLocationMessage + " " + accuracyMessage + " " + settingsMessage);
    	        		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), dialogClickListener);
    	        		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), dialogClickListener);
    	        		dialog.setCancelable(true);
    	        		dialog.show();
    			}
		}
		else if (!UserInfo.getUserInfoDataBoolean("warnNonTrackable")) {
			// The flag is stored before the dialog shows, so the warning counts as seen even if it
			// is cancelled.
			UserInfo.setUserInfoDataBoolean("warnNonTrackable", true);

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        // do nothing
			    }
			};

	    		AlertDialog dialog = new AlertDialog.Builder(this).create();
	    		dialog.setTitle(getString(R.string.warning));
	        		dialog.setMessage(getString(R.string.nonTrackableWarning, Branding.txtProductName));
	        		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), dialogClickListener);
	        		dialog.setCancelable(true);
	        		dialog.show();
		}
	}

	/**
	 * Pop-up display that tells the user the Profile is incomplete and asks if
	 * they want to fill it out.
	 */
	private void showUserSummaryIncomplete(){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(getString(R.string.userSummaryIncomplete));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				Profile.show(0, RecordSetup.this);
				dlg.dismiss();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	//=============================================================================================
	// Listner Classes
	//=============================================================================================

	/**
	 * Handles initiating the workout activity selection page.
	 */
	protected class MyWorkoutTypeListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			// Set before leaving so onPause keeps GPS running while the child screen is open.
			shouldLeaveGpsRunning = true;
			WorkoutActivities.show(RecordSetup.WORKOUT_ACTIVITY, RecordSetup.this);
			return true;
		}
	}

	/**
	 * Handle initiating the route selection page
	 */
	protected class MyRouteListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			// The route list is filtered by the activity's route type id.
			int routeTypeId = workoutActivity.getRouteTypeId();
			shouldLeaveGpsRunning = true;
			Routes.show(Routes.RouteMode.PREWORKOUT, routeTypeId, workoutActivity.getActivityId(), ROUTE_ACTIVITY, RecordSetup.this);
			return true;
		}
	}

	/**
	 * Handle removing a route
	 */
	protected class MyRemoveRouteListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			// After removal getRoute returns the "new route" label, which then replaces the old
			// name on the row.
			addedRouteManager.removeRoute();
    			if (routeItem != null) {
	    			((MmfItemButtonDouble)routeItem).setSecondaryIconHidden();
	    			((MmfItemButtonDouble)routeItem).setExtraText(getRoute());
	    			updateDisplay();
    			}
    			return true;
		}
	}

	/**
	 * Handle setting up sensors, ANT, etc.
	 */
	protected class MySensorsListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			shouldLeaveGpsRunning = true;
			SensorSettings.show(SENSORS_ACTIVITY, RecordSetup.this);
			return true;
		}
	}

	/**
	 * We show this row only if the user has ANT, so we know it's always safe to auto-save the tire size info.
	 */
	protected class MyTireSizeListener implements MmfItemRadioList.OnClickListener {
		@Override
		public void onClick(int which) {
			// Saves the selected position at once; there is no separate confirm step.
			TireSize.saveTireSize(which);
		}
	}

	/**
	 * Handle setting up Facebook posting
	 */
	protected class MyFacebookListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			shouldLeaveGpsRunning = true;
			SocialSettings.show(SocialProviderFactory.Provider.FACEBOOK , FACEBOOK_SETUP, RecordSetup.this);
			return true;
		}
	}

	/**
	 * Handle setting up Twitter posting
	 */
	protected class MyTwitterListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			shouldLeaveGpsRunning = true;
			SocialSettings.show(SocialProviderFactory.Provider.TWITTER, TWITTER_SETUP, RecordSetup.this);
			return true;
		}
	}

	/**
	 * Handle setting up coaching
	 */
	protected class MyCoachingListener implements MmfItemButton.OnClickListener<Void> {
		@Override
		public boolean onClick(View v, Void data) {
			shouldLeaveGpsRunning = true;
			Intent intent = CoachingSetup.createIntent(RecordSetup.this);
			startActivity(intent);
			return true;
		}
	}

	/**
	 * Handles turning live tracking on and off
	 */
	protected class MyLiveTrackingListener implements MmfItemToggleButton.OnToggleListener {
		@Override
		public void onToggle(View v, boolean isChecked) {
			UserInfo.setLiveTracking(isChecked);
			// Assumes sensorBar has already been built by setupViews.
			sensorBar.updateLiveIcon();
		}
	}

	/**
	 * Initiates the workout
	 */
	protected class MyStartRecordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// workoutStarted receives the outcome. START_WORKOUT has no case of its own in
			// onActivityResult beyond the common refresh.
			WorkoutUtils.StartWorkout.startWorkout(START_WORKOUT, RecordSetup.this, RecordSetup.this);
			trackActionEvent("record_workout_start");
		}
	}

}
