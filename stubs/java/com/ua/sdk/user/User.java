// Stand-in for the maker's SDK type User: a user of the service, here known by id.
package com.ua.sdk.user;

import android.os.Parcel;
import android.os.Parcelable;


public class User implements Parcelable {

    private final String id;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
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
