// Stand-in for the maker's SDK ActivityTypeManager: activity types from the bundled activity database.
package com.ua.sdk.activitytype;

import android.content.Context;

import com.ua.sdk.UaException;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;

import javax.inject.Inject;

public class ActivityTypeManager {

    private final Context context;

    @Inject
    public ActivityTypeManager(@ForApplication Context context) {
        this.context = context;
    }

    public ActivityType fetchActivityType(ActivityTypeRef ref) throws UaException {
        WorkoutActivity activity = new WorkoutManager(context).getWorkoutActivityBlocking(Integer.parseInt(ref.getId()));
        if (activity == null) {
            throw new UaException("No activity type " + ref.getId());
        }
        return ActivityTypeManagerHelper.toActivityType(activity);
    }
}
