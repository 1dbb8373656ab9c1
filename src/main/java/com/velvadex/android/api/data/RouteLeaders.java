/*
 * Collects one route's leaderboard: the constructor fixes the route text and its id, which may be
 * null, and addLeader appends LeaderInfo rows in the order they are given, with no sorting or
 * duplicate check.
 */
package com.velvadex.android.api.data;

import com.velvadex.android.common.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard of one route: the route as the server sent it and the fastest workouts on it.
 */
public class RouteLeaders {

	/**
	 * One leaderboard row, immutable once built; duration and pace are kept exactly as given, with
	 * no unit conversion here.
	 */
	public static class LeaderInfo {
		private final String firstName;
		private final String lastName;
		private final String userName;
		private final String userId;
		private final DateTime date;
		private final long duration;
		private final double pace;

		public LeaderInfo(String firstName, String lastName, String userName, String userId, DateTime date, long duration, double pace) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.userName = userName;
			this.userId = userId;
			this.date = date;
			this.duration = duration;
			this.pace = pace;
		}
	}

	private final String route;
	private final Long routeId;
	private final List<LeaderInfo> leaders = new ArrayList<LeaderInfo>();

	public RouteLeaders(String route, Long routeId) {
		this.route = route;
		this.routeId = routeId;
	}

	public void addLeader(LeaderInfo leader) {
		leaders.add(leader);
	}
}
