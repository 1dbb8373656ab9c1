/*
 * Maps each privacy choice to the server's numeric id and a display label.
 */
package com.velvadex.android.api.data;

/**
 * Who may see a workout or route. The id is the server's privacy_setting value, the same values
 * CreateRoute names for routes; toString is what the screens show.
 */
public enum WorkoutPrivacy {
	PRIVATE(0, "Private"),
	FRIENDS(1, "Friends"),
	/**
	 * The ids skip 2, so PUBLIC's ordinal (2) is not its id (3); send getId(), never ordinal().
	 */
	PUBLIC(3, "Public");

	private final int id;
	private final String display;

	WorkoutPrivacy(int id, String display) {
		this.id = id;
		this.display = display;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return display;
	}
}
