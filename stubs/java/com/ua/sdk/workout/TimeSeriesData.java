// Stand-in for the maker's SDK TimeSeriesData: a workout's time series.
package com.ua.sdk.workout;

public class TimeSeriesData {

    private final TimeSeries<WorkoutDistanceEntry> distanceTimeSeries;

    public TimeSeriesData(TimeSeries<WorkoutDistanceEntry> distanceTimeSeries) {
        this.distanceTimeSeries = distanceTimeSeries;
    }

    public TimeSeries<WorkoutDistanceEntry> getDistanceTimeSeries() {
        return distanceTimeSeries;
    }
}
