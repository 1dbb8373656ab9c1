// Stand-in for the Google Maps v1 add-on library (com.google.android.maps): a plain view that keeps its
// zoom and its overlays and draws the overlays; no map tiles are fetched or drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	int zoom = 1;

	/**
	 * Accepts any context and ignores the key, while the Maps library's MapView demands a
	 * MapActivity host.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * No tiles are drawn, so the map mode changes nothing.
	 */
	public void setSatellite(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
