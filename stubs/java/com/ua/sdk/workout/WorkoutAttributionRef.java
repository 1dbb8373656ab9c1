// Stand-in for the maker's SDK WorkoutAttributionRef: what recorded a workout, by id.
package com.ua.sdk.workout;

public interface WorkoutAttributionRef {

    String getId();
}
