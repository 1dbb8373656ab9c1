/*
 * Posts a completed workout as a link to a single social provider, reusing the login walk of
 * PostSocialUpdate but replacing its provider set and its posting step. The constructor keeps only
 * the first name in social_id that resolves to a provider. postUpdates composes the status
 * message, the description and the web and image links from the workout entries in the data map,
 * then posts through responseListener.
 */
package com.velvadex.android.commands.social;

import com.velvadex.android.R;
import com.velvadex.android.common.Branding;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;

import java.util.Map;

public class PostWorkoutToSocial extends PostSocialUpdate {

	public static final String KEY = "postWorkoutToSocial";
	
	public static final String WORKOUT_ID = "workout_id";
	public static final String ROUTE_KEY = "route_key";
	public static final String WORKOUT_TYPE_NAME = "workout_type_name";
	public static final String TIME_TAKEN_SECONDS = "time_taken";
	public static final String ACTIVITY_TYPE_ID = "activity_type_id";
	public static final String DISTANCE_MILES = "distance";
	
	public PostWorkoutToSocial(Map<String, Object> data) {
		super(data);
        // The superclass constructor has already added every resolvable name, so clearing and then
        // breaking after the first match leaves at most one provider; social_id "a,b" with both
        // known keeps only "a".
        providerData.clear();
		String[] providerNames = ((String) data.get(SOCIAL_ID)).split(",");
		for(String name : providerNames) {
			SocialProviderFactory.Provider p = SocialConnect.getInstance().getProvider(name);
			if (p != SocialProviderFactory.Provider.NONE) {
				providerData.put(name, new ProviderData(p, name));
				break;
			}
		}
	}
	
	protected void postUpdates() {
		SocialProviderFactory.Provider p = SocialProviderFactory.Provider.NONE;
		// Takes the first provider still at SUCCESS_CODE; if the user declined the login or the
		// login failed, p stays NONE and the else branch below runs.
		for (ProviderData pd : providerData.values()) { 
            if (pd.status == SUCCESS_CODE) {
            	p = pd.p;
            	break;
            }
		}
		if (p != SocialProviderFactory.Provider.NONE) {
			
			String routeKey = (String)data.get(ROUTE_KEY);	
			String workoutId = (String)data.get(WORKOUT_ID);
			String workoutTypeName = (String)data.get(WORKOUT_TYPE_NAME);
			int secondsTaken = Utils.strToInt((String)data.get(TIME_TAKEN_SECONDS));
			float distanceMiles = Utils.strToFloat((String)data.get(DISTANCE_MILES));
			//meters used internally
			float distanceMeters = Utils.milesToMeters(distanceMiles);
			int activityId = Utils.strToInt((String)data.get(ACTIVITY_TYPE_ID));
			WorkoutManager wm = new WorkoutManager(activity);
			WorkoutActivity wa = wm.getWorkoutActivityBlocking(activityId);
			// When no WorkoutActivity is found, the present and past verbs come from string
			// resources and the hash tags are empty.
			String present = wa != null ? wa.verbPresent : activity.getString(R.string.doingWorkout);
			String past = wa != null ? wa.verbPast : activity.getString(R.string.didWorkout);
			String hashTags = wa != null ? wa.hashTags : "";
			String msg = Utils.getWorkoutStatusMessage(Utils.WorkoutStatus.COMPLETED, p, workoutTypeName, distanceMeters, secondsTaken, present, past, hashTags);
			String title = Branding.txtProductName;
			// The TWITTER provider gets an empty description; every other provider gets the app
			// description.
			String desc = (p == SocialProviderFactory.Provider.TWITTER) ? "" : Utils.getAppDescription();
			
			// An empty workout id or route key passes null for the matching link.
			String urlLink = (Utils.isEmpty(workoutId)) ? null : Utils.getWebLink(workoutId);
			String imgLink = (Utils.isEmpty(routeKey)) ? null : Utils.getImgLink(routeKey);

            if (editable) {
                String dialogTitle = Utils.capitalize(SocialConnect.getInstance().getProviderString(p));
                SocialConnect.getInstance().postEditableLink(activity, dialogTitle, title, msg, desc, urlLink, imgLink, p, responseListener);
            } else {
                SocialConnect.getInstance().postLink(title, msg, desc, urlLink, imgLink, p, responseListener, activity);
            }
		} else {
            if (clientListener != null) {
                processUpdateResponse(new SocialResponse("If you see this String, follow to UNFINISHED", 0, "User Canceled Posting"));
            }
		}
	}
}
