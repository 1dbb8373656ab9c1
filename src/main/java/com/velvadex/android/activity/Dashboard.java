/*
 * Builds the app's main menu: setupViews brands the background and button labels, wires each
 * button to this activity's onClick, and starts version, sync-retry and network-time work. Button
 * taps and action-bar items dispatch to show helpers; most of them open their screen only when
 * UserInfo reports a logged-in user, and otherwise offer a login dialog if the activity is
 * visible. The Back key goes through exitDialog, which asks for confirmation while a workout is
 * recording. Results from started screens are routed in onActivityResult by result code and can
 * start recording, reopen settings, re-log in or close the menu.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.sync.SyncRetryManager;
import com.velvadex.android.time.NtpSystemTime;
import com.velvadex.android.version.VersionChecker;

/**
 *
 * Main menu of the application. Controls the main menu and its buttons.
 *
 */
public class Dashboard extends MMFActivityWithAds implements View.OnClickListener {

	/**
	 * Starts the menu from another activity; FLAG_ACTIVITY_CLEAR_TOP is added to the intent's
	 * flags, so if a Dashboard is already on the task's stack, the activities above it are
	 * finished instead of a second menu being stacked.
	 */
	public static void show(Activity caller)
	{
		Intent intent = new Intent(caller, Dashboard.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    caller.startActivity(intent);
	}
	
	public Dashboard()
    {
        super(R.layout.dashboard, R.string.app_name);
    }
	
	/**
	 * Request codes handed to each started screen; onActivityResult compares some of these values
	 * against the returned result code, not the request code.
	 */
	private static final int REQUEST_RECORD_WORKOUT = 1;
	private static final int REQUEST_LOG_WORKOUT = 2;
	private static final int REQUEST_TRAINING = 3;
	private static final int REQUEST_SETTINGS = 4;
	private static final int REQUEST_PROFILE = 5;
	private static final int REQUEST_LIVE_SETTINGS = 6;
	private static final int REQUEST_FAQ = 7;
	private static final int REQUEST_ROUTES = 8;
	private static final int REQUEST_FRIENDS = 9;
	private static final int REQUEST_NUTRITION = 10;
	private static final int REQUST_STORE = 11;



	/**
	 * Filled by setupViews; the profile, nutrition, live, friends and store fields stay null when
	 * the brand is 10, because those lookups are skipped.
	 */
	Button mRecordWorkoutBtn;
	Button mLogWorkoutBtn;
	Button mProfileBtn;
	Button mTrainingBtn;
	Button mSettingsBtn;
	Button mLiveBtn;
	Button mFaqBtn;
    Button mRoutesBtn;
    Button mFriendsBtn;
    Button mNutritionBtn;
    Button mStore;
    Button mMoreAppsBtn;
    

	/**
	 * Configures the action bar, background and buttons, then starts the background checks; the
	 * brand value read from AppConfig decides which optional buttons get a listener.
	 */
	@Override
	public void setupViews(Bundle savedInstanceState)
	{
	    // show ads
        setBannerAd(Branding.getAdSiteId(AD_KEY.HOME));

		// configure actionbar
		ActionBar actionBar = getSupportActionBar();
		// The action bar shows only the logo, with no title and no up arrow, and its home button
		// is not clickable.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		    RelativeLayout lBackground = (RelativeLayout)findViewById(R.id.lDashboardBackground);
		    // Brand 10 uses a fixed dashboard drawable; every other brand takes its background
		    // resource from Branding.
		    if(AppConfig.getBrand() != 10)
		    {
		        lBackground.setBackgroundResource(Branding.bkrdRes);
            }
            else
            {
                lBackground.setBackgroundResource(R.drawable.common_background_dashboard);
            }
		    
            LinearLayout lButtons = (LinearLayout)findViewById(R.id.lDashboardIcons);
            // The icon container reuses the record button's branded background drawable.
            lButtons.setBackgroundDrawable(Branding.getRecordButtonBackground());

		// prepare icons
		mRecordWorkoutBtn = (Button) findViewById(R.id.btnRecordWorkout);
		// Button labels come from Branding rather than the layout, so each brand can rename the
		// entries.
		mRecordWorkoutBtn.setText(Branding.getRecordButtonText());
		mRecordWorkoutBtn.setOnClickListener(this);

		mLogWorkoutBtn = (Button) findViewById(R.id.btnLogWorkout);
		mLogWorkoutBtn.setText(Branding.getLogWorkoutBtnText());
		mLogWorkoutBtn.setOnClickListener(this);
		
		// Profile, nutrition, live, friends and store are wired only when the brand is not 10;
		// onClick checks the same condition before dispatching those ids.
		if(AppConfig.getBrand() != 10)
		{
	        mProfileBtn = (Button) findViewById(R.id.btnProfile);
	        mProfileBtn.setText(Branding.getProfileText());
	        mProfileBtn.setOnClickListener(this);
	        
		}
		
		mRoutesBtn = (Button) findViewById(R.id.btnRoutes);
		mRoutesBtn.setText(Branding.getRoutesText());
		mRoutesBtn.setOnClickListener(this);
		
		mTrainingBtn = (Button) findViewById(R.id.btnTraining);
		mTrainingBtn.setText(Branding.getTrainingText());
		mTrainingBtn.setOnClickListener(this);
		
		mFaqBtn = (Button) findViewById(R.id.btnFAQ);
		mFaqBtn.setText(Branding.getFaqText());
		mFaqBtn.setOnClickListener(this);
		
		if(AppConfig.getBrand() != 10)
        {
	        mNutritionBtn = (Button) findViewById(R.id.btnNutrition);
	        mNutritionBtn.setText(Branding.getNutritionText());
	        mNutritionBtn.setOnClickListener(this);
	        
        }

		mSettingsBtn = (Button) findViewById(R.id.btnSettings);
		mSettingsBtn.setText(Branding.getSettingsText());
		mSettingsBtn.setOnClickListener(this);
		
		if(AppConfig.getBrand() != 10)
		{
		    mLiveBtn = (Button) findViewById(R.id.btnLive);
	        mLiveBtn.setText(Branding.getLiveText());
	        mLiveBtn.setOnClickListener(this);

	        mFriendsBtn = (Button) findViewById(R.id.btnFriends);
	        mFriendsBtn.setText(Branding.getFriendsText());
	        mFriendsBtn.setOnClickListener(this);
	        
            // Brand 7 swaps the store button for the dealer button: the dealer button is made
            // visible, the store button is hidden, and the listener goes on the dealer button,
            // which onClick routes to showDealer.
            if(AppConfig.getBrand() != 7)
            {
                mStore = (Button) findViewById(R.id.btnStore);
            }
            else
            {
                mStore = (Button) findViewById(R.id.btnDealer);
                mStore.setVisibility(View.VISIBLE);
                
                findViewById(R.id.btnStore).setVisibility(View.GONE);
            }
	            
            // Only the chosen button gets this activity as its listener; for any brand other than
            // 7 the dealer button keeps its layout visibility and has no listener.
            mStore.setOnClickListener(this);
		}
		
		// perform background checks
		VersionChecker checker = new VersionChecker(this);
		// These calls run on every setupViews, and none of their results is used by this activity.
		checker.checkVersion();

		SyncRetryManager syncRetryManager = new SyncRetryManager();
		syncRetryManager.scheduleIfNecessary();

		NtpSystemTime.getInstance().init();
	}

	/**
	 * Maps fixed menu item ids to actions and returns false for any other id, so only those ids
	 * are reported as handled; the re-login and switch-user ids both run doRelogin.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
	    switch (item.getItemId()) 
	    {
	 		case -100663295: // force quit
	 		    doForcedQuit();
	 		    break;
	 		case -100663292: // re-login
	 			doRelogin();
                break;
	 		case -100663291: // switch user
	 			doRelogin();
	 			break;
	 		case -100663294: // settings
	 			showSettings();
	 			break;
	 		
	 		// Opens the running workout if one is recording, otherwise the setup screen; unlike
	 		// recordWorkout it passes request code 0 and does not check login.
	 		case -100663293: // record workout
	            
	            if(RecordTimer.isRecordingWorkout())
	            {
	                RecordWorkout.show(0, this);
	            }
	            else
	            {
	                RecordSetup.show(0, this);
	            }
	            break;
	 		default:
	 			handled = false;
		}
	    
	  return handled;
	}


	/**
	 * Back never leaves directly; it always goes through exitDialog, which does nothing when the
	 * activity is not visible.
	 */
	@Override
	public void onBackPressed()
	{
		exitDialog();
	}

	protected void exitDialog()
	{
	    if(isVisible())
	    {
	        // If the user is recording, prompt before quit
	        if (RecordTimer.isRecordingWorkout()) 
	        {
                // Only the negative button exits the application and finishes this activity;
                // either button dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
        
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
        
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_NEGATIVE)
                        {
                            ((MMFApplication) getApplication()).exitApplication();
        
                            Dashboard.this.finish();
                        }
        
                        dialog.dismiss();
                    }
                };
        
                dialog.setMessage(getString(R.string.quitDuringWorkout));
                // The positive slot carries the no label and the negative slot the yes label, so a
                // negative click means the user confirmed quitting.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.no), dialogClickListener);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.yes), dialogClickListener);
                dialog.show();
            }
            else 
            {
                // With no recording in progress, the inherited doQuitWithToast runs without a
                // prompt.
                doQuitWithToast();
            }
	    }
	}

	/**
	 * Use this if the user is not logged in. Prompt them to login first.
	 * 
	 * @return the login prompt dialog
	 */
	private AlertDialog getLoginErrorDialog(String msg)
	{
	    // Returns the dialog without showing it, so callers call show(); only the positive button
	    // opens the login web view, and the negative button just closes the dialog.
	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // if they submitted the dialog, login
                if (whichButton == DialogInterface.BUTTON_POSITIVE)
                {
					WebViewWindow.showLogin(Dashboard.this);
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.loginRegTitle));
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.notNow), listener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.loginRegBtn2), listener);
	    
	    return dialog;
	}

	/**
	 * The first six ids work for every brand; other ids reach the nested switch only when the
	 * brand is not 10, and ids that match neither switch are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnRecordWorkout:
				recordWorkout();
				break;
			case R.id.btnLogWorkout:
				logWorkout();
				break;
			case R.id.btnTraining:
			     showTraining();
			     break;
			case R.id.btnSettings:
				showSettings();
				break;
			case R.id.btnRoutes:
			    showRoutes();
			    break;
			case R.id.btnFAQ:
			    showFAQ();
			    break;
		    default:
		    {
		        if(AppConfig.getBrand() != 10)
		        {
		            switch(v.getId())
                    {
                        case R.id.btnLive:
                            showLiveSettings();
                            break;
                        case R.id.btnFriends:
                            showFriends();
                            break;
                        case R.id.btnNutrition:
                            showNutrition();
                            break;
                        case R.id.btnProfile:
                            showProfile();
                            break;
                        case R.id.btnStore:
                            showStore();
                            break;
                        case R.id.btnDealer:
                            showDealer();
                            break;
                    }
		        }
		    }
		}
	}

	/**
	 * Branches on the child screen's result code: 3 starts recording, and results equal to the
	 * settings, profile and live-settings constants reopen settings, re-log in or finish this
	 * menu. Any other result code, including the platform's OK and canceled values, does nothing.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case 3: // start recording a workout
				recordWorkout();
				break;
			case REQUEST_SETTINGS:
				showSettings();
				break;
			case REQUEST_PROFILE:
				doRelogin();
				break;
			case REQUEST_LIVE_SETTINGS:
				finish();
			    break;
		}
	}

	/**
	 * A logged-in user goes to the running workout or to the setup screen, with
	 * REQUEST_RECORD_WORKOUT; otherwise a login prompt appears only if the activity is visible, so
	 * a call made while hidden does nothing.
	 */
	void recordWorkout()
	{
	    // Is the user logged in?
	    if (UserInfo.getIsLoggedIn()) 
	    {
	        if(RecordTimer.isRecordingWorkout())
	        {
	            RecordWorkout.show(REQUEST_RECORD_WORKOUT, this);
	        }
	        else
	        {
	            RecordSetup.show(REQUEST_RECORD_WORKOUT, this);
	        }
	    }
	    else 
	    {
	        // else show login error dialog
            if(isVisible())
            {
                getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
            }
	    }
	}

	/**
	 * Same login guard as recordWorkout; a logged-in user gets the workout editor for logging a
	 * workout by hand.
	 */
	void logWorkout()
	{
	    // Is the user logged in?
		if (UserInfo.getIsLoggedIn()) 
		{
            WorkoutEdit.show(REQUEST_LOG_WORKOUT, this);
		}
		else
		{
		    // else show login error dialog
		    if(isVisible())
		    {
		        getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
		    }
		}
	}

    /**
     * Training uses the loginRegMsg2 prompt and routes use loginRegMsg, while the other guarded
     * screens share loginRegGeneric; each is formatted with the branded product name.
     */
    void showTraining()
    {
        // Is the user logged in?
        if (UserInfo.getIsLoggedIn()) 
        {
            Workouts.show(REQUEST_TRAINING, this);
        }
        else
        {
            // else show login error dialog
            if(isVisible())
            {
                getLoginErrorDialog(getString(R.string.loginRegMsg2, Branding.txtProductName)).show();
            }
        }
    }

	/**
	 * Settings, FAQ and store open without any login check.
	 */
	void showSettings()
	{
		Settings.show(REQUEST_SETTINGS, this);
	}
	
	void showProfile()
	{
		// Is the user logged in?
        if (UserInfo.getIsLoggedIn())
        {
            Profile.show(REQUEST_PROFILE, this);
        }
        else 
        {
            // else show login error dialog
            if(isVisible())
            {
                getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
            }
        }
	}
	
    /**
     * Routes opens in its HOME mode.
     */
    void showRoutes()
    {
        // Is the user logged in?
        if (UserInfo.getIsLoggedIn()) 
        {
            Routes.show(Routes.RouteMode.HOME, REQUEST_ROUTES, this);
        }
        else
        {
            // else show login error dialog
            if (isVisible()) 
            {
                getLoginErrorDialog(getString(R.string.loginRegMsg, Branding.txtProductName)).show();
            }
        }
    }
    
    void showFAQ()
    {
        WebViewWindow.showFaq(REQUEST_FAQ, this);
    }

    void showLiveSettings()
    {
        // Is the user logged in?
        if (UserInfo.getIsLoggedIn()) 
        {
            LiveSettings.show(REQUEST_LIVE_SETTINGS, this);
        }
        else
        {
            // else show login error dialog
            if (isVisible()) 
            {
                getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
            }
        }
    }

    void showFriends()
    {
        // Is the user logged in?
        if (UserInfo.getIsLoggedIn()) 
        {
            WebViewWindow.showFriends(REQUEST_FRIENDS,this);
        }
        else
        {
            // else show login error dialog
            if (isVisible()) 
            {
                getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
            }
        }
    }

    void showNutrition()
    {
        // Is the user logged in?
        if (UserInfo.getIsLoggedIn()) 
        {
            WebViewWindow.showNutrition(REQUEST_NUTRITION,this);
        }
        else
        {
            // else show login error dialog
            if (isVisible()) 
            {
                getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
            }
        }
    }

    /**
     * Reached from the dealer button, which setupViews wires only for brand 7.
     */
    void showDealer()
    {
        // Is the user logged in?
        if (UserInfo.getIsLoggedIn()) 
        {
            WebViewWindow.showDealer(REQUEST_PROFILE,this);
        }
        else
        {
            // else show login error dialog
            if (isVisible()) 
            {
                getLoginErrorDialog(getString(R.string.loginRegGeneric, Branding.txtProductName)).show();
            }
        }
    }
    
    void showStore()
    {
        Store.show(REQUST_STORE, this);
    }

	
	/**
	 * Logs out only if someone is logged in, but always opens the login web view; finish() runs
	 * after it, so this menu is closed rather than left under the login screen.
	 */
	void doRelogin()
	{
		if (UserInfo.getIsLoggedIn())
		{
			MMFApplication.logout(this);
        }
		WebViewWindow.showLogin(this);
        finish();
	}

	/**
	 * Exits through the application object and finishes this activity, without the recording
	 * prompt that exitDialog applies.
	 */
	void doForcedQuit()
	{
		((MMFApplication)this.getApplication()).exitApplication();
        finish();
	}

    
}
