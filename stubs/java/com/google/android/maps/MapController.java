// Stand-in for the Google Maps v1 add-on library (com.google.android.maps): sets what a MapView shows.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Keeps any level; the Maps library clamps it to 1 through 21 and returns it.
	 */
	public void setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
	}
}
