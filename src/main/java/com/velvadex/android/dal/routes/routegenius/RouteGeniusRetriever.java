/*
 * Requests directions from the Google Maps Directions API for the start, end and waypoints held in
 * a RouteGeniusInfo. retrieveData builds the query from that info and the current user's
 * measurement system, then issues a GET without app authentication. The body is parsed by
 * RouteGeniusParser into a RouteGeniusResponseTO, whose inner response is kept. The status code
 * and the latest successful response stay on the instance, so the getters reflect the most recent
 * retrieveData call.
 */
package com.velvadex.android.dal.routes.routegenius;

import android.location.Location;

import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.dal.ResponseCallback;
import com.velvadex.android.dal.Retriever;
import com.velvadex.android.dal.ServerRequest;
import com.ua.sdk.MeasurementSystem;
import com.ua.sdk.premium.user.UserManager;
import com.ua.sdk.user.User;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class RouteGeniusRetriever extends Retriever<RouteGeniusInfo, RouteGeniusResponse, RouteGeniusRetriever.RouteGeniusCallback> {

    public interface RouteGeniusCallback extends ResponseCallback<RouteGeniusResponse> {
    }

    private static final String GOOGLE_MAPS_URL = "https://maps.googleapis.com";
    private static final String DIRECTIONS_PATH = "/maps/api/directions/json";
    private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    @Inject
    UserManager userManager;

    private int statusCode;
    private RouteGeniusResponse routeGeniusResponse;

    @Override
    protected RouteGeniusResponse retrieveData(RouteGeniusInfo routeGeniusInfo) {
        String urlStr = buildUrl(routeGeniusInfo);
        RouteGeniusServerRequest request = new RouteGeniusServerRequest();
        request.doGetRequestNoAuth(urlStr, true);
        // The status is captured before the success check so callers can inspect failure codes
        // through getStatusCode.
        statusCode = request.getHttpStatus();
        if (request.hasHttpResponse() && request.getHttpStatus() == 200) {
            // A non-200 or missing response leaves this field unchanged, so the previous call's
            // result is returned again.
            routeGeniusResponse = request.getHttpResponse().getResponse();
        }
        return routeGeniusResponse;
    }

    public RouteGeniusResponse getRouteGeniusResponse() {
        return routeGeniusResponse;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private String buildUrl(RouteGeniusInfo routeGeniusInfo) {
        // This needs a current user, whose display measurement system chooses imperial or metric
        // units.
        User user = userManager.getCurrentUser();
        Map<String, String> params = new HashMap<>();

        params.put("origin", convertToString(routeGeniusInfo.getStartingLocation()));
        params.put("destination", convertToString(routeGeniusInfo.getEndingLocation()));
        params.put("waypoints", getWayPointsString(routeGeniusInfo.getWayPoints()));
        params.put("units", user.getDisplayMeasurementSystem() == MeasurementSystem.IMPERIAL ? "imperial" : "metric");

        // avoid highways & tolls
        if (routeGeniusInfo.shouldAvoidHighways() || routeGeniusInfo.shouldAvoidTolls()) {
            String avoid = "";
            if (routeGeniusInfo.shouldAvoidHighways()) {
                avoid += "highways";
            }
            if (routeGeniusInfo.shouldAvoidTolls()) {
                if (avoid.length() > 0) {
                    avoid += ",";
                }
                avoid += "tolls";
            }
            params.put("avoid", avoid);
        }

        params.put("mode", routeGeniusInfo.getTravelType()
                .getType());
        boolean sensor = false;
        String client = "YOUR_CLIENT_ID";
        params.put("sensor", Boolean.toString(sensor));
        params.put("client", client);
        params.put("key", GOOGLE_API_KEY);

        // The host is joined with the path and query string that buildParams returns.
        return GOOGLE_MAPS_URL + buildParams(params);
    }

    private String convertToString(Location location) {
        // Locale.US keeps a dot as the decimal separator, so the comma between the two coordinates
        // stays unambiguous. For example, latitude 40.7128 and longitude -74.006 format as
        // "40.712800,-74.006000".
        return String.format(Locale.US,"%1$,.6f,%2$,.6f", location.getLatitude(), location.getLongitude());
    }

    private String buildParams(Map<String, String> params) {
        StringBuilder bldr = new StringBuilder();

        // Keys come out in HashMap order, so parameter order in the URL is unspecified.
        Object[] keys = params.keySet().toArray();

        // create query string
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                bldr.append("&");
            }

            String key = (String) keys[i];
            String value = params.get(key);
            try {
                // Commas and pipes are percent-encoded here, for example "|" becomes "%7C". If
                // encoding fails, the raw value is appended.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                MmfLogger.debug("unsupported encoding");
            }
            bldr.append(key).append("=").append(value);
        }

        return DIRECTIONS_PATH + "?" + bldr.toString();
    }


    /**
     * Locations are joined with "|", so two points give "lat1,lng1|lat2,lng2". An empty list
     * yields an empty string, which is still sent as waypoints.
     */
    private String getWayPointsString(List<Location> wayPoints) {
        StringBuilder bldr = new StringBuilder();
        for (Location location : wayPoints) {
            if (bldr.length() > 0) {
                bldr.append("|");
            }
            bldr.append(convertToString(location));

        }
        return bldr.toString();
    }

    /**
     * Parses the Directions JSON body with RouteGeniusParser instead of the generic server
     * response format.
     */
    protected static class RouteGeniusServerRequest extends ServerRequest<RouteGeniusResponseTO> {

        @Override
        public RouteGeniusResponseTO parseResponse(InputStream is) {
            return RouteGeniusParser.fromJson(is, RouteGeniusResponseTO.class);
        }

    }

}
