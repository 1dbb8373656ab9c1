/*
 * Gives the later screens, which work with SDK ActivityType objects, the bundled WorkoutActivity
 * data. Each group test parses the type's string id, looks the type up in the database on the
 * calling thread and compares its group. toActivityType builds the SDK object the other way, from
 * a WorkoutActivity.
 */
package com.velvadex.android.dal.workouts.pending;

import android.content.Context;

import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.storage.model.WorkoutActivityTypeGroup;
import com.ua.sdk.activitytype.ActivityType;

import javax.inject.Inject;

/**
 * The later screens' view of the bundled activity types (WorkoutActivity) as SDK ActivityTypes.
 */
public class ActivityTypeManagerHelper {

	private final Context context;

	@Inject
	public ActivityTypeManagerHelper(@ForApplication Context context) {
		this.context = context;
	}

	public WorkoutActivityTypeGroup getActivityTypeGroup(ActivityType activityType) {
		// The SDK id must be a decimal activity id, as toActivityType writes it; Integer.parseInt
		// throws on anything else.
		return new WorkoutManager(context).getWorkoutActivityBlocking(Integer.parseInt(activityType.getId())).getActivityTypeGroup();
	}

	/**
	 * Each test does its own database lookup; calling several in a row repeats it.
	 */
	public boolean isBike(ActivityType activityType) {
		return getActivityTypeGroup(activityType) == WorkoutActivityTypeGroup.BIKE;
	}

	public boolean isWalk(ActivityType activityType) {
		return getActivityTypeGroup(activityType) == WorkoutActivityTypeGroup.WALK;
	}

	public String getNameLocale(ActivityType activityType) {
		return activityType.getName();
	}

	public boolean isRun(ActivityType activityType) {
		return getActivityTypeGroup(activityType) == WorkoutActivityTypeGroup.RUN;
	}

	/** A top-level type has parent id 0, which names no type. */
	public static ActivityType toActivityType(WorkoutActivity activity) {
		// A null forRoutes becomes false, and a parent id of null or 0 becomes a null parent
		// reference.
		return new ActivityType(String.valueOf(activity.getActivityId()), activity.getName(), Boolean.TRUE.equals(activity.getForRoutes()), activity.getParentActivityTypeId() == null || activity.getParentActivityTypeId() == 0 ? null : String.valueOf(activity.getParentActivityTypeId()));
	}
}
