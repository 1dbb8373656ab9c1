// Stand-in for the maker's SDK type User: a user of the service, here known by id.
package com.ua.sdk.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.ua.sdk.MeasurementSystem;
import com.velvadex.android.storage.UserInfo;

public class User implements Parcelable {

    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The units the user chose in Settings. */
    public MeasurementSystem getDisplayMeasurementSystem() {
        return UserInfo.isEnglishUnits() ? MeasurementSystem.IMPERIAL : MeasurementSystem.METRIC;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in.readString());
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
