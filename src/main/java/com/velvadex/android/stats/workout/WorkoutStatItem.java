/*
 * An immutable StatItem. The constructor fixes the icon resource id, the value and the label, and
 * the getters return them exactly as given.
 */
package com.velvadex.android.stats.workout;

import com.velvadex.android.stats.StatItem;

/**
 * A stat of one workout.
 */
public class WorkoutStatItem implements StatItem {

	private final int icon;
	private final String value;
	private final String label;

	public WorkoutStatItem(int icon, String value, String label) {
		this.icon = icon;
		this.value = value;
		this.label = label;
	}

	public int getIcon() {
		return icon;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
