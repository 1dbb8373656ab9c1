/*
 * Live tracking requests on the tracking/ directory of API 3.1. Each request builds its parameters
 * with the json format and the user key, then runs a ServerRequest subclass whose parseResponse
 * reads a Response31 wrapper. The wrapper's data is turned into plain collections for the
 * response. Any exception is caught, logged and stored in the response, so execute always returns
 * one.
 */
package com.velvadex.android.api;

import android.location.Location;

import com.velvadex.android.api.data.LiveInfo;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;
import com.velvadex.android.dal.routes.GpsPoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MMFAPITracking extends MMFAPI
{
	private static final String TRACKING = "tracking/";
	private static final String GET_LIVE_FRIENDS = "get_live_friends";
	private static final String GET_LIVE_TRACK = "get_live_track";
	/**
	 * Public so callers can pass them as the method of SendLiveTrack.
	 */
	public static final String START_LIVE_TRACK = "start_live_track";
	public static final String ADD_LIVE_POINT = "add_live_point";
	public static final String END_LIVE_TRACK = "end_live_track";

	/**
	 * Lists the friends of a user who are recording with live tracking on: the data is a TreeMap of
	 * LiveInfo keyed by the friend's user id.
	 */
	public static class GetLiveFriends implements ApiRequest.MMFAPIRequest {
		private String userId;

		public GetLiveFriends(String userId) {
			this.userId = userId;
		}

		@Override
		public ApiRequest.MMFAPIResponse execute() {
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			try {
				MMFAPIParameters parameters = new MMFAPIParameters("json");
				parameters.put("user_id", userId);
				LiveFriendsRequest request = new LiveFriendsRequest();
				response.setHttpCode(request.doGetRequest(composeUrl(TRACKING, GET_LIVE_FRIENDS, parameters.getParameters())));
				// No reply, or a reply without data, leaves the response data null.
				List<LiveInfo> live = request.hasHttpResponse() ? request.getHttpResponse().getData() : null;
				if (live != null) {
					TreeMap<String, LiveInfo> liveFriends = new TreeMap<String, LiveInfo>();
					for (LiveInfo info : live) {
						// Keys sort as strings, so user "10" comes before "9"; a user listed twice
						// keeps the later entry.
						liveFriends.put(info.userId, info);
					}
					response.setData(liveFriends);
				}
			} catch (Exception serverError) {
				response.setServerException(serverError);
				MmfLogger.error("", serverError);
			}
			return response;
		}
	}

	/**
	 * The points recorded so far by the live session with this tracking key: the data is a List of
	 * Location, oldest first.
	 */
	public static class GetLiveTrack implements ApiRequest.MMFAPIRequest {
		private String trackingKey;

		public GetLiveTrack(String trackingKey) {
			this.trackingKey = trackingKey;
		}

		@Override
		public ApiRequest.MMFAPIResponse execute() {
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			try {
				MMFAPIParameters parameters = new MMFAPIParameters("json");
				parameters.put("track_key", trackingKey);
				LiveTrackRequest request = new LiveTrackRequest();
				// Example URL: host +
				// "3.1/tracking/get_live_track?o=json&user_key=…&track_key=KEY", with the user key
				// present only when signed in.
				response.setHttpCode(request.doGetRequest(composeUrl(TRACKING, GET_LIVE_TRACK, parameters.getParameters())));
				List<GpsPoint> points = request.hasHttpResponse() ? request.getHttpResponse().getData() : null;
				if (points != null) {
					List<Location> track = new ArrayList<Location>();
					for (GpsPoint point : points) {
						// Only latitude and longitude are copied. Time, altitude and accuracy keep
						// Location's defaults, and the provider name is "live".
						Location location = new Location("live");
						location.setLatitude(point.getLat());
						location.setLongitude(point.getLng());
						track.add(location);
					}
					response.setData(track);
				}
			} catch (Exception serverError) {
				response.setServerException(serverError);
				MmfLogger.error("", serverError);
			}
			return response;
		}
	}

	/**
	 * Sends the signed-in user's live session: START_LIVE_TRACK begins it on the route of routeId
	 * (0 for none), ADD_LIVE_POINT adds the point to it, END_LIVE_TRACK ends it. The server answers
	 * with the session's points; a null routeId or point is left out.
	 */
	public static class SendLiveTrack implements ApiRequest.MMFAPIRequest {
		private String method;
		/**
		 * Built when the object is created, so the user key is the one signed in then, not at
		 * execute.
		 */
		private MMFAPIParameters parameters = new MMFAPIParameters("json");

		public SendLiveTrack(String method, Integer routeId, Location point) {
			this.method = method;
			// Put before any point, so the query order is o, user_key, route_id, lat, lng.
			parameters.put("route_id", routeId);
			if (point != null) {
				parameters.put("lat", point.getLatitude());
				parameters.put("lng", point.getLongitude());
			}
		}

		@Override
		public ApiRequest.MMFAPIResponse execute() {
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			try {
				// The parsed reply is not read; the response carries only the HTTP code, or the
				// exception.
				response.setHttpCode(new LiveTrackRequest().doGetRequest(composeUrl(TRACKING, method, parameters.getParameters())));
			} catch (Exception serverError) {
				response.setServerException(serverError);
				MmfLogger.error("", serverError);
			}
			return response;
		}
	}

	/**
	 * A named subclass fixes the generic type, so the class passed to fromJson carries
	 * List<GpsPoint>.
	 */
	private static class LiveTrackWrapper extends Response31<List<GpsPoint>> {
	}

	private static class LiveTrackRequest extends ServerRequest<LiveTrackWrapper> {
		@Override
		public LiveTrackWrapper parseResponse(InputStream inputStream) {
			return LiveTrackWrapper.fromJson(inputStream, LiveTrackWrapper.class);
		}
	}

	private static class LiveFriendsWrapper extends Response31<List<LiveInfo>> {
	}

	private static class LiveFriendsRequest extends ServerRequest<LiveFriendsWrapper> {
		@Override
		public LiveFriendsWrapper parseResponse(InputStream inputStream) {
			return LiveFriendsWrapper.fromJson(inputStream, LiveFriendsWrapper.class);
		}
	}
}
