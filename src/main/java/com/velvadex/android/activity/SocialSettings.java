/*
 * Shows whether one social provider is connected, lets the user connect or disconnect it, and
 * holds that provider's auto-post settings. These are a post-on-start toggle and a button that
 * opens SocialInterval and shows a summary of the interval setting. The provider arrives as a
 * string extra, either directly or parsed out of a query string, and is resolved in setupViews
 * before anything reads it. Login results come back through responseListener, which shares
 * loadingDialog with postStarted, postCanceled and onConfigurationChanged: postStarted opens the
 * dialog and the other paths close it. The connect label is rebuilt in onResume and after login
 * responses and logouts; the interval summary is rebuilt after SocialInterval returns.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.api.MMFAPIWebView;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;
import com.velvadex.android.storage.UserInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SocialSettings extends MMFActivityWithAds {
	// Class
	private Context _context = null;
	private TextView tvSocialSettingsConnect = null;
	private Button btnSocialSettingsConnect = null;
	private SocialProviderFactory.Provider provider = SocialProviderFactory.Provider.NONE;
	private String providerId = null;
	private String displayName = null;
	private ListView listView = null;
	private MmfListAdapter adapter = null;
	private MmfItemButton<Void> btnInterval = null;
	private ToggleButton btnEnable = null;
	private ProgressDialog loadingDialog = null;
	
	// Keys
	public static String PROVIDER_KEY = "provider";
	
	// Options Ids
	private static final int INTERVAL_ID = 1;
	
	public static void show(final SocialProviderFactory.Provider provider, final int requestCode, final Activity caller) {
		caller.startActivityForResult(createIntent(caller, provider), requestCode);
	}
	
	/**
	 * Variant for launches from web content: windowData is a query string whose provider parameter
	 * is passed on unchanged.
	 */
	public static void show(final String windowData, final int requestCode, final Activity caller) {
		caller.startActivityForResult(createIntent(caller, windowData), requestCode);
	}
	
	protected static Intent createIntent(final Context context, final SocialProviderFactory.Provider provider) {
		final Intent intent = new Intent(context, SocialSettings.class);
		intent.putExtra(PROVIDER_KEY, SocialConnect.getInstance().getProviderString(provider));
		return intent;
	}
	
	protected static Intent createIntent(final Context context, final String windowData) {
		// Only the provider entry is copied. If the query string has no provider parameter, the
		// extra is null and setupViews hands null to getProvider.
		final Map<String, String> map = MMFAPIWebView.getQueryMap(windowData, false);
		
		final Intent intent = new Intent(context, SocialSettings.class);
		intent.putExtra(PROVIDER_KEY, map.get(PROVIDER_KEY));
		return intent;
	}
	
	public SocialSettings() {
		super(R.layout.socialsettings, R.string.socialposting);
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// A showing dialog is dismissed and a new one with the same title is opened on this
		// activity, so the loading indicator stays up after the configuration change.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = ProgressDialog.show(SocialSettings.this, getString(R.string.loading), "", true);
		}
	}

	@Override
	public void setupViews(final Bundle savedInstanceState) {
		_context = this;
		
		// Setup class
		final Intent buildIntent = getIntent();
		providerId = buildIntent.getStringExtra(PROVIDER_KEY);
		provider = SocialConnect.getInstance().getProvider(providerId);
		// Shared by the group title and the connect label built in refreshDisplay.
		displayName = Utils.capitalize(SocialConnect.getInstance().getProviderString(provider));
		
		final RelativeLayout lSocialSettingsBody = (RelativeLayout) findViewById(R.id.lSocialSettingsBody);
		lSocialSettingsBody.setBackgroundResource(Branding.bkrdRes);
		
		setBannerAd(Branding.getAdSiteId(MMFActivityWithAds.AD_KEY.SETTINGS));
		
		tvSocialSettingsConnect = (TextView) findViewById(R.id.tvSocialSettingsConnect);
		tvSocialSettingsConnect.setTextColor(Branding.getDefaultTextColor());
		
		btnSocialSettingsConnect = (Button) findViewById(R.id.btnSocialSettingsConnect);
		btnSocialSettingsConnect.setOnClickListener(listenerSocialConnect);
		
		listView = (ListView) findViewById(R.id.lvSettingsList);
		if (listView != null) {
			// Social posting settings group
			final List<MmfItemGroup> groups = new LinkedList<MmfItemGroup>();
			
			// The group holds the post-on-start toggle and the interval button. The toggle shows
			// as on only when the stored choice is on, the provider is registered and it is
			// authorized to publish, so a stored choice can show as off while the provider is
			// disconnected.
			final MmfItemGroup socialPosting =  new MmfItemGroup(SocialSettings.this, displayName + " " + getString(R.string.socialSetingsAutoPost));
			
			// Post start
			socialPosting.addItem(new MmfItemToggleButton(SocialSettings.this, getString(R.string.socialSetingsPostOnStart), UserInfo.getSocialPostOnStart(provider, true) && SocialConnect.getInstance().isRegistered(provider) && SocialConnect.getInstance().isAuthedForPublish(provider), listenerPostStart));
			
			// Post interval
			btnInterval = new MmfItemButton<Void>(SocialSettings.this, getString(R.string.socialSetingsPostInProgress), getIntervalText(), false, listenerPostInterval);
			socialPosting.addItem(btnInterval);
			
			groups.add(socialPosting);

			adapter = new MmfListAdapter(SocialSettings.this, listView, 5, groups);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing here picks up connection changes made while the screen was hidden, such as a
		// login response that arrived while another screen was in front.
		refreshDisplay();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(!checkActivityResult(resultCode, data) ) {
			// SocialInterval saves its settings straight to UserInfo, so on return only this
			// button's summary text needs rebuilding from the stored values.
			if(requestCode == INTERVAL_ID) {
				btnInterval.setExtraText(getIntervalText());
			}
			// The adapter exists only when the list view was found in setupViews.
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds the status text from the connected or not-connected string followed by the provider's
	 * display name, and sets the button caption to disconnect or connect to match.
	 */
	private void refreshDisplay() {
		// Set the display for the connect button
		if (SocialConnect.getInstance().isRegistered(provider)) {
			tvSocialSettingsConnect.setText(getString(R.string.socialSettingsConnectedTo) + " " + displayName);
			btnSocialSettingsConnect.setText(getString(R.string.socialSetingsDisconnect));
		} else {
			tvSocialSettingsConnect.setText(getString(R.string.socialSettingsNotConnected) + " " + displayName);
			btnSocialSettingsConnect.setText(getString(R.string.socialSetingsConnect));
		}
	}
	
	private View.OnClickListener listenerSocialConnect =  new View.OnClickListener() {
		public void onClick(final View v) {
			// Connect/disconnect
			if(SocialConnect.getInstance().isRegistered(provider)) {
				// After logout, isRegistered decides the label, so refreshDisplay is posted to the
				// UI thread to flip the text and the button caption.
				SocialConnect.getInstance().logout(provider);
				runOnUiThread(new Runnable() {
				    public void run() {
				    	refreshDisplay();
				    }
				});
			} else {
				// The allow-post flag is set right after login is requested, before any response
				// arrives. A later GENERIC_FAIL response logs the provider out again through
				// responseListener.
				SocialConnect.getInstance().login(provider, SocialSettings.this, responseListener);
				UserInfo.setSocialAllowPost(provider, true);
			}
		}
	};
	
	/**
	 * Both on and off are stored. Publish authorization is requested whenever the provider is
	 * registered but not yet authorized, whatever the new state is.
	 */
	private MmfItemToggleButton.OnToggleListener listenerPostStart = new MmfItemToggleButton.OnToggleListener() {
		@Override
		public void onToggle(final View v, final boolean state) { 
			// Set value
			UserInfo.setSocialPostOnStart(provider, state);
			
			// Authorize for publish
			if (SocialConnect.getInstance().isRegistered(provider) && !SocialConnect.getInstance().isAuthedForPublish(provider)) {
				SocialConnect.getInstance().authorizeForPublish(provider);
			}
		}
	};
	
	/**
	 * Opens SocialInterval with INTERVAL_ID so onActivityResult knows to refresh this button's
	 * summary. It also asks for publish authorization when the provider is registered without it,
	 * and returns true for every click.
	 */
	private MmfItemButton.OnClickListener<Void> listenerPostInterval = new MmfItemButton.OnClickListener<Void>() {
		@Override
		public boolean onClick(final View v, final Void data) {
			// Show the social interval screen 
			SocialInterval.show(provider, INTERVAL_ID, SocialSettings.this);
			
			// Authorize for publish
			if (SocialConnect.getInstance().isRegistered(provider) && !SocialConnect.getInstance().isAuthedForPublish(provider)) {
				SocialConnect.getInstance().authorizeForPublish(provider);
			}
			
			return true;
		}
	};
	
	/**
	 * Stores the allow-post flag on each change. Turning it on logs in when the provider is not
	 * registered, or requests publish authorization when it is registered but not authorized;
	 * turning it off only stores the flag.
	 */
	private CompoundButton.OnCheckedChangeListener listenerEnable = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// Save enabled 
			UserInfo.setSocialAllowPost(provider, isChecked);
			if (isChecked && !SocialConnect.getInstance().isRegistered(provider)) {
				SocialConnect.getInstance().login(provider, SocialSettings.this, responseListener);
			} else if (isChecked && SocialConnect.getInstance().isRegistered(provider) && !SocialConnect.getInstance().isAuthedForPublish(provider)) {
				SocialConnect.getInstance().authorizeForPublish(provider);
			}
		}
	};
	
	/**
	 * Example: with interval posting on, unit "distance", English units and frequency 5, the
	 * result is the every string, then 5, then the mile string, joined by spaces. Metric units
	 * give km instead, and any unit other than "distance" gives minutes. When interval posting is
	 * off, the result is the capitalized off string.
	 */
	private String getIntervalText() {
		// Interval text
		String text = "";
		if(!UserInfo.getSocialPostOnInterval(provider, true)) {
			text =Utils.capitalize( getString(R.string.off) );
			
		} else {
			
			String unit = "";
			if("distance".equals(UserInfo.getSocialPostOnIntervalUnit(provider))) {
				if(UserInfo.isEnglishUnits()) {
					unit = getString(R.string.mile);
				} else {
					unit = getString(R.string.km);
				}
			} else {
				unit = getString(R.string.minute);
			}
			text = getString(R.string.every) + " " + UserInfo.getSocailPostOnIntervalFrequency(provider) + " " + unit;
		}
		return text;
	}
	
	/**
	 * Receives the results of logins started by the connect button or listenerEnable. Only
	 * GENERIC_FAIL is treated as a failure and undone with logout; other codes leave the
	 * registration as it is. The list form of response does nothing.
	 */
	private SocialResponseListener.ResponseListener responseListener = new SocialResponseListener.ResponseListener() {
		
		@Override
		public void response(final SocialResponse resp) {
			// Register failed...
			if(resp.getErrorCode() == SocialResponse.socialResponseErrorCodes.GENERIC_FAIL) {
				SocialConnect.getInstance().logout(provider);
			}
			
			// The dialog goes even while hidden (onResume refreshes the display then)
			if(loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
			// Refresh display
			if(isVisible()) {
				// While the screen is hidden, the label is left for onResume to rebuild.
				refreshDisplay();
			}
		}
		
		@Override
		public void response(final List<SocialResponse> resp) {
			
		}
		
		@Override
		public void postCanceled() {
			// Errors raised while dismissing the dialog are caught and logged rather than
			// propagated.
			try {
				// Dismiss loading dialog
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			} catch (Exception e) {
				MmfLogger.error("", e);
			}
		}
		
		@Override
		public void postStarted() {
			// This overwrites the dialog field. The response methods and onConfigurationChanged
			// close whichever instance the field holds.
			loadingDialog = ProgressDialog.show(SocialSettings.this, getString(R.string.loading), "", true);
		}
	};
}
