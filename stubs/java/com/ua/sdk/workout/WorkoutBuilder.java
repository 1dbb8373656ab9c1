// Stand-in for the maker's SDK WorkoutBuilder: a changed copy of a workout.
package com.ua.sdk.workout;

import com.ua.sdk.activitytype.ActivityTypeRef;
import com.ua.sdk.privacy.Privacy;

/**
 * Copies a workout's editable fields; build makes a new Workout that keeps the original's owner,
 * reference key, times and other totals, leaving the original unchanged.
 */
public class WorkoutBuilder {

    private final Workout workout;
    private ActivityTypeRef activityTypeRef;
    private String name;
    private String notes;
    private Privacy.Level privacy;
    private double joules;

    WorkoutBuilder(Workout workout) {
        this.workout = workout;
        activityTypeRef = workout.activityTypeRef;
        name = workout.name;
        notes = workout.notes;
        privacy = workout.privacy.getLevel();
        joules = workout.aggregates.getMetabolicEnergyTotal();
    }

    public WorkoutBuilder setActivityType(ActivityTypeRef activityTypeRef) {
        this.activityTypeRef = activityTypeRef;
        return this;
    }

    public WorkoutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public WorkoutBuilder setNotes(String notes) {
        this.notes = notes;
        return this;
    }

    public WorkoutBuilder setPrivacy(Privacy.Level privacy) {
        this.privacy = privacy;
        return this;
    }

    public WorkoutBuilder setMetabolicEnergyTotal(double joules) {
        this.joules = joules;
        return this;
    }

    public Workout build() {
        return new Workout(activityTypeRef, new Privacy(privacy),
                workout.aggregates.withMetabolicEnergyTotal(joules), workout.userId, workout.referenceKey, name, notes,
                workout.startTime, workout.endTime);
    }
}
