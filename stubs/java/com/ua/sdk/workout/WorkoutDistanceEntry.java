// Stand-in for the maker's SDK WorkoutDistanceEntry: the distance, in meters, at a time offset.
package com.ua.sdk.workout;

public class WorkoutDistanceEntry {

    private final double offset;
    private final double distance;

    public WorkoutDistanceEntry(double offset, double distance) {
        this.offset = offset;
        this.distance = distance;
    }

    public double getOffset() {
        return offset;
    }

    public Double getDistance() {
        return distance;
    }
}
