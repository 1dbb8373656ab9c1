/*
 * Keeps a live track on the map up to date: while no request is out, each requestPoints call runs
 * MMFAPITracking.GetLiveTrack on NetworkThread with this overlay as both listeners, and the reply
 * replaces the drawn points. Unlike RouteOverlay, points already held do not stop a request, so
 * the track follows the session as it grows.
 */
package com.velvadex.android.activity.overlay;

import android.location.Location;

import com.google.android.maps.MapView;
import com.velvadex.android.api.ApiRequest;
import com.velvadex.android.api.MMFAPITracking;
import com.velvadex.android.thread.NetworkThread;

import java.util.List;

/**
 * The live track of a workout being recorded, drawn on a map by its tracking key and brought up
 * to date at each poll.
 */
public class TrackingOverlay extends MapPathOverlay implements ApiRequest.OnCompleteListener, ApiRequest.OnCancelledListener {

	private static final int TRACK_COLOR = 0xFF1F6FB2;

	private final String trackingKey;
	private boolean loading = false;

	public TrackingOverlay(String trackingKey, MapView mapView, boolean showCurrentPosition, boolean showStart) {
		super(mapView, showCurrentPosition, showStart, TRACK_COLOR);
		this.trackingKey = trackingKey;
	}

	@Override
	protected void requestPoints() {
		if (!loading) {
			loading = true;
			NetworkThread.getInstance().execute(mapView.getContext(), new MMFAPITracking.GetLiveTrack(trackingKey), this, this, true);
		}
	}

	public void onComplete(ApiRequest.MMFAPIRequestChain chain, final ApiRequest.MMFAPIResponse response) {
		// Posted to the map view, so the flag and the points change on the UI thread that owns the
		// view.
		mapView.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				loading = false;
				// Data that is not a List, as when GetLiveTrack set none, keeps the points drawn
				// so far.
				if (response.getData() instanceof List) {
					setPoints((List<Location>) response.getData());
				}
			}
		});
	}

	public void onCancelled(ApiRequest.MMFAPIRequestChain chain) {
		mapView.post(new Runnable() {
			public void run() {
				loading = false;
			}
		});
	}
}
