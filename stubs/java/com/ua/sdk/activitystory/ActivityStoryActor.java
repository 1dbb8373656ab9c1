// Stand-in for the maker's SDK type ActivityStoryActor: who a feed story is by, by id.
package com.ua.sdk.activitystory;

public class ActivityStoryActor {

    private final String id;

    public ActivityStoryActor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
