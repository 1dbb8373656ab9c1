// Stand-in for the maker's SDK ActivityType: one activity type of the bundled activity database.
package com.ua.sdk.activitytype;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ActivityType implements Parcelable, Serializable {

    private final String id;
    private final String name;
    private final boolean locationAware;
    private final String parentId;

    public ActivityType(String id, String name, boolean locationAware) {
        this(id, name, locationAware, null);
    }

    public ActivityType(String id, String name, boolean locationAware, String parentId) {
        this.id = id;
        this.name = name;
        this.locationAware = locationAware;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public ActivityTypeRef getRef() {
        return ActivityTypeRef.getBuilder().setActivityTypeId(id).build();
    }

    public ActivityTypeRef getParentRef() {
        return parentId == null || parentId.equals(id) ? null : ActivityTypeRef.getBuilder().setActivityTypeId(parentId).build();
    }

    public String getName() {
        return name;
    }

    public boolean isLocationAware() {
        return locationAware;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<ActivityType> CREATOR = new Creator<ActivityType>() {
        public ActivityType createFromParcel(Parcel in) {
            return (ActivityType) in.readSerializable();
        }

        public ActivityType[] newArray(int size) {
            return new ActivityType[size];
        }
    };
}
