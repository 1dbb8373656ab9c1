// Stand-in for the maker's SDK type User: a user of the service, here known by id.
package com.ua.sdk.user;

import com.ua.sdk.MeasurementSystem;
import com.velvadex.android.storage.UserInfo;

public class User {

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
}
