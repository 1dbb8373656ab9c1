/*
 * Polls for a path every POLL_INTERVAL_MS while started, and redraws the map whenever a subclass
 * hands new points to setPoints. Subclasses supply requestPoints. start, stop and destroy control
 * the polling loop, which a single Runnable keeps alive by reposting itself. draw projects
 * latitude and longitude onto the view with a flat, cosine-scaled projection fitted to the bounds
 * of every MapPathOverlay on the same map, so several paths share one scale, then strokes the path
 * and marks its ends.
 */
package com.velvadex.android.activity.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path drawn on a map. While started it asks the server for the path again and again, and draws
 * what came last. The paths of one map are drawn to one scale, fitted to the map view.
 */
public abstract class MapPathOverlay extends Overlay {

	/**
	 * Fifteen seconds pass between requests; the first request runs as soon as start posts the
	 * loop.
	 */
	static final long POLL_INTERVAL_MS = 15000;

	protected final MapView mapView;
	private final boolean showCurrentPosition;
	private final boolean showStart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Bound to the main looper, so the loop and requestPoints always run on the main thread,
	 * whichever thread calls start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Never null: starts empty, is replaced by a copy in setPoints and is reset by destroy.
	 */
	private List<Location> points = Collections.emptyList();
	private boolean started = false;

	private final Runnable poll = new Runnable() {
		public void run() {
			// Checked on every run, so a run that fires after stop ends the loop without
			// reposting.
			if (started) {
				requestPoints();
				handler.postDelayed(this, POLL_INTERVAL_MS);
			}
		}
	};

	/**
	 * @param showCurrentPosition mark the path's last point
	 * @param showStart mark the path's first point
	 * @param color the path's colour (ARGB)
	 */
	protected MapPathOverlay(MapView mapView, boolean showCurrentPosition, boolean showStart, int color) {
		this.mapView = mapView;
		this.showCurrentPosition = showCurrentPosition;
		this.showStart = showStart;
		paint.setColor(color);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Asks the server for the path; the answer goes to setPoints.
	 */
	protected abstract void requestPoints();

	public void start() {
		// Guards against posting the Runnable twice, which would double the request rate.
		if (!started) {
			started = true;
			handler.post(poll);
		}
	}

	public void stop() {
		started = false;
		// Removing the pending run stops the loop at once instead of after the next interval.
		handler.removeCallbacks(poll);
	}

	public void destroy() {
		stop();
		// Emptied so this path no longer draws or widens the shared bounds used by other paths on
		// the map.
		points = Collections.emptyList();
	}

	public List<Location> getPoints() {
		return points;
	}

	/**
	 * Shows the path; call on the main thread.
	 */
	protected void setPoints(List<Location> points) {
		// Copied so later changes to the caller's list do not alter what is drawn.
		this.points = new ArrayList<Location>(points);
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView map, boolean shadow) {
		// There is no shadow pass and nothing to draw for an empty path; the check also guarantees
		// first and last are non-null below.
		if (shadow || points.isEmpty()) {
			return;
		}
		// The bounds of every path on this map, so that they line up.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		// Other paths' points are read directly; an empty path adds nothing to the bounds.
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof MapPathOverlay) {
				for (Location l : ((MapPathOverlay) overlay).points) {
					minLat = Math.min(minLat, l.getLatitude());
					maxLat = Math.max(maxLat, l.getLatitude());
					minLng = Math.min(minLng, l.getLongitude());
					maxLng = Math.max(maxLng, l.getLongitude());
				}
			}
		}
		// A degree of longitude shrinks with cos(latitude), so x is scaled at the middle latitude
		// to keep shapes undistorted. At 60° latitude, for example, degrees of longitude count
		// half.
		double lngScale = Math.cos(Math.toRadians((minLat + maxLat) / 2));
		// The 1e-6 floor keeps a single point, or a straight north-south or east-west line, from
		// dividing by zero.
		double spanX = Math.max((maxLng - minLng) * lngScale, 1e-6);
		double spanY = Math.max(maxLat - minLat, 1e-6);
		float margin = 24;
		// The tighter of the two fits wins, keeping the aspect ratio. Example: a 400 by 300 view
		// leaves 352 by 252. Spans of 0.01 and 0.02 give scale min(35200, 12600) = 12600, offsetX
		// (400 - 126) / 2 = 137 and offsetY (300 - 252) / 2 = 24.
		double scale = Math.min((map.getWidth() - 2 * margin) / spanX, (map.getHeight() - 2 * margin) / spanY);
		float offsetX = (float) (map.getWidth() - spanX * scale) / 2;
		float offsetY = (float) (map.getHeight() - spanY * scale) / 2;

		Path path = new Path();
		float[] first = null, last = null;
		for (Location l : points) {
			// x grows east from minLng, while y is measured down from maxLat because screen y
			// grows downward.
			last = new float[] {
					(float) (offsetX + (l.getLongitude() - minLng) * lngScale * scale),
					(float) (offsetY + (maxLat - l.getLatitude()) * scale) };
			if (first == null) {
				first = last;
				path.moveTo(last[0], last[1]);
			} else {
				path.lineTo(last[0], last[1]);
			}
		}
		// The same Paint draws the line as a stroke and the end markers filled, so its style
		// switches between them.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		if (showStart) {
			canvas.drawCircle(first[0], first[1], 10, paint);
		}
		if (showCurrentPosition) {
			// The last point gets the larger 14-pixel dot, against 10 for the start.
			canvas.drawCircle(last[0], last[1], 14, paint);
		}
	}
}
