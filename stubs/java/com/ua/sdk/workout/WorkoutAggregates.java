// Stand-in for the maker's SDK WorkoutAggregates: a workout's totals (meters, seconds, m/s, joules).
package com.ua.sdk.workout;

import java.io.Serializable;

/**
 * Holds totals as nullable Doubles; withMetabolicEnergyTotal gives a new copy that differs only in
 * energy, which is how WorkoutBuilder changes that one total.
 */
public class WorkoutAggregates implements Serializable {

    private final Double distanceTotal;
    private final Double activeTimeTotal;
    private final Double speedAvg;
    private final Double speedMax;
    private final Double heartRateAvg;
    private Double metabolicEnergyTotal;

    public WorkoutAggregates(Double distanceTotal, Double activeTimeTotal, Double speedAvg, Double speedMax, Double heartRateAvg, Double metabolicEnergyTotal) {
        this.distanceTotal = distanceTotal;
        this.activeTimeTotal = activeTimeTotal;
        this.speedAvg = speedAvg;
        this.speedMax = speedMax;
        this.heartRateAvg = heartRateAvg;
        this.metabolicEnergyTotal = metabolicEnergyTotal;
    }

    WorkoutAggregates withMetabolicEnergyTotal(Double joules) {
        return new WorkoutAggregates(distanceTotal, activeTimeTotal, speedAvg, speedMax, heartRateAvg, joules);
    }

    public Double getDistanceTotal() {
        return distanceTotal;
    }

    public Double getActiveTimeTotal() {
        return activeTimeTotal;
    }

    public Double getSpeedAvg() {
        return speedAvg;
    }

    public Double getSpeedMax() {
        return speedMax;
    }

    public Double getHeartRateAvg() {
        return heartRateAvg;
    }

    public Double getMetabolicEnergyTotal() {
        return metabolicEnergyTotal;
    }

    /** Not recorded by the program: no cadence, power or step sensors report totals. */
    public Double getCadenceAvg() {
        return null;
    }

    public Double getPowerAvg() {
        return null;
    }

    public Double getPowerMax() {
        return null;
    }

    public Integer getStepsTotal() {
        return null;
    }
}
