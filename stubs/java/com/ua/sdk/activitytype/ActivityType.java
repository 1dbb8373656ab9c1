// Stand-in for the maker's SDK ActivityType: one activity type of the bundled activity database.
package com.ua.sdk.activitytype;

public class ActivityType {

    private final String id;
    private final String name;
    private final boolean locationAware;

    public ActivityType(String id, String name, boolean locationAware) {
        this.id = id;
        this.name = name;
        this.locationAware = locationAware;
    }

    public String getId() {
        return id;
    }

    public boolean isLocationAware() {
        return locationAware;
    }
}
