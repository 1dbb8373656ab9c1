/*
 * Turns joules into a rounded count by dividing by what Convert.caloriesToJoules gives for one
 * unit.
 */
package com.velvadex.android.activity.format;

import com.ua.sdk.util.Convert;

import javax.inject.Inject;

/**
 * Shows energy in kilocalories.
 */
public class CaloriesFormat {

	@Inject
	public CaloriesFormat() {
	}

	public String formatFromJoules(long joules, boolean withUnits, boolean abbreviate) {
		return String.valueOf(Math.round(joules / Convert.caloriesToJoules(1)));
	}
}
