/*
 * Lets the user set, per social provider, whether workouts post progress at intervals, whether the
 * interval counts distance or time, and how long the span is. The provider string that show puts
 * in the intent is read back in setupViews and mapped to a provider. Each listener then uses that
 * provider as the key for its UserInfo write, so every change is saved at once with no separate
 * save step. The unit radio list and the span seek bar share state: picking a unit stores it, and
 * the seek bar is then relabelled from the stored value.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfItemRadioList;
import com.velvadex.android.activity.components.MmfItemSeekBar;
import com.velvadex.android.activity.components.MmfItemToggleButton;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.storage.UserInfo;

import java.util.LinkedList;
import java.util.List;

public class SocialInterval extends MMFActivityWithAds {
	
	// Internal keys
	public static String PROVIDER_KEY = "provider";
	
	// Unit option labels
	public final String[] UNITS_OPTIONS = { MMFApplication.res.getString(R.string.distance),  MMFApplication.res.getString(R.string.time)};
	// Unit option ids
	public static final int DISTANCE_ID = 0;
	public static final int TIME_ID = 1;
	
	// Class
	private SocialProviderFactory.Provider provider = SocialProviderFactory.Provider.NONE;
	private String providerId = null;
	private ListView listView = null;
	private MmfListAdapter adapter = null;
	
	// Items
	private MmfItemToggleButton tbPostInProgress = null;
	private MmfItemRadioList rlPostType = null;
	private MmfItemSeekBar sbSpan = null;
		
	public SocialInterval() {
		super(R.layout.socialinterval, R.string.socialposting);
	}
	
	/**
	 * Launches for a result. The provider travels as its string form under PROVIDER_KEY and is
	 * turned back into a provider in setupViews.
	 */
	public static void show(final SocialProviderFactory.Provider provider, final int requestCode, final Activity caller) {
		final Intent intent = new Intent(caller, SocialInterval.class);
		intent.putExtra(PROVIDER_KEY, SocialConnect.getInstance().getProviderString(provider));
		caller.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void setupViews(final Bundle savedInstanceState) {
		// Setup class
		Intent buildIntent = getIntent();
		providerId = buildIntent.getStringExtra(PROVIDER_KEY);
		provider = SocialConnect.getInstance().getProvider(providerId);
		
		final RelativeLayout lSocialIntervalBody = (RelativeLayout) findViewById(R.id.lvIntervalBody);
		lSocialIntervalBody.setBackgroundResource(Branding.bkrdRes);
		
		setBannerAd(Branding.getAdSiteId(MMFActivityWithAds.AD_KEY.SETTINGS));
		
		listView = (ListView) findViewById(R.id.lvIntervalList);
		if (listView != null) {
			// Post interval progress
			tbPostInProgress = new MmfItemToggleButton(SocialInterval.this, getString(R.string.socialSetingsPostInProgress), UserInfo.getSocialPostOnInterval(provider, true), listenerPostInProgress);
			
			// Radio list
			rlPostType = new MmfItemRadioList(SocialInterval.this, getString(R.string.type), UNITS_OPTIONS, getSelectedUnitsId(), listenerUnits);
			
			// The seek bar starts at the stored frequency and is labelled with the unit that
			// matches the stored unit choice.
			sbSpan = new MmfItemSeekBar(this,  getString(R.string.span), 1, 20, 1, UserInfo.getSocailPostOnIntervalFrequency(provider), getSelectedUnitsString(), listenerIntervalFrequency);
			// Interval settings group
			final List<MmfItemGroup> groups = new LinkedList<MmfItemGroup>();
			final MmfItemGroup interval =  new MmfItemGroup(SocialInterval.this);
			interval.addItem(tbPostInProgress);
			interval.addItem(rlPostType);
			interval.addItem(sbSpan);
			groups.add(interval);
			adapter = new MmfListAdapter(SocialInterval.this, listView, 4, groups);
		}
	}
	
	private MmfItemToggleButton.OnToggleListener listenerPostInProgress = new MmfItemToggleButton.OnToggleListener() {
		@Override
		public void onToggle(View v, boolean state) {
			UserInfo.setSocialPostOnInterval(provider, state);
		}
	};
	
	private MmfItemRadioList.OnClickListener listenerUnits = new MmfItemRadioList.OnClickListener(){
		@Override
		public void onClick(int which) {
			// Any index other than DISTANCE_ID is stored as time. The seek bar label is refreshed
			// after the write because getSelectedUnitsString reads the unit back from UserInfo.
			if(which == DISTANCE_ID) {
				UserInfo.setSocialPostOnIntervalUnit(provider, "distance");
			} else {
				UserInfo.setSocialPostOnIntervalUnit(provider, "time");
			}
			sbSpan.setUnits(getSelectedUnitsString());
		}
	};
	
	private MmfItemSeekBar.OnValueSelectedListener listenerIntervalFrequency = new MmfItemSeekBar.OnValueSelectedListener() {
		@Override
		public void onValueSelected(int value) {
			UserInfo.setSocialPostOnIntervalFrequency(provider, value);
		}
	};
	
	/**
	 * Only the exact stored string "distance" selects DISTANCE_ID; a null or any other value falls
	 * to TIME_ID.
	 */
	private int getSelectedUnitsId() {
		return "distance".equals(UserInfo.getSocialPostOnIntervalUnit(provider)) ? DISTANCE_ID : TIME_ID;
	}
	/**
	 * Example: a stored unit of "distance" gives the mile string with English units and the km
	 * string with metric units, while time gives the minute string. The empty default is never
	 * returned, because getSelectedUnitsId yields only the two handled ids.
	 */
	private String getSelectedUnitsString() {
		String st = "";
		switch (getSelectedUnitsId()) {
			case DISTANCE_ID: 
				st = UserInfo.isEnglishUnits() ? getString(R.string.mile) : getString(R.string.km);
				break;
			case TIME_ID: 
				st = getString(R.string.minute); 
				break;
		}
		return st;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// When checkActivityResult returns false, the list is invalidated so its items are rebuilt
		// and show current values.
		if(!checkActivityResult(resultCode, data)) {
			adapter.notifyDataSetInvalidated();
		}
	}
}
