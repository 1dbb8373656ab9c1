// Stand-in for the maker's SDK type ActivityStoryObject: what a feed story is about.
package com.ua.sdk.activitystory;

public class ActivityStoryObject {

    public enum Type {
        WORKOUT, STATUS, COMMENT
    }

    private final Type type;

    public ActivityStoryObject(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
