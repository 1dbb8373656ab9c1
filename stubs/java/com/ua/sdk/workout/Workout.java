// Stand-in for the maker's SDK Workout: a recorded workout with its time series.
package com.ua.sdk.workout;

public class Workout {

    private final TimeSeriesData timeSeriesData;

    public Workout(TimeSeriesData timeSeriesData) {
        this.timeSeriesData = timeSeriesData;
    }

    public TimeSeriesData getTimeSeriesData() {
        return timeSeriesData;
    }
}
