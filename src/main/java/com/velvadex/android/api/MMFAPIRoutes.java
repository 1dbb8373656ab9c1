/*
 * Wraps two route server calls. The first is a one-shot geolocation lookup that turns a latitude
 * and longitude into an AddressInfo through the shared ServerRequest and Response31 parsing path.
 * The second is an injectable leaderboard request that uses OkHttp to fetch up to 25 leaders for
 * one route. Callers must call setRouteId before execute. execute authenticates as the user,
 * parses the JSON body into an OutputNode tree, and adds one LeaderInfo per workout to a
 * RouteLeaders. Failures are recorded on the returned MMFAPIResponse instead of being thrown.
 */
package com.velvadex.android.api;

import android.location.Location;

import com.velvadex.android.api.data.AddressInfo;
import com.velvadex.android.api.data.RouteLeaders;
import com.velvadex.android.auth.AuthenticationManager;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.ServerRequest;
import com.velvadex.android.dal.api3.Response31;
import com.ua.sdk.authentication.AuthenticationType;

import java.io.InputStream;
import java.net.URL;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MMFAPIRoutes extends MMFAPI
{
	private static final String ROUTE_LEADERS = "leaderboard.html";
	private static final String GET_GEOLOCATION = "get_geolocation";

	/**
	 * Asks the server for the city, state and country the location lies in.
	 *
	 * @return the address, or null when the server knows none
	 */
	public static AddressInfo getGeoLocationFromServer(Location location) throws Exception {
		MMFAPIParameters parameters = new MMFAPIParameters("json");
		parameters.put("latitude", location.getLatitude());
		parameters.put("longitude", location.getLongitude());
		GeoLocationRequest request = new GeoLocationRequest();
		request.doGetRequest(composeUrl("routes/", GET_GEOLOCATION, parameters.getParameters()));
		// When the request produced no HTTP response, the caller gets null instead of an
		// exception.
		return request.hasHttpResponse() ? request.getHttpResponse().getData() : null;
	}

	/**
	 * This empty subclass gives Response31.fromJson a concrete class to target, carrying
	 * AddressInfo as its data.
	 */
	private static class GeoLocationResponse extends Response31<AddressInfo> {
	}

	private static class GeoLocationRequest extends ServerRequest<GeoLocationResponse> {
		@Override
		public GeoLocationResponse parseResponse(InputStream is) {
			return Response31.fromJson(is, GeoLocationResponse.class);
		}
	}

	public static class RouteLeaderboard implements ApiRequest.MMFAPIRequest {
		private Long routeId;

		private OkHttpClient okHttpClient;
		private AuthenticationManager authenticationManager;

		@Inject
		public RouteLeaderboard(OkHttpClient okHttpClient, AuthenticationManager authenticationManager) {
			this.okHttpClient = okHttpClient;
			this.authenticationManager = authenticationManager;
		}

		/**
		 * The routeId is sent as the id query parameter and also stored in the resulting
		 * RouteLeaders.
		 */
		public void setRouteId(Long routeId) {
			this.routeId = routeId;
		}

		@Override
		public ApiRequest.MMFAPIResponse execute() {
			ApiRequest.MMFAPIResponse response = new ApiRequest.MMFAPIResponse();
			Response httpResponse = null;
			RouteLeaders routeLeaders = null;

			try {
				MMFAPIParameters parameters = new MMFAPIParameters("json");
				parameters.put("output", "json");
				parameters.put("id", routeId);
				parameters.put("limit", 25);

				String url = composeUrlMobile("routes", ROUTE_LEADERS, parameters.getParameters());

				Request.Builder request = new Request.Builder().url(new URL(url)).get();
				// Credentials go onto the builder before build, because the built OkHttp Request
				// is immutable.
				authenticationManager.addAuthentication(request, AuthenticationType.USER);

				// call server
				httpResponse = okHttpClient.newCall(request.build()).execute();

				// check http status
				if (httpResponse.code() == 200) {
					InputStream resultIs = httpResponse.body().byteStream();
					JSONTokener tokener = new JSONTokener(inputStreamToString(resultIs));
					// The cast assumes the body is a JSON object. A top-level array throws
					// ClassCastException, which the generic handler catches, so the 404 code is
					// not set.
					JSONObject jsonResponse = (JSONObject) tokener.nextValue();
					OutputNode rootNode = parseJsonObject(jsonResponse, "", 0);
					// The 200 code is set only after the body has parsed. When tokenizing fails
					// earlier, the JSONException handler reports 404 instead.
					response.setHttpCode(200);

					OutputNode routeNode = rootNode.find("route");
					// routeLeaders exists only once the route node has been read. A failure before
					// this line leaves the returned data null.
					routeLeaders = new RouteLeaders(routeNode.getValue(), routeId);

					OutputNode workoutNodes = rootNode.find("workouts");
					// Each child under workouts becomes one leader, in the order the server lists
					// them.
					for (OutputNode workoutNode : workoutNodes.getChildren()) {

						DateTime workoutDate = new DateTime();
						workoutDate.setDateTimeTimeZone(workoutNode.find("date_tz").getValue());

						// The avg_pace string is parsed to a float and then passed through the
						// pace conversion helper before it is stored.
						double workoutPace = Utils.minPerMileToSecondsPerMeter(Utils.strToFloat(workoutNode.find("avg_pace").getValue()));
						long workoutDuration = Utils.strToLong(workoutNode.find("time_taken").getValue());

						OutputNode user = workoutNode.find("user");
						RouteLeaders.LeaderInfo leader = new RouteLeaders.LeaderInfo(
								user.find("first_name").getValue(),
								user.find("last_name").getValue(),
								user.find("username").getValue(),
								user.find("id").getValue(),
								workoutDate,
								workoutDuration,
								workoutPace
						);
						routeLeaders.addLeader(leader);
					}
				}
			} catch (JSONException jsonException) {
				// JSON parse failures are reported as HTTP 404, which separates them from network
				// errors.
				response.setHttpCode(404);
				response.setServerException(jsonException);
				MmfLogger.error("", jsonException);
			} catch (Exception serverError) {
				// For other failures the HTTP code is left unset, unless parsing had already
				// reached setHttpCode(200).
				response.setServerException(serverError);
				MmfLogger.error("", serverError);
			} finally {
				// The response is closed on every path, including non-200 replies whose body is
				// never read.
				Util.closeQuietly(httpResponse);
			}

			// set response data
			response.setData(routeLeaders);

			// The response is returned even after an error. When a workout fails midway, the data
			// holds the leaders added before it alongside the exception, and a non-200 reply
			// yields null data with no code set.
			return response;
		}
	}
}
