// Stand-in for the Google Maps v1 add-on library (com.google.android.maps): a layer that a MapView draws.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Called by the MapView on each draw, first with shadow true, then with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
