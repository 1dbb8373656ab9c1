// Stand-in for the maker's SDK Workout: a recorded workout with its totals.
package com.ua.sdk.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.ua.sdk.activitytype.ActivityTypeRef;
import com.ua.sdk.privacy.Privacy;
import com.ua.sdk.user.UserRef;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Keeps its fields package-visible so WorkoutBuilder can copy them, parcels itself by Java
 * serialization, and getUserRef builds a fresh UserRef from userId on each call.
 */
public class Workout implements Parcelable, Serializable {

    final ActivityTypeRef activityTypeRef;
    final Privacy privacy;
    final WorkoutAggregates aggregates;
    final String userId;
    final String referenceKey;
    final String name;
    final String notes;
    final Date startTime;
    final Date endTime;

    public Workout(ActivityTypeRef activityTypeRef, Privacy privacy, WorkoutAggregates aggregates,
            String userId, String referenceKey, String name, String notes, Date startTime, Date endTime) {
        this.activityTypeRef = activityTypeRef;
        this.privacy = privacy;
        this.aggregates = aggregates;
        this.userId = userId;
        this.referenceKey = referenceKey;
        this.name = name;
        this.notes = notes;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public ActivityTypeRef getActivityTypeRef() {
        return activityTypeRef;
    }

    public Privacy getPrivacy() {
        return privacy;
    }

    public WorkoutAggregates getAggregates() {
        return aggregates;
    }

    public UserRef getUserRef() {
        return UserRef.getBuilder().setId(userId).build();
    }

    public String getReferenceKey() {
        return referenceKey;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    /** The program records no attributions. */
    public List<WorkoutAttributionRef> getWorkoutAttributionRefList() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Workout> CREATOR = new Creator<Workout>() {
        public Workout createFromParcel(Parcel in) {
            return (Workout) in.readSerializable();
        }

        public Workout[] newArray(int size) {
            return new Workout[size];
        }
    };
}
