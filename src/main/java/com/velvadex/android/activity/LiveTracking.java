/*
 * Opens a map screen that follows one live-tracking key and can also draw a route. Callers either
 * start it with show or build an Intent with createIntent or createIntentFromData, which parses a
 * query string of the shape makeDataParameter produces. setupViews copies the intent extras into
 * trackingKey and routeId and sets the zoom, and setupOverlays reads those fields to rebuild the
 * map overlays. getWindowData turns the same two fields back into query-string form.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.velvadex.android.R;
import com.velvadex.android.activity.core.MMFBaseActivity;
import com.velvadex.android.activity.overlay.RouteOverlay;
import com.velvadex.android.activity.overlay.TrackingOverlay;
import com.velvadex.android.api.MMFAPIWebView;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.Utils;

import java.util.List;
import java.util.Map;

/**
 * This Activity is the live tracking map.
 */
public class LiveTracking extends MMFBaseActivity {

	public static String ACTIVITY_NAME = "LiveTracking";

	/**
	 * Used both as the intent extra name and as the key in the query string built by
	 * makeDataParameter, so the two formats stay in step.
	 */
	public static String TRACKING_ID = "trackingKey";
	
	public static String ROUTE_ID = "routeId";

	private String trackingKey = null;
	
	/**
	 * A value of 0 means no route, because setupOverlays adds a RouteOverlay only when this is
	 * positive.
	 */
	private int routeId = 0;

	private MapController mapController = null;

	public LiveTracking() {
		super(R.layout.livetracking, R.string.liveTracking, R.id.mapViewWrapper);
	}

	/**
	 * Show this activity
	 */
	public static void show(int requestCode, Activity caller, String trackingId, String routeId) {
		Intent intent = new Intent(caller, LiveTracking.class);
		intent.putExtra(TRACKING_ID, trackingId);
		intent.putExtra(ROUTE_ID, Utils.strToInt(routeId));

		caller.startActivityForResult(intent, requestCode);
	}

	public String getWindowData() {
		return makeDataParameter(trackingKey, routeId);
	}

	public String getWindowName() {
		return ACTIVITY_NAME;
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		// get intent data
		Intent intent = getIntent();
		// A missing extra becomes an empty string, so neither the overlay nor getWindowData ever
		// gets null.
		trackingKey = intent.getStringExtra(TRACKING_ID);
		if (trackingKey == null) {
			trackingKey = "";
		}
		// If createIntent left the route extra out, this falls back to 0 and no route is drawn.
		routeId = intent.getIntExtra(ROUTE_ID, 0);
		
		MmfLogger.debug("LIVE TRACKING KEY AT LiveTracking setupViews: " + trackingKey);
		
		mapController = mapView.getController();
		mapController.setZoom(16);
	}

	@Override
	public void setupOverlays(Bundle savedInstanceState) {

		MmfLogger.debug("LIVE TRACKING KEY AT LiveTracking setupOverlays: " + trackingKey);
		MmfLogger.debug("ROUTE KEY AT routekey setupOverlays: " + routeId);
		
		if (mapView != null) {
			List<Overlay> overlays = mapView.getOverlays();
			// The list is cleared first so that calling this again replaces the overlays instead
			// of adding duplicates.
			overlays.clear();

			overlays.add(new TrackingOverlay(trackingKey, mapView, true, false));
			
			if(routeId > 0) {
				overlays.add(new RouteOverlay(mapView, false, false, routeId, 1308557312));
			}

			mapView.invalidate();
		}
	}

	/**
	 * For example, makeDataParameter("abc", 12) gives "trackingKey=abc&routeId=12".
	 */
	public static String makeDataParameter(String trackingId, int routeId) {
		return TRACKING_ID + "=" + trackingId + "&" +
				ROUTE_ID + "=" + routeId;
	}

	public static Intent createIntentFromData(Context context, String extraData) {
		// extract the data
		Map<String,String> map = MMFAPIWebView.getQueryMap(extraData, false);
		// A key that is missing from the query map comes back as null, and createIntent handles
		// null for both fields.
		return createIntent(
				context,
				map.get(TRACKING_ID),
				map.get(ROUTE_ID));
	}

	public static Intent createIntent(Context context, String trackingId, String routeId) {
		Intent ret = new Intent(context, LiveTracking.class);
		ret.putExtra(TRACKING_ID, (trackingId==null)?"":trackingId);
		// A null routeId leaves the extra off, which setupViews reads as route 0.
		if (routeId != null) {
			ret.putExtra(ROUTE_ID, Utils.strToInt(routeId));
		}
		return ret;
	}
}
