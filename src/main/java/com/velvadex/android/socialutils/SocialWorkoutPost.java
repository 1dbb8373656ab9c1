/*
 * Decides whether to post workout status links to Facebook and Twitter at three points: when a
 * workout starts, at intervals during it, and when it is saved. User settings come from UserInfo
 * and registration comes from SocialConnect. The start post runs on the caller's thread, while
 * interval and save posts run in AsyncTasks. Every postLink call passes null for the listener and
 * the activity, so no result comes back here.
 */
package com.velvadex.android.socialutils;

import android.os.AsyncTask;

import com.velvadex.android.api.data.WorkoutPrivacy;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.common.Utils.WorkoutStatus;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.socialutils.SocialProviderFactory.Provider;
import com.velvadex.android.storage.UserInfo;

public class SocialWorkoutPost {

	/**
	 * Posts at most one "started" link per provider, using the live tracking link and image when
	 * tracking is on, or else the brand link with no image.
	 */
	public void checkSocialPostOnStart(){
		for (Provider provider : new Provider[] { Provider.FACEBOOK, Provider.TWITTER }) {
			if (UserInfo.getSocialPostOnStart(provider) && SocialConnect.getInstance().isRegistered(provider)) {

				boolean isLiveTracking = UserInfo.getLiveTracking();

				// There is no activity name, distance or time yet, so the message gets "", 0.0f
				// and 0.
				String status = Utils.getWorkoutStatusMessage(WorkoutStatus.STARTED, provider, "", 0.0f, 0);
				SocialConnect.getInstance().postLink("",
						status,
						Utils.getAppDescription(), 
						isLiveTracking ? Utils.getLiveTrackingLink() : AppConfig.getBrandLink(), 
						isLiveTracking ? Utils.getLiveTrackingImg() : null,
						provider, null, null);

				// Cleared once postLink is called, so the next call does not post again; postLink
				// returns nothing to check.
				UserInfo.setSocialPostOnStart(provider, false);
			}
		}
	}

	public void checkSocialPostUpdate(float distanceMeters, int timeTakenMs){
		if (shouldDoSocialPost()) {
			new PostWorkoutUpdate(distanceMeters, timeTakenMs).execute();
		}
	}

	public void checkSocialPostSave(WorkoutInfo workoutInfo){
		if (shouldDoSocialPost()) {
			MmfLogger.debug("UserInfo.getIsLoggedIn() " + UserInfo.getIsLoggedIn() + " SocialConnect.getInstance().isRegistered(Provider.FACEBOOK) "
					+ 	SocialConnect.getInstance().isRegistered(Provider.FACEBOOK) +
					" UserInfo.getSocialPostOnFinish(Provider.FACEBOOK) " + UserInfo.getSocialPostOnFinish(Provider.FACEBOOK) + " savedWorkoutId " + workoutInfo.getWorkoutId());

			new PostWorkoutSaved(workoutInfo).execute();
		}
	}

	
	/**
	 * True if either provider qualifies; each task checks the providers again one by one.
	 */
	public static boolean shouldDoSocialPost() {
		return shouldDoFacebook() || shouldDoTwitter();
	}

	protected static boolean shouldDoFacebook() {
		// Facebook also needs publish authorization, which the Twitter check does not test.
		return UserInfo.getIsLoggedIn() && SocialConnect.getInstance().isRegistered(Provider.FACEBOOK)&&
				SocialConnect.getInstance().isAuthedForPublish(Provider.FACEBOOK) && UserInfo.getSocialPostOnFinish(Provider.FACEBOOK);
	}
	
	protected static boolean shouldDoTwitter() {
		return UserInfo.getIsLoggedIn() && SocialConnect.getInstance().isRegistered(Provider.TWITTER)&&
				UserInfo.getSocialPostOnFinish(Provider.TWITTER);
	}
	
