package com.velvadex.android.graphs.splits;

/**
 * The distance of one split, in miles or kilometers after the user's units; AUTOMATIC is one unit.
 */
public enum SplitInterval {
	AUTOMATIC(1.0), HALF(0.5), ONE(1.0), TWO(2.0), FIVE(5.0);

	private final double distance;

	SplitInterval(double distance) {
		this.distance = distance;
	}

	public static SplitInterval parse(int value) {
		return values()[value];
	}

	public int toInt() {
		return ordinal();
	}

	public double getDistance() {
		return distance;
	}
}
