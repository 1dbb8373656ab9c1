// Stand-in for the maker's SDK RatingCampaignManager: runs get the program's run rating, other types none.
package com.ua.sdk.internal.workoutrating;

import android.content.Context;

import com.ua.sdk.UaException;
import com.ua.sdk.activitytype.ActivityTypeManager;
import com.ua.sdk.activitytype.ActivityTypeRef;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;

import javax.inject.Inject;

/**
 * A type that helper.isRun accepts gets a new run_rating campaign autofilling #ratemyrun; any
 * other gets null.
 */
public class RatingCampaignManager {

    static final String RUN_CAMPAIGN = "run_rating";

    private final ActivityTypeManager activityTypeManager;
    private final ActivityTypeManagerHelper helper;

    @Inject
    public RatingCampaignManager(@ForApplication Context context) {
        activityTypeManager = new ActivityTypeManager(context);
        helper = new ActivityTypeManagerHelper(context);
    }

    public RatingCampaign findRatingCampaign(ActivityTypeRef ref) throws UaException {
        return helper.isRun(activityTypeManager.fetchActivityType(ref)) ? new RatingCampaign(RUN_CAMPAIGN, "#ratemyrun") : null;
    }
}
