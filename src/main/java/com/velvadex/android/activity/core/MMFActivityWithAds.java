/*
 * Adds AdMarvel banner and interstitial ads to the base activity, and skips every ad request when
 * the user manager reports a premium user. Lifecycle callbacks initialize the SDK on start and
 * uninitialize it on stop, each with an empty network map. They resume, pause or destroy the
 * banner view only after setBannerAd or hideBannerAd has looked it up from R.id.ad. Each request
 * gathers targeting data from getTargetParams and adds optional workout figures through
 * addWorkoutTargetParams. An interstitial request sets isInterstitialAdRunning, and
 * onPostInterstitialAd clears it when that ad fails or closes.
 */
package com.velvadex.android.activity.core;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.velvadex.android.R;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.storage.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * This is extended by Activities that have Ads as a component.
 */
public abstract class MMFActivityWithAds extends MMFBaseActivity implements AdMarvelView.AdMarvelViewListener, AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {
	
		
	/**
	 * Partner id sent with every banner and interstitial request, together with the site id.
	 */
	protected static final String PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";
	
	/**
	 * Site id stored by setBannerAd. onResume requests a new banner with it, and a value that
	 * Utils.isEmpty rejects hides the banner instead.
	 */
	private String bannerSiteId = null;
	
	// Interstitial Data
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
		
	/**
	 * Ad screen reported by onAdmarvelActivityLaunched, kept so onCloseInterstitialAd can finish
	 * it. When both this and the video screen are set, a close finishes only this one.
	 */
	private AdMarvelActivity adMarvelActivity = null;
	
	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	
	/**
	 * True from an interstitial request until that ad fails or closes. A premium user or an empty
	 * site id leaves it unchanged, because no request is made.
	 */
	private boolean isInterstitialAdRunning = false;
	
	/**
	 * Created lazily by getUserManager and reused for every premium check.
	 */
	private  UserManager userManager = null;

	public MMFActivityWithAds(int contentViewId, int titleStringId) {
		super(contentViewId, titleStringId);
	}
		
	public MMFActivityWithAds(int contentViewId, int titleStringId, int mapViewWrapperId) {
		super(contentViewId, titleStringId, mapViewWrapperId);
	}
	
	public MMFActivityWithAds(int contentViewId, int titleStringId, boolean requiresMapView) {
		super(contentViewId, titleStringId, requiresMapView);
	}
	
	/*
	 * Activity Lifecycle
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onStart() {
		super.onStart();
		
		try {
			// No extra SDK networks are configured; onStop passes an equally empty map to
			// uninitialize.
			Map<AdMarvelUtils.SDKAdNetwork, String> sdkNameToPublisherId = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
			AdMarvelView.initialize(this, sdkNameToPublisherId);
		}
		catch(Exception e) {
			MmfLogger.error("MMFActivityWithAds error: ", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// resume adView
			if(adView != null) {
				// adView stays null until setBannerAd or hideBannerAd looks it up, so screens
				// without a banner skip this block. Each resume asks for a fresh banner with the
				// stored site id, which runs the premium check again.
				AdMarvelView.resume(this, null, adView);
				
				requestBannerAd(bannerSiteId);
			}
		} 
		catch (Exception e) {
			MmfLogger.error("", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// pause adView
			if(adView != null) {
				AdMarvelView.pause(this, null, adView);
			}	
		} 
		catch (Exception e) {
			MmfLogger.error("", e);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			// uninitialize the AdMarvelView with the same parameters used during initialize
			Map<AdMarvelUtils.SDKAdNetwork, String> sdkNameToPublisherId = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
			AdMarvelView.uninitialize(this, sdkNameToPublisherId);					
		} 
		catch (Exception e) {
			MmfLogger.error("", e);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// destroy un-managed adView
		try {
			if (adView != null) {
				// Destroyed after super.onDestroy; any exception is only logged, so the rest of
				// teardown continues.
				adView.destroy();
			}			
		} catch (Exception e) {
			MmfLogger.error("", e);
		}
	}
	
	
	/*
	 * Banner Ads
	 */
	
	private AdMarvelView adView;
    
