/*
 * Plain constants with no fields; a constant's name() must equal the stored text for the two to
 * match.
 */
package com.velvadex.android.storage.model;

/**
 * The kind of movement an activity type records, stored by name in the "groupname" column of the
 * bundled activity type data. Types of none of the movement groups (weight lifting, for one) are OTHER.
 */
public enum WorkoutActivityTypeGroup {
	WALK, BIKE, RUN, INDOOR_RUN, OTHER
}
