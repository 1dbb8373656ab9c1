/*
 * GpsStatusService builds it with a fix and a grade for each location, BAD when the location has
 * no accuracy, and with no fix and a null grade when the provider is disabled.
 */
package com.velvadex.android.event.type;

import com.velvadex.android.sensor.gps.LocationAccuracyGrade;

/**
 * The GPS state GpsStatusService reports: whether there is a fix, and how accurate it is (null
 * without a fix).
 */
public class GpsStatusEvent extends AbstractEvent {

	private final boolean gpsFix;
	private final LocationAccuracyGrade grade;

	public GpsStatusEvent(boolean gpsFix, LocationAccuracyGrade grade) {
		this.gpsFix = gpsFix;
		this.grade = grade;
	}

	public boolean isGpsFix() {
		return gpsFix;
	}

	public LocationAccuracyGrade getGrade() {
		return grade;
	}
}