    /**
     * Also caches the view it looks up. A later setBannerAd then finds adView already set and
     * skips the listener and display setup.
     */
    public void hideBannerAd() {
    	if (adView == null) {
    		adView = (AdMarvelView) findViewById(R.id.ad);
    	}
    	if (adView != null) {
    		adView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * @param siteId  The ad site id used for banner requests
     */
    public void setBannerAd(String siteId) {
    	// Setup runs only on the first call that finds the view. The activity becomes the
    	// listener, and the view starts hidden so onReceiveAd can animate it in. Later calls only
    	// replace the stored site id.
    	if (adView == null) {
    		adView = (AdMarvelView) findViewById(R.id.ad);
	    	if (adView != null) {
				adView.setListener(this);
				adView.setEnableClickRedirect(true);
				adView.setDisableAnimation(true);
				adView.setEnableAutoScaling(true);
				
				// first time in, get it ready for displaying ads
				adView.setVisibility(View.GONE);
			}
    	}
    	
    	this.bannerSiteId = siteId;
    }
    
	private UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager();
		}
		
		return userManager;
	}
    
    public void requestBannerAd(String siteId) {
    	requestBannerAd(siteId, null);
    }
    
    /**
     * Works only for non-premium users whose layout has the ad view. The site id is stored first,
     * so a site id that Utils.isEmpty rejects hides the banner instead of leaving an old one on
     * screen. When workout data is given, it is merged into the profile targeting before the
     * request.
     */
    protected void requestBannerAd(String siteId, WorkoutInfo workoutData) {
    	// Don't do ad stuff if this is a premium user.
    	if (!getUserManager().isUserPremium(true, true)) {
	    	if (adView != null) {
				setBannerAd(siteId);
	    		if (!Utils.isEmpty(bannerSiteId)) {
		    		Map<String, Object> targetParams = getTargetParams();
					addWorkoutTargetParams(targetParams, workoutData);
	    			adView.requestNewAd(targetParams, PARTNER_ID, bannerSiteId, this);
		    	} else {
		    		adView.setVisibility(View.GONE);
		    	}
			}
    	}
    }
    
    
    /*
     *  Interstitial Ads
     */
    
    public void requestInterstitialAd(String siteId) {
    	requestInterstitialAd(siteId, null);
    }
    
    /**
     * Creates the interstitial handler once and reuses it for later requests. The static listener
     * and click-redirect settings are applied on every call before requestNewInterstitialAd, so
     * the SDK callbacks below reach this activity. The result arrives in onReceiveInterstitialAd
     * or onFailedToReceiveInterstitialAd.
     */
    public void requestInterstitialAd(String siteId, WorkoutInfo workoutData) {
    	// Don't do ad stuff if this is a premium user.
    	if (!getUserManager().isUserPremium(true, true)) {
	    	if(!Utils.isEmpty(siteId)){
	    		// Set before the request so anyone polling isInterstitialAdRunning sees true for
	    		// the whole load.
	    		isInterstitialAdRunning = true;
	    		
				// create interstitial ad handler
	        	if(adMarvelInterstitialAds==null){
	            	adMarvelInterstitialAds = new AdMarvelInterstitialAds(this, 0, 0x726D6D, 0x00FF00, 0x000000);
	        	}
	        	
	        	// set interstitial ad listener
	        	AdMarvelInterstitialAds.setListener(this);
	
	    		// enable click redirection (AdMarvel SDK should automatically launch the browser for click events)
	    		// set 'setEnabledClickRedirect to false' to prevent the SDK from redirecting the end user to the landing page
	    		AdMarvelInterstitialAds.setEnableClickRedirect(true);	

	    		Map<String, Object> targetParams = getTargetParams();
	    		addWorkoutTargetParams(targetParams, workoutData);
				adMarvelInterstitialAds.requestNewInterstitialAd(this, targetParams, PARTNER_ID, siteId, this);
        	}
    	}
    }
    
    @Override
    public void onFailedToReceiveAd( final AdMarvelView view, final int errorCode, final AdMarvelUtils.ErrorReason errorReason ) {
    	MmfLogger.warn("adMarvel MMFActivityWithAds failed to receive ad: " + errorReason);
    }
    
