/*
 * The data kinds that HwSensorEnum constants list as their updates, which supplies matches by
 * identity.
 */
package com.velvadex.android.sensor;

/**
 * The kinds of data a hardware sensor supplies.
 */
public enum HwSensorType {
	HEART_RATE,
	SPEED,
	DISTANCE,
	CADENCE,
}
