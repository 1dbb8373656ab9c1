/*
 * Builds the settings screen as a column of row widgets, each wrapped around an item control. Each
 * control's listener either writes a preference at once or opens a sub-screen for a result.
 * setupViews fills the rows and hides the equipment, tire and CarePass rows when the device lacks
 * the radio support, region or brand they need. onStart then loads voice settings with a Request
 * task so the voice row's on/off label can be filled in afterwards. onActivityResult routes
 * returns from the OAuth and sub-screens back into row labels, and a drawn circle gesture opens
 * HiddenSettings.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemButtonSocial;
import com.velvadex.android.activity.components.MmfItemLogout;
import com.velvadex.android.activity.components.MmfItemRadioList;
import com.velvadex.android.activity.components.MmfItemSeekBar;
import com.velvadex.android.activity.components.MmfItemSettingsGroup;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.carepass.CarePass;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.Device;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.TireSize;
import com.velvadex.android.common.Utils;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.Request;
import com.velvadex.android.dal.settings.voice.VoiceSettings;
import com.velvadex.android.dal.settings.voice.VoiceSettingsDao;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.thread.NetworkThread;
import com.wahoofitness.api.WFHardwareConnector;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Settings extends MMFActivityWithAds implements GestureOverlayView.OnGesturePerformedListener
{
	
	public static final String ACTIVITY_NAME = "Settings";
	
	/**
	 * These are positions in DISTANCE_OPTIONS, so the order of that array must stay English first
	 * and metric second.
	 */
	public static final int ENGLISH_ID = 0;
	public static final int METRIC_ID = 1;
	/**
	 * The seek bar runs from 10 to 120 seconds in steps of 5; the minimum is also the disabled
	 * value, which seekBarDisplay labels instead of showing a number.
	 */
	public static final int SCREENOFF_MINVALUE = 10;
	public static final int SCREENOFF_MAXVALUE = 120;
	public static final int SCREENOFF_STEPSIZE = 5;
	public static final int SCREENOFF_TIMEOUTDISABLE = 10;
	/**
	 * Read from the static MMFApplication.res when the activity object is constructed, so those
	 * resources must be available by then.
	 */
	public final String[] DISTANCE_OPTIONS = { MMFApplication.res.getString(R.string.englishUnits), MMFApplication.res.getString(R.string.metricUnits)}; 
	/**
	 * The index chosen in this array is what listenerTireSize saves.
	 */
	private final String[] TIRE_SIZES = TireSize.getTireSizes();
	

	/**
	 * Request codes for the sub-screens; onActivityResult checks OAUTH2_ACTIVITY before all the
	 * others.
	 */
	private static final int REQUEST_VOICE_FEEDBACK = 1;
	private static final int REQUEST_SENSOR_SETTINGS = 2;
	private static final int REQUEST_ABOUT = 3;
	private static final int OAUTH2_ACTIVITY = 1001;
	private static final int FACEBOOK_SETUP = 5;
	private static final int TWITTER_SETUP = 6;
	
	private MmfItemSeekBar backlightItem;
	private MmfItemButton<Void> unitsItem;
	private MmfItemButton<Void> voiceFeedbackItem;
	private MmfItemToggleButton autoPauseItem;
	private MmfItemButton<Void> sensorsItem;
	private MmfItemButton<Void> tireItem;
	private MmfItemButton<Void> aboutItem;
	private MmfItemButton<Void> carePassItem;
	
	private MmfItemButtonSocial facebook;
	private MmfItemButtonSocial twitter;
	private MmfItemLogout signOutItem;
	
    private GestureLibrary gestureLibrary;
    
    private VoiceSettings voiceSettings;
    private VoiceSettingsDao voiceSettingsDao;
    
    /**
     * Holds the connection state shared by the confirm dialog, the OAuth result and the CarePass
     * row label.
     */
    private boolean mConnectedToAetna;
    
    /**
     * Set after a social login is started, so that publish permission is
     * requested once the activity resumes.
     */
    private boolean attemptPublishAuth = false;
	
	public Settings()
	{
		super(R.layout.settings, R.string.settings);
	}

	public static void show(int requestCode, Activity caller)
	{
		caller.startActivityForResult(new Intent(caller, Settings.class), requestCode);
	}

	protected MmfItemSeekBar.OnValueSelectedListener listenerBacklight = new MmfItemSeekBar.OnValueSelectedListener()
	{
		public void onValueSelected(int value)
		{
			try
			{
				// The minimum slider value writes -1 to the system timeout; any other value is
				// converted from seconds to milliseconds, e.g. 30 becomes 30000. Any exception
				// from the write is logged, so the slider keeps working when the write is refused.
				if (value == SCREENOFF_TIMEOUTDISABLE)
					android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -1);
				else
					android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, value * 1000);
			}
			catch (Exception e)
			{
				MmfLogger.error("Failed to set screen timeout", e);
			}
		}
	};

	protected MmfItemRadioList.OnClickListener listenerDistance = new MmfItemRadioList.OnClickListener()
	{
		public void onClick(int which)
		{
			// Any index other than METRIC_ID, ENGLISH_ID included, stores "english".
			if (which == METRIC_ID)
				UserInfo.setMeasurementUnits("metric");
			else
				UserInfo.setMeasurementUnits("english");
		}
	};

	protected MmfItemButton.OnClickListener<Void> listenerVoicefeedback = new MmfItemButton.OnClickListener<Void>()
	{
		public boolean onClick(View v, Void data)
		{
			VoiceFeedback.show(REQUEST_VOICE_FEEDBACK, Settings.this);
			return true;
		}	
	};

	private MmfItemToggleButton.OnToggleListener listenerAutopasue = new MmfItemToggleButton.OnToggleListener() {
		public void onToggle(View v, boolean state) {
			// Saved under "useAutoPause", the same key setupViews reads to set the toggle's
			// starting state.
			UserInfo.setUserInfoDataBoolean("useAutoPause", state);
		}
	};
	
	protected MmfItemButton.OnClickListener<Void> listenerSensors = new MmfItemButton.OnClickListener<Void>()
	{

		public boolean onClick(View v, Void data) {
			SensorSettings.show(REQUEST_SENSOR_SETTINGS, Settings.this);
			return true;
		}
		
	};
	
	protected MmfItemRadioList.OnClickListener listenerTireSize = new MmfItemRadioList.OnClickListener() {
		
		public void onClick(int which) {
			TireSize.saveTireSize(which);
			
		}
		
	};
	
	protected MmfItemButton.OnClickListener<Void> listenerAbout = new MmfItemButton.OnClickListener<Void>() {

		public boolean onClick(View v, Void data) {
			About.show(REQUEST_ABOUT, Settings.this);
			return true;
		}
		
	};
	
	protected MmfItemButton.OnClickListener<String> listenerLogout = new MmfItemButton.OnClickListener<String>()
	{
		public boolean onClick(View v, String data)
		{
			// Hands result code 5 back to the launching activity and closes this screen.
			Settings.this.setResult(5);
			Settings.this.finish();
			return true;
		}
	};
	
	protected MmfItemButton.OnClickListener<Void> logInCarePassListener = new MmfItemButton.OnClickListener<Void>(){

		public boolean onClick(View v, Void data) {
			// When already connected, a confirm dialog is shown; yes disconnects and resets the
			// label, no only closes the dialog. Otherwise OAuth starts only when the device is
			// online, else an information dialog is shown.
			if (mConnectedToAetna) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
				builder.setMessage(R.string.alreadyConnectedCarePass)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CarePass.disconnect();
						mConnectedToAetna = false;
						carePassItem.setText(Settings.this.getString(R.string.connectToCarePass));
						Toast.makeText(Settings.this, R.string.nowDisconnectedToCarePass, Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
				
			} else {
				if(NetworkThread.isOnline(Settings.this))
					CarePass.startCarePassOauth2(OAUTH2_ACTIVITY, Settings.this);
				else
					{ 
						AlertDialog.Builder infoLess = new AlertDialog.Builder(Settings.this);
						infoLess.setMessage(R.string.noInternet)
						.setPositiveButton(R.string.ok, null).show();
					}				
			}
			
			return true;
		}
	
	};

	@Override
	public void setupViews(Bundle savedInstanceState)
    {
		setBannerAd(Branding.getAdSiteId(AD_KEY.SETTINGS));
		
		// TreeMap from slider value to display text; only the disabled position gets a label.
		Map<Integer, String> seekBarDisplay = new TreeMap<Integer, String>();
		seekBarDisplay.put(SCREENOFF_TIMEOUTDISABLE, getString(R.string.disabled));
		int currentTimeout;
		// The system value is in milliseconds and becomes seconds here, e.g. 60000 gives 60. A
		// stored 0 or -1 gives a value at or below 0, which is shown as the disabled position.
		currentTimeout = android.provider.Settings.System.getInt(getContentResolver(),
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0) / 1000;
		if (currentTimeout <= 0) currentTimeout = SCREENOFF_TIMEOUTDISABLE;

		// Table Setup
		MmfItemWidget row = (MmfItemWidget) findViewById(R.id.basicsRow);
		row.wrap(new MmfItemSettingsGroup(this, getString(R.string.basics)));
		backlightItem = new MmfItemSeekBar(this, getString(R.string.backlightsetting), SCREENOFF_MINVALUE, SCREENOFF_MAXVALUE, SCREENOFF_STEPSIZE,
			currentTimeout, getString(R.string.seconds), seekBarDisplay, listenerBacklight);
		row = (MmfItemWidget) findViewById(R.id.backlightRow);
		row.wrap(backlightItem);
		unitsItem = new MmfItemRadioList(this, getString(R.string.distanceunit), DISTANCE_OPTIONS, getSelectedDistance(), listenerDistance);
		row = (MmfItemWidget) findViewById(R.id.unitsRow);
		row.wrap(unitsItem);
		// No extra text yet; populateLoadedData fills in on or off once the loader finishes.
		voiceFeedbackItem = new MmfItemButton<Void>(this, getString(R.string.voiceFeedback), null, false, listenerVoicefeedback);
		row = (MmfItemWidget) findViewById(R.id.voiceFeedbackRow);
		row.wrap(voiceFeedbackItem);
		autoPauseItem = new MmfItemToggleButton(this, getString(R.string.autoPause), UserInfo.getUserInfoDataBoolean("useAutoPause"), listenerAutopasue);
		row = (MmfItemWidget) findViewById(R.id.autoPauseRow);
		row.wrap(autoPauseItem);
		
		boolean hasAnt = WFHardwareConnector.hasAntSupport(this);
		boolean hasBtle = HwSensorController.hasBTLESupport(this);
		
		// With neither radio, all three equipment rows are hidden, and sensorsItem and tireItem
		// stay null.
		if ((! hasAnt) && (! hasBtle)) {
			// ANT/BTLE not present on this device
			row = (MmfItemWidget) findViewById(R.id.equipmentRow);
			row.setVisibility(View.GONE);
			
			row = (MmfItemWidget) findViewById(R.id.sensorsRow);
			row.setVisibility(View.GONE);
			
			row = (MmfItemWidget) findViewById(R.id.tireRow);
			row.setVisibility(View.GONE);
		}
		else {
			MmfItemSettingsGroup equipment = new MmfItemSettingsGroup(this, getString(R.string.equipment));
			row = (MmfItemWidget) findViewById(R.id.equipmentRow);
			row.wrap(equipment);
			sensorsItem = new MmfItemButton<Void>(this, getString(R.string.sensorsettings), Utils.getSensorText(), false, listenerSensors);
			row = (MmfItemWidget) findViewById(R.id.sensorsRow);
			row.wrap(sensorsItem);
			
			// Tire size is offered only with ANT; on a BTLE-only device the row is hidden and
			// tireItem stays null.
			if (hasAnt) {
				tireItem = new MmfItemRadioList(this, getString(R.string.tiresize), TIRE_SIZES, TireSize.getSelectedTire(), listenerTireSize);
				row = (MmfItemWidget) findViewById(R.id.tireRow);
				row.wrap(tireItem);
			}
			else {
				row = (MmfItemWidget) findViewById(R.id.tireRow);
				row.setVisibility(View.GONE);
			}
		}
		
		MmfItemSettingsGroup moreInfo = new MmfItemSettingsGroup(this, getString(R.string.moreInformation));
		row = (MmfItemWidget) findViewById(R.id.moreInfoRow);
		row.wrap(moreInfo);
		aboutItem = new MmfItemButton<Void>(this, getString(R.string.about) + " " + Branding.txtProductName, null, false, listenerAbout);
		row = (MmfItemWidget) findViewById(R.id.aboutRow);
		row.wrap(aboutItem);
		
		// CarePass is only offered in the US, and not for brand 10
		if(Device.inTheUS() && Branding.useCarePass() && AppConfig.getBrand() != 10)
		{
			// Connection state is read once here; later changes reach it only through the dialog
			// and onActivityResult.
			mConnectedToAetna = CarePass.isConnected();
			String name; 
		    if(mConnectedToAetna)
		    	name =  getString(R.string.disconnectFromCarePass);
		    else
		    	name = getString(R.string.connectToCarePass);
		    
			carePassItem = new MmfItemButton<Void>(this, name, null, false, logInCarePassListener);
			row = (MmfItemWidget) findViewById(R.id.carePassRow);
			row.wrap(carePassItem);
		}
		else
		{
			row = (MmfItemWidget) findViewById(R.id.carePassRow);
			row.setVisibility(View.GONE);
		}
	
		signOutItem = new MmfItemLogout(this, listenerLogout);
		row = (MmfItemWidget) findViewById(R.id.signOutRow);
		row.wrap(signOutItem);
	
		// The gesture library is loaded before the overlay listener is registered, because
		// onGesturePerformed uses it at once.
		gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
	    gestureLibrary.load();

	    GestureOverlayView gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
	    gesture.addOnGesturePerformedListener(this);
    }

	@Override
	public void onStart()
	{
		super.onStart();
		// A new loader runs on every start, so the voice label is refreshed each time the screen
		// comes back into view.
		MyDataLoader task = new MyDataLoader();
		task.execute();
	}

	private void populateLoadedData()
	{
		// Called only from onPostExecute, after onExecute has set voiceSettings.
		voiceFeedbackItem.setExtraText(getFeedbackText());
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu);
		// Removes the item with this id after the base class has filled the menu; returning
		// hasVisibleItems keeps an empty menu from showing.
		menu.removeItem(-100663294);
		return menu.hasVisibleItems();
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs only after genericSocialSecondaryListener started a login, and clears the flag so
		// the publish request is made once.
		if (SocialConnect.getInstance().isRegistered(SocialProviderFactory.Provider.FACEBOOK) && !SocialConnect.getInstance().isAuthedForPublish(SocialProviderFactory.Provider.FACEBOOK)
				&& attemptPublishAuth) {
			SocialConnect.getInstance().authorizeForPublish(SocialProviderFactory.Provider.FACEBOOK);
			attemptPublishAuth = false;
		}
	}

	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
	{
	    // The first prediction named "circle" scoring above 3.0 opens HiddenSettings with request
	    // code 0; the break stops a second launch from the same gesture.
	    List<Prediction> predictions = gestureLibrary.recognize(gesture);
	    for (Prediction pre : predictions)
	    {
	    	if (pre.name.equals("circle") && pre.score > 3.0)
	    	{
				HiddenSettings.show(0, this);
	    		break;
	    	}
	    }
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private class MyDataLoader extends Request<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			// The progress spinner stays on from before the load until onPostExecute turns it off.
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void onExecute(Void... object)
		{
			voiceSettingsDao = new VoiceSettingsDao();
			voiceSettings = voiceSettingsDao.getVoiceSettings();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			populateLoadedData();
			setSupportProgressBarIndeterminateVisibility(false);
		}

	}

	private int getSelectedDistance()
	{
		// Maps the stored unit choice to its radio position.
		return UserInfo.isEnglishUnits() ? ENGLISH_ID : METRIC_ID;
	}

	private String getFeedbackText()
	{
		// voiceSettings must already be loaded.
		return voiceSettings.getFeedbackEnabled() ? getString(R.string.on) : getString(R.string.off);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// OAuth returns are handled first whatever their result code. RESULT_OK marks the account
		// connected; code 8 re-reads the real state and changes the label and shows the failure
		// toast only if still disconnected; any other code changes nothing.
		if(requestCode == OAUTH2_ACTIVITY)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				mConnectedToAetna = true;
				carePassItem.setText(getString(R.string.disconnectFromCarePass));
				Toast.makeText(this, R.string.nowConnectedToCarePass, Toast.LENGTH_LONG).show();
		
		
			}
			else if(resultCode == 8)
			{
				mConnectedToAetna = CarePass.isConnected();
				if(!mConnectedToAetna)
				{
				carePassItem.setText(getString(R.string.connectToCarePass));
					Toast.makeText(this, R.string.failedConnectToCarePass, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (resultCode == 4)
		{
			return;
		}
		else if(!checkActivityResult(resultCode, data)){
			switch (requestCode)
			{
				case REQUEST_VOICE_FEEDBACK:
					if (voiceSettings != null)
						voiceFeedbackItem.setExtraText(getFeedbackText());
					break;
				case REQUEST_SENSOR_SETTINGS:
					// sensorsItem exists only when ANT or BTLE is present, and only then can the
					// sensors screen be opened.
					sensorsItem.setExtraText(Utils.getSensorText());
					break;
				case REQUEST_ABOUT:
					// nothing to do on return from About activity
					break;
				default:
					break;
			}
		}
	}	
		
	/**
	 * Called once a social login attempt finishes; refreshes the display on the UI thread.
	 */
	private SocialResponseListener.ResponseListener responseListener = new SocialResponseListener.ResponseListener() {
		public void postStarted() {
		}

		public void response(List<SocialResponse> resp) {

		}

		public void response(SocialResponse resp) {
			// Posts the refresh to the UI thread; the other callbacks do nothing.
			runOnUiThread(updateDisplay);
		}

		public void postCanceled() {

		}
	};

	protected Runnable updateDisplay = new Runnable() {
		public void run() {
			updateDisplay();
		}
	};

	private void genericSocialSecondaryListener(SocialProviderFactory.Provider p, View v, Boolean data) {

		// A null flag is treated as false.
		Boolean active = data != null ? data : false;

		// The post preference is stored before any login, so it is kept even if the login is
		// cancelled.
		UserInfo.setSocialAllowPost(p, active);
		// When not yet registered, a login starts and attemptPublishAuth makes onResume ask for
		// publish permission. When registered but lacking publish rights, permission is requested
		// at once.
		if (active && !SocialConnect.getInstance().isRegistered(p)) {
			SocialConnect.getInstance().login(p, this, responseListener);
			attemptPublishAuth = true;
		} else if (active && SocialConnect.getInstance().isRegistered(p) && !SocialConnect.getInstance().isAuthedForPublish(p)) {
			SocialConnect.getInstance().authorizeForPublish(SocialProviderFactory.Provider.FACEBOOK);
		}
		if (active && !SocialConnect.getInstance().isRegistered(p)) {
		}

	}

	protected void updateDisplay() {
	}
	
}
