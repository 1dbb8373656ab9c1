/*
 * Draws a stored route on a map: requestPoints asks RouteManager for it by id and passes the
 * route's location points to the base class through setPoints.
 */
package com.velvadex.android.activity.overlay;

import com.google.android.maps.MapView;
import com.velvadex.android.dal.routes.RouteData;
import com.velvadex.android.dal.routes.RouteManager;

/**
 * A route drawn on a map, loaded by its id. A load that fails is tried again at the next poll.
 */
public class RouteOverlay extends MapPathOverlay {

	private final int routeId;
	private boolean loading = false;

	public RouteOverlay(MapView mapView, boolean showCurrentPosition, boolean showStart, int routeId, int color) {
		super(mapView, showCurrentPosition, showStart, color);
		this.routeId = routeId;
	}

	@Override
	protected void requestPoints() {
		// Returns while a request is out, and also once any point is held, so a route that loaded
		// is not fetched again.
		if (loading || !getPoints().isEmpty()) {
			return;
		}
		loading = true;
		new RouteManager(mapView.getContext()).getRoute(routeId, new RouteManager.RouteDataCallback() {
			public void onDataReceived(RouteData data) {
				loading = false;
				// Null data or a route without points leaves the list empty, so the next poll
				// requests it again.
				if (data != null && data.getLocationPoints() != null) {
					setPoints(data.getLocationPoints());
				}
			}

			public void onDataError(int response) {
				loading = false;
			}
		});
	}
}