	private class PostWorkoutUpdate extends AsyncTask<Void, Void, Void> {
		private float distanceMeters;
		private int timeTakenMs;
		public PostWorkoutUpdate(float distanceMeters, int timeTakenMs) {
			this.distanceMeters = distanceMeters;
			this.timeTakenMs = timeTakenMs;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs one after the other on the task's background thread, Facebook first.
			doPost(Provider.FACEBOOK);
			doPost(Provider.TWITTER);
			return null;
		}

		private void doPost(Provider provider) {
			// Posts only when all four checks pass; && stops at the first one that fails.
			boolean isUpdate = SocialConnect.getInstance().isRegistered(provider) &&
					UserInfo.getSocialPostOnInterval(provider) &&
					UserInfo.getSocialPostedInterval(provider, distanceMeters, timeTakenMs) &&
					UserInfo.getIsLoggedIn();

			if (isUpdate) {
				if (SocialConnect.getInstance() != null) 
				{
					boolean isLiveTracking = UserInfo.getLiveTracking();
					// Integer division turns milliseconds into whole seconds, e.g. 90500 ms
					// becomes 90.
					String status = Utils.getWorkoutStatusMessage(WorkoutStatus.IN_PROGRESS, provider, "", distanceMeters, timeTakenMs/1000);
					SocialConnect.getInstance().postLink("",
							status,
							Utils.getAppDescription(), 
							isLiveTracking ? Utils.getLiveTrackingLink() : null, 
							isLiveTracking ? Utils.getLiveTrackingImg() : null,
							provider, null, null);

					// Records this post's distance and time through UserInfo once the post has
					// been sent.
					UserInfo.updateSocialPostedInterval(provider, distanceMeters, timeTakenMs);
				} else {
					MmfLogger.error("Something happened to kill social connection");
				}
			}

		}		
	}
	
	private class PostWorkoutSaved extends AsyncTask<Void, Void, Void> {
		private WorkoutInfo workoutInfo;
		
		public PostWorkoutSaved(WorkoutInfo workoutInfo) {
			this.workoutInfo = workoutInfo;
		}

		/**
		 * Any exception from the workout getters, such as a null distance or time, is logged and
		 * gives an empty status, and the link is still posted.
		 */
		private String completedStatusMsg(Provider provider, WorkoutInfo workoutInfo) {
			String status = "";
			try {
				status = Utils.getWorkoutStatusMessage(WorkoutStatus.COMPLETED, 
						provider,
						workoutInfo.getActivityTypeName(), 
						workoutInfo.getDistanceMeters().floatValue(), 
						workoutInfo.getTimeTaken().intValue());
			}
			catch (Exception e) {
				MmfLogger.error("Failed to retrieve end workout", e);
			}
			return status;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both checks are evaluated once, on the background thread, when the task starts.
			boolean isUpdateFBStatus = shouldDoFacebook();
			boolean isUpdateTWStatus = shouldDoTwitter();

			//Private workouts are never posted
			if ((isUpdateFBStatus || isUpdateTWStatus) && workoutInfo.getPrivacy() != WorkoutPrivacy.PRIVATE){ 
				if(isUpdateTWStatus){
					// Twitter goes first; the title is the product name, the message is empty, the
					// status is the description, and the web link uses the workout id, or "" when
					// it is null.
					SocialConnect.getInstance().postLink(Branding.txtProductName, "",
							completedStatusMsg(Provider.TWITTER, workoutInfo), 
							Utils.getWebLink((workoutInfo.getWorkoutId()!=null ? workoutInfo.getWorkoutId().toString() : "")), 
							Utils.getImgLink(workoutInfo.getRouteKey()),
							Provider.TWITTER, null, null);
				}

				//don't post to FB unless post to provider is set to true
				if (isUpdateFBStatus) {
					SocialConnect.getInstance().postLink(Branding.txtProductName, "",
							completedStatusMsg(Provider.FACEBOOK, workoutInfo), 
							Utils.getWebLink((workoutInfo.getWorkoutId()!=null ? workoutInfo.getWorkoutId().toString() : "")),
							Utils.getImgLink(workoutInfo.getRouteKey()),
							Provider.FACEBOOK, null, null);
				}

			}
			return null;
		}		
	}
	
	
	
}
