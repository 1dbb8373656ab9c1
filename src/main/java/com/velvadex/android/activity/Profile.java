/*
 * Shows the signed-in user's profile summary: avatar, name, email, last workout, total distance
 * and total time. setupViews colours the labels, adds a statistics button that opens
 * ProfileStatistics, and asks UserManager for the summary of the user id stored in UserInfo. The
 * callback stores the result in userSummary, and updateProfileInfo then passes each field to a
 * setter that fills one view. If the summary request fails, the screen closes. onDestroy cancels
 * any pending request chain before the base class tears down.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.api.ApiRequest;
import com.velvadex.android.api.MMFAPIUser;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.user.UserSummaryLastWorkout;
import com.velvadex.android.storage.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

public class Profile extends MMFActivityWithAds {

	public static void show(int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, Profile.class), requestCode);
	}

	private static final int REQUEST_GOALS = 1;
	/**
	 * Request code passed when the statistics button opens ProfileStatistics.
	 */
	private static final int REQUEST_STATS = 2;

	/**
	 * Set only by the summary callback, and updateProfileInfo is only called from there, so the
	 * setters never run before data exists.
	 */
	private UserSummary userSummary;

	private MmfItemButton<Void> btnMyStats;

	private ApiRequest.MMFAPIRequestChain request = null;

	public Profile() {
		super(R.layout.profile, R.string.profile);
	}

	@Override
	public void onDestroy() {
		if (request != null) {
			// cancel the request if it is running so we don't receive the
			// results to complete.
			request.cancelRequest();
			// Cleared after cancelling, so a repeated destroy path does nothing.
			request = null;
		}
		super.onDestroy(); 
	}

	@Override 
	public void setupViews(Bundle savedInstanceState) {

		RelativeLayout lProfile = (RelativeLayout) findViewById(R.id.lProfile);
		lProfile.setBackgroundResource(Branding.bkrdRes);

		setBannerAd(Branding.getAdSiteId(MMFActivityWithAds.AD_KEY.PROFILE));

		int defaultTextColor = Branding.getDefaultTextColor();

		TextView tvLastWorkout = (TextView) findViewById(R.id.tLastWorkout);
		tvLastWorkout.setTextColor(defaultTextColor);

		TextView tvTotalTime = (TextView) findViewById(R.id.tTotalTime);
		tvTotalTime.setTextColor(defaultTextColor);

		TextView tvTotalDistance = (TextView) findViewById(R.id.tTotalDistance);
		tvTotalDistance.setTextColor(defaultTextColor);

		MmfItemWidget holder = (MmfItemWidget)findViewById(R.id.myStatsRow);

		btnMyStats = new MmfItemButton<Void>(this, getString(R.string.myStatistics), null, false, new MmfItemButton.OnClickListener<Void>() {
			public boolean onClick(View v, Void data) {
				ProfileStatistics.show(REQUEST_STATS, Profile.this);
				return false;
			}
		});

		// The row widget takes the button, which then supplies the label and the click handling
		// inside that row.
		holder.wrap(btnMyStats);
		
		UserManager userManager = new UserManager();
		// If the stored id is not numeric, this throws before any request is made.
		Long userId = Long.parseLong(UserInfo.getUserId());
		userManager.getUserSummary(userId, new UserManager.UserSummaryCallback() {
			public void onDataReceived(UserSummary data) {
				userSummary = data;
				updateProfileInfo();
			}
			// Any error response closes the screen instead of showing partly filled fields.
			public void onDataError(int response) {
				finish();
			}
		});
	}

	private void updateProfileInfo() {

		MMFApplication app = (MMFApplication) getApplication();

		setProfileImage(userSummary.getUserId());

		setUsername(UserInfo.getUserName());

		setEmail(userSummary.getEmail());

		UserSummaryLastWorkout lastWorkout = userSummary.getLastWorkout();
		// The last workout is optional; when it is absent, its value view keeps whatever text the
		// layout gives it.
		if(lastWorkout != null){
			setLastWorkoutInfo(app, 
					lastWorkout.getDistance(), 
					lastWorkout.getDescription(), 
					lastWorkout.getDuration());
		}

		setTotalDistance(app, userSummary.getWorkoutsTotalDistance());

		setTotalTime(userSummary.getWorkoutsTotalTime());
	}

	private void setProfileImage(long userId){

		// A non-positive id skips the avatar load, so the layout's image stays.
		if(userId > 0){
			try
			{
				// Both exceptions from building the avatar URL are only logged, and the view is
				// left unchanged.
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


	private void setLastWorkoutInfo(MMFApplication app, Double lastWorkoutMiles, String lastWorkoutDescription, Integer lastWorkoutDuration) {

		//convert the distance into the correct units
		String lastWorkoutDistance = "";

		// For example, with English units 3.5 miles becomes "3.50" followed by the mile string;
		// otherwise the value goes through Utils.milesToKilometers first. A null distance leaves
		// this part empty.
		if (lastWorkoutMiles != null) {
			try {
				if (UserInfo.isEnglishUnits()) {
					lastWorkoutDistance = String.format("%4.2f %s", lastWorkoutMiles.floatValue(), getString(R.string.mile));
				} else {
					lastWorkoutDistance = String.format("%4.2f %s", Utils.milesToKilometers(lastWorkoutMiles.floatValue()), getString(R.string.km));
				}
			} catch (Exception e) {
				MmfLogger.error("Failed to convert workout distance", e);
			}
		}

		String duration = "";
		if (lastWorkoutDuration != null) {
			duration = Utils.secs2hhmmss(lastWorkoutDuration);
		}

		TextView tLastWorkoutValue = (TextView) findViewById(R.id.tLastWorkoutValue);
		// Puts description, duration and distance on three lines; any missing value gives an empty
		// line.
		tLastWorkoutValue.setText(lastWorkoutDescription + "\n" + duration + "\n"
				+ lastWorkoutDistance);
		tLastWorkoutValue.setTextColor(Branding.getDefaultTextColor());
	}

	private void setUsername(String username){
		// An empty name leaves the view as it is instead of clearing it.
		if (!Utils.isEmpty(username)) {
			TextView tUsername = (TextView) findViewById(R.id.tvUser);
			tUsername.setText(username);
			tUsername.setTextColor(Branding.getDefaultTextColor());
		}
	}
	
	private void setEmail(String email){
		if (!Utils.isEmpty(email)) {
			TextView tEmail = (TextView) findViewById(R.id.tvEmail);
			tEmail.setText(email);
			tEmail.setTextColor(Branding.getDefaultTextColor());
		}
	}

	
	private void setTotalDistance(MMFApplication app, Double totalDistanceParam){
		
		// A null total leaves the view untouched, while a formatting failure writes an empty
		// string into it.
		if (totalDistanceParam != null) {
			String totalDistance = "";
			try {
				if (UserInfo.isEnglishUnits()) {
					totalDistance = String.format("%4.2f %s", totalDistanceParam, getString(R.string.mile));
				} else {
					totalDistance = String.format("%4.2f %s", Utils.milesToKilometers(totalDistanceParam.floatValue()), getString(R.string.km));
				}
			} catch (Exception e) {
				MmfLogger.error("Failed to convert total distance", e);
			}

			TextView tTotalDistanceValue = (TextView) findViewById(R.id.tTotalDistanceValue);
			tTotalDistanceValue.setText(totalDistance);
			tTotalDistanceValue.setTextColor(Branding.getDefaultTextColor());

		}
	}

	private void setTotalTime(String totalTime){
		
		// The total time arrives as a string; it is parsed as a long and given to Utils.msecs2hms.
		// If parsing fails, the error is logged before setText runs, so the view keeps its earlier
		// text.
		if (!Utils.isEmpty(totalTime)){
			TextView tTotalTimeValue = (TextView) findViewById(R.id.tTotalTimeValue);
			try {
				tTotalTimeValue.setText(Utils.msecs2hms(Long.parseLong(totalTime)));
				tTotalTimeValue.setTextColor(Branding.getDefaultTextColor());
			} catch (Exception e) {
				MmfLogger.error("Failed to convert time", e);
			}
		}
	}
}