    @Override
    public void onReceiveAd( final AdMarvelView view ) {   	
    	MmfLogger.debug("Banner Ad received");
    	
		// Animates the banner's parent container. It slides in from the bottom when the container
		// was hidden; otherwise the fadeoutfadein animation marks the banner being replaced.
		View pv = (View) view.getParent();
		if( pv != null) {
			if(pv.getVisibility() == View.GONE){
				pv.startAnimation(AnimationUtils.makeInChildBottomAnimation(this));
				pv.setVisibility(View.VISIBLE);
			} 
			else{
				pv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeoutfadein));
			}
		}
		
		// The banner view itself must be made visible too, since setBannerAd hid it during first
		// setup.
		view.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onRequestAd( final AdMarvelView view ) {   	
    	MmfLogger.debug("Banner Ad requested");
    }
    
    @Override
    public void onClickAd( final AdMarvelView view, final String url ) {   	
    	MmfLogger.debug("Banner Ad clicked. url=" + url);
    	
    	// Banner clicks are counted through the base class's analytics event helper under the Ads
    	// category.
    	trackEvent("Ads", "ad_click_banner");
    }
	
	@Override
	public void onClose() {
	}

	@Override
	public void onExpand() {
	}

	@Override
	public void onRequestInterstitialAd() {
		
	}

	@Override
	public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherid, AdMarvelAd adMarvelAd) {
		// Shows the ad the SDK just delivered, using the handler that requestInterstitialAd
		// created before the request.
		adMarvelInterstitialAds.displayInterstitial(this, sdkAdNetwork, publisherid, adMarvelAd);
	}

	@Override
	public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
			String publisherid, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
		MmfLogger.warn("adMarvel MMFActivityWithAds interstitial failed to receive ad: " + errorReason);
		
		// A failed load ends the interstitial the same way a close does, clearing the running
		// flag.
		onPostInterstitialAd();
	}

	@Override
	public void onCloseInterstitialAd() {
		// Finishes whichever ad screen the launch callbacks recorded, then drops the reference so
		// it is not finished twice.
		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
			adMarvelActivity = null;
		}
		else if (adMarvelVideoActivity != null) {
			adMarvelVideoActivity.finish();
			adMarvelVideoActivity = null;
		}
        		
		onPostInterstitialAd();
	}
	
	/**
	 * Called after every failure and close. An override that does not call this version leaves
	 * isInterstitialAdRunning true.
	 */
	public void onPostInterstitialAd() {
		isInterstitialAdRunning = false;
	}
	
	public boolean isInterstitialAdRunning() {
		return isInterstitialAdRunning;
	}

	@Override
	public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity) {
		this.adMarvelActivity = adMarvelActivity;
	}
	
	@Override
	public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity) {
		this.adMarvelVideoActivity = activity;
	}

	@Override
	public void onClickInterstitialAd(String clickUrl) {
		if (clickUrl != null) {
			MmfLogger.debug("InterstitialClickUrl: " + clickUrl);
		}
		
		trackEvent("Ads", "ad_click_interstitial");
	}
	


	/*
	 *  Ads Specific keys
	 */ 
	
	public enum AD_KEY {
		ADDONS			// Add-Ons
		, FAQ			// FAQ
		, FRIENDS		// Friends list
		, HOME			// Homepage
		, LIVE			// Live
		, NUTRITION		// Nutrition Home
		, MORE_APPS		// More Apps
		, ON_RESUME		// On Resume
		, PROFILE		// Profile list
		, ROUTES		// Routes list
		, ROUTES_INTERSTITIAL // Routes interstitial
		, SETTINGS      // Settings
		, WORKOUTS      // Workout list.
		, WORKOUTS_INTERSTITIAL // Workouts interstitial
		, WORKOUT_DETAIL  // Workout detail 
		, START_INTERSTITIAL // Workout interstitial
		, FINISH_INTERSTITIAL // Finish interstitial
	}		

	
    // targeting keys
    private static final String POSTAL_CODE_KEY 	= "POSTAL_CODE";
    /**
     * The upper-case keys carry location, profile and keyword targeting; the lower-case keys below
     * carry user and workout details, all sent as strings.
     */
    private static final String GEOLOCATION_KEY		= "GEOLOCATION";
    private static final String GENDER_KEY 			= "GENDER";
    private static final String AGE_KEY 			= "AGE";
    private static final String KEYWORDS_KEY		= "KEYWORDS";
    private static final String APP_VERSION_KEY		= "APP_VERSION";	
	
    // user values
	private static final String USER_ID_KEY 		= "user_id";
	private static final String USER_FIRST_NAME_KEY = "user_firstname";
	private static final String USER_LAST_NAME_KEY 	= "user_lastname";
	private static final String USER_WEIGHT_KEY 	= "user_weight";
	private static final String USER_HEIGHT_KEY 	= "user_height";
	
	// weight sent as kilos (String)
	// height sent as meters (String)
	// distance sent as meters (String)
	// time sent as seconds (String)
	
	// workout values
	private static final String WORKOUT_TIME_KEY 	= "workout_time";
	private static final String WORKOUT_DISTANCE_KEY = "workout_distance";
	private static final String WORKOUT_SPEED_KEY 	= "workout_speed";
	private static final String WORKOUT_PACE_KEY 	= "workout_pace";
	private static final String WORKOUT_HEART_RATE_KEY = "workout_heartrate";
	
	  private static final String OAUTH_KEY_KEY 		= "oauth_key";

	
	/**
	 * Builds a new map on each call, so workout entries added by a caller do not carry over to
	 * later requests. Each entry is added only when its source has a value: gender and age from
	 * stored user info, zip code and best location from GpsManager, name, weight and height from
	 * the cached user summary, and keywords from the user's workout activity. APP_VERSION is put
	 * on every call.
	 */
	public Map<String, Object> getTargetParams() {
		// Get User Info data
		Map<String, Object> targetParams = new HashMap<String, Object>();
		
    	// Filter Gender
    	String gender = UserInfo.getUserInfoDataString("sex");
    	if(!Utils.isEmpty(gender)){
    		targetParams.put(GENDER_KEY, gender);	
    	}
    	// Filter Age
    	String age = UserInfo.getUserInfoDataString("age");
    	if(!Utils.isEmpty(age)){
    		targetParams.put(AGE_KEY, age);
    	}    		
		
    	// Filter Zip
		String zip = GpsManager.getInstance().getLastZip();
		if(!Utils.isEmpty(zip)){
			targetParams.put(POSTAL_CODE_KEY, zip);
		}
		
		//Filter by geolocation
		Location loc = GpsManager.getInstance().getBestLocation(); 
		if(loc!=null){
			// Latitude and longitude joined by a comma, for example 37.5,-122.3.
			targetParams.put(GEOLOCATION_KEY, loc.getLatitude()+","+loc.getLongitude());	
		}
		
		UserManager userManager = new UserManager();
		
		UserSummary user = userManager.getUserSummaryCached(UserInfo.getUserIdAsLong());
		if (user != null) {
			targetParams.put(USER_ID_KEY, user.getId());
			targetParams.put(USER_FIRST_NAME_KEY, user.getFirstName());
			targetParams.put(USER_LAST_NAME_KEY, user.getLastName());
			
			// add weight in kilograms
			Double weightLbs = user.getWeight();
			if (weightLbs != null) {
				// The stored weight is treated as pounds, converted with Utils.lbsToKilos and sent
				// as a string.
				targetParams.put(USER_WEIGHT_KEY, Double.toString(Utils.lbsToKilos(weightLbs.doubleValue())));
			}
			
			// add height in meters
			Double heightInch = user.getHeight();
			if (heightInch != null) {
				// The stored height is treated as inches. For example, 70 inches times 0.0254
				// gives about 1.778 meters, and Double.toString may show extra binary digits.
				targetParams.put(USER_HEIGHT_KEY, Double.toString(heightInch.doubleValue() * 0.0254));
			}
		}
		

		    	// Filter by last workout activity
		    	WorkoutActivity workoutActivity = WorkoutManager.getUsersWorkoutActivity(this);
		    	if(workoutActivity!=null){
		    		StringBuilder keywords = new StringBuilder();
		    		// The activity type name comes first, then the keyword string after a comma.
		    		// For example, type Run with keywords outdoor gives Run,outdoor; with no
		    		// keywords only Run is sent.
		    		keywords.append(workoutActivity.getActivityTypeName());
		    		String others = workoutActivity.getKeywordsString();
		    		if(others!=null){
		    			keywords.append(",");
		    			keywords.append(others);
		    		}
		    		targetParams.put(KEYWORDS_KEY, keywords.toString());
		    	}  
					
    	// Version of app
		targetParams.put(APP_VERSION_KEY, AppConfig.getVersionName());	
		
		return targetParams;		
	}
	
	/**
	 * Adds workout figures to the given map as strings, each only when present; a null workout
	 * leaves the map unchanged. Speed and pace are sent as stored, with no unit conversion here.
	 */
	public void addWorkoutTargetParams(Map<String, Object> targetParams, WorkoutInfo workoutData) {
		if (workoutData != null) {

			// add workout time in seconds
			Integer staticDuration = workoutData.getTimeTaken();
			if (staticDuration != null) {
				targetParams.put(WORKOUT_TIME_KEY, staticDuration.toString());
			}
			
			// add total distance in meters
			Double totalDistance = workoutData.getDistanceMeters();
			if (totalDistance != null) {
				targetParams.put(WORKOUT_DISTANCE_KEY, totalDistance.toString());
			}
			
			Float avgSpeed = workoutData.getAvgSpeed();
			if (avgSpeed != null) {
				targetParams.put(WORKOUT_SPEED_KEY, avgSpeed.toString());
			}
			
			Float avgPace = workoutData.getAvgPace();
			if (avgPace != null) {
				targetParams.put(WORKOUT_PACE_KEY, avgPace.toString());
			}
			
			// add heart rate
			Integer heartRate = workoutData.getAvgHr();
			if (heartRate != null) {
				targetParams.put(WORKOUT_HEART_RATE_KEY, heartRate.toString());
			}
		}

	}		
}
