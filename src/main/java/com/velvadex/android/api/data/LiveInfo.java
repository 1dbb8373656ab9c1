/*
 * Plain holder that Gson fills using the snake_case names in its annotations; a field missing from
 * the answer keeps its Java default.
 */
package com.velvadex.android.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A friend recording with live tracking on: the track to follow and the route of the workout
 * (0 for none), as MMFAPITracking.GetLiveFriends lists them.
 */
public class LiveInfo {
	@SerializedName("user_id")
	public String userId;

	@SerializedName("track_key")
	public String trackKey;

	@SerializedName("route_id")
	public int routeId;
}
