// Stand-in for the maker's SDK type ActivityStory: a story of the activity feed, by its actor,
// about its object.
package com.ua.sdk.activitystory;

public class ActivityStory {

    private final ActivityStoryActor actor;
    private final ActivityStoryObject object;

    public ActivityStory(ActivityStoryActor actor, ActivityStoryObject object) {
        this.actor = actor;
        this.object = object;
    }

    public ActivityStoryActor getActor() {
        return actor;
    }

    public ActivityStoryObject getObject() {
        return object;
    }
}
