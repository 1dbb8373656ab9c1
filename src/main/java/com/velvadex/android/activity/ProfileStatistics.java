/*
 * Shows the user's profile details fetched from the profile API and offers an edit action.
 * setupViews sets the banner and the instruction text, then starts a GetProfileInfo request on
 * NetworkThread, with this activity as the completion and cancel listener. onComplete stores the
 * ProfileInfo and populatePageData fills the labels and the avatar. A cancelled request finishes
 * the activity. When the edit screen returns RESULT_OK, onActivityResult sends the same request
 * again to refresh the page, and onDestroy cancels whatever request is still pending.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.api.ApiRequest;
import com.velvadex.android.api.MMFAPIProfile;
import com.velvadex.android.api.MMFAPIUser;
import com.velvadex.android.api.data.ProfileInfo;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.thread.NetworkThread;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

public class ProfileStatistics extends MMFActivityWithAds implements
ApiRequest.OnCompleteListener, ApiRequest.OnCancelledListener {

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, ProfileStatistics.class), requestCode);
	}

	/**
	 * Request code for the edit screen; onActivityResult matches it to decide when to fetch again.
	 */
	private static final int REQUEST_STATS = 1;

	// menu id of the edit item
	private static final int MENU_ID_EDIT = -100663289;

	private ProfileInfo profileInfo;
	/**
	 * Holds the latest chain. A refresh overwrites it, so onDestroy cancels only the most recent
	 * request.
	 */
	private ApiRequest.MMFAPIRequestChain request = null;

	public ProfileStatistics() {
		super(R.layout.profilestatistics, R.string.profile);
	}

	@Override 
	public void onDestroy() {
		if (request != null) {
			// cancel the request if it is running so we don't receive the
			// results to complete
			request.cancelRequest();
			request = null;
		}
		super.onDestroy();
	}

	@Override 
	public void setupViews(Bundle savedInstanceState) {
		setBannerAd(Branding.getAdSiteId(AD_KEY.PROFILE));
		TextView tvEditURLText = (TextView) findViewById(R.id.tvEditURLText);
		// The instruction string is a format resource that gets the branded site name.
		tvEditURLText.setText(getString(R.string.statisticsInstructions, Branding.txtSiteName));

		// The activity is passed as the context and also for both listener interfaces it
		// implements.
		request = NetworkThread.getInstance().execute(this, new MMFAPIProfile.GetProfileInfo(), this, this);
	}

	@Override
	public void onComplete(ApiRequest.MMFAPIRequestChain chain, ApiRequest.MMFAPIResponse complete) {

		// Data of any other type leaves profileInfo as it was, but the page is still filled from
		// that value.
		if (complete.getData() instanceof ProfileInfo) {
			profileInfo = (ProfileInfo) complete.getData();
		}

		populatePageData();
	}

	@Override
	public void onCancelled(ApiRequest.MMFAPIRequestChain chain) {
		finish();
	}

	/**
	 * Creates the options menu with an edit item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit item goes in the action bar when there is room; otherwise it goes into the
		// overflow menu.
		menu.add(Menu.NONE, MENU_ID_EDIT, 
				Menu.NONE, R.string.edit)
				.setIcon(R.drawable.ic_action_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * Handle option menu item selection
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Starts as true, and only ids other than the edit item are passed on to the base class.
		boolean handled = true;

		// Handle item selection
		switch (item.getItemId()) {
		case MENU_ID_EDIT:
			ProfileStatisticsEdit.show(REQUEST_STATS, this);
			break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
		}

		return handled;
	}

	private void populatePageData() {
		// Any exception while filling the views is logged. An alert with its message appears only
		// if the screen is visible.
		try {
			
			// set username at top of screen
			TextView tvUsername = (TextView) findViewById(R.id.tvUsernameText);
			tvUsername.setText(profileInfo.getUserName());
			
			// set username and email
			TextView tvUser = (TextView) findViewById(R.id.tvUser);
			tvUser.setText(profileInfo.getUserName());
			TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
			tvEmail.setText(profileInfo.getEmail());
			
			TextView tvBirthdate = (TextView) findViewById(R.id.tvDobText);
			String birthdate = profileInfo.getBirthdateString();
			// An empty birthdate leaves the layout's default text in place.
			if (!Utils.isEmpty(birthdate)) {
				tvBirthdate.setText(birthdate);
			}

			TextView tvHeight = (TextView) findViewById(R.id.tvHeightText);
			// Height, weight and gender come as raw values and are formatted by Utils helpers
			// before display.
			tvHeight.setText(Utils.getHeightStringValue(profileInfo.getHeightString()));

			TextView tvWeight = (TextView) findViewById(R.id.tvWeightText);
			tvWeight.setText(Utils.getWeightStringValue(profileInfo.getWeight()));

			TextView tvSex = (TextView) findViewById(R.id.tvGenderText);
			tvSex.setText(Utils.getGenderString(profileInfo.getSexString()));

			// set user image
			setProfileImage(profileInfo.getUserId());

		} catch (Exception e) {
			MmfLogger.error("Failed to populate profile data", e);
			if (isVisible()) {
				Utils.getAlertWindow(getString(R.string.error), e.getMessage(), this).show();
			}
		}
	}


	private void setProfileImage(long userId){

		// Same avatar logic as in Profile: a non-positive id or a URL-building error leaves the
		// image unchanged.
		if(userId > 0){
			try
			{
				String url = MMFAPIUser.GetAvatar.getAvatarImageUrl(userId, MMFAPIUser.GetAvatar.AvatarSize.THUMBNAIL);
				ImageView ivUserImage = (ImageView) findViewById(R.id.ivProfileImage);
				ImageCache.getInstance(this).loadImage(ivUserImage, url);
			}
			catch (InvalidParameterException e)
			{
				MmfLogger.error("", e);
			} catch (UnsupportedEncodingException e) {
				MmfLogger.error("", e);
			}
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check standard result codes.
		if(checkActivityResult(resultCode, data)){
			return;
		}

		switch (requestCode) {
		case REQUEST_STATS:
			// Only a successful edit triggers a new fetch; backing out of the edit screen leaves
			// the page as it is.
			if (resultCode == Activity.RESULT_OK) {
				request = NetworkThread.getInstance().execute(this, new MMFAPIProfile.GetProfileInfo(), this, this);
			}
			break;
		}
	}
}
