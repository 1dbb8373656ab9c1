/*
 * A single shared instance tracks one route through the states none, loading, loaded and failed.
 * getRoute marks the route as loading and asks RouteManager for it. The callback goes through
 * loaded, which keeps the answer only if that route is still the one wanted. Every change made by
 * getRoute or loaded is sent to all registered listeners with the state, name and id.
 */
package com.velvadex.android.dal.routes;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The route chosen for the next recording: its loading state and data, and the screens waiting
 * for it to load. It is used on the main thread, where the route's callback arrives.
 */
public class WorkoutRouteManager {

	private static final int ROUTE_NONE = 0;
	private static final int ROUTE_LOADING = 1;
	private static final int ROUTE_LOADED = 2;
	private static final int ROUTE_FAILED = -1;

	/**
	 * Told when the route's state changes: 1 loading, 2 loaded, -1 failed, 0 no route.
	 */
	public interface RouteLoadingListener {
		void routeResponse(int status, String routeName, int routeId);
	}

	private static WorkoutRouteManager instance;

	public static synchronized WorkoutRouteManager getInstance() {
		if (instance == null) {
			instance = new WorkoutRouteManager();
		}
		return instance;
	}

	/**
	 * Called as a recording starts. Nothing in the program snaps recorded points to the route, so
	 * there is no snapping state to clear.
	 */
	public static void resetRouteSnapping() {
	}

	/**
	 * Held until removeListener is called, so a screen that registers must remove itself when it
	 * goes away.
	 */
	private final List<RouteLoadingListener> listeners = new ArrayList<RouteLoadingListener>();
	private int routeState = ROUTE_NONE;
	/**
	 * Set as soon as loading starts, but getRouteId reports it only once the route has data.
	 */
	private int routeId;
	private RouteData route;

	private WorkoutRouteManager() {
	}

	/**
	 * Loads the route (from the handset's cache, else the server) as the one for the next
	 * recording. The listener, when given, is added to those told of the outcome.
	 */
	public void getRoute(Context context, final int routeId, RouteLoadingListener listener) {
		this.routeId = routeId;
		route = null;
		routeState = ROUTE_LOADING;
		if (listener != null) {
			addListener(listener);
		}
		// Listeners hear state 1 with a null name before the request to RouteManager is made.
		notifyListeners();
		new RouteManager(context).getRoute(routeId, new RouteManager.RouteDataCallback() {
			@Override
			public void onDataReceived(RouteData data) {
				loaded(routeId, data);
			}

			@Override
			public void onDataError(int response) {
				// The response code is not passed on; listeners only see state -1, through loaded.
				loaded(routeId, null);
			}
		});
	}

	/**
	 * For example, getRoute(7) then getRoute(9): if route 7 answers late, routeId is 9 and that
	 * answer is dropped. After removeRoute the state is 0, and any answer is dropped.
	 */
	private void loaded(int requestedRouteId, RouteData data) {
		// A route removed or replaced while it loaded is not brought back.
		if (routeState == ROUTE_LOADING && routeId == requestedRouteId) {
			route = data;
			routeState = data != null ? ROUTE_LOADED : ROUTE_FAILED;
			notifyListeners();
		}
	}

	public int getRouteState() {
		return routeState;
	}

	/**
	 * @return the route's name, or null when no route is loaded
	 */
	public String getRouteName() {
		return route != null ? route.getRouteName() : null;
	}

	/**
	 * @return the loaded route's id, or 0 when no route is loaded
	 */
	public int getRouteId() {
		return route != null ? routeId : 0;
	}

	/**
	 * @return the loaded route's key, or null when no route is loaded
	 */
	public String getRouteKey() {
		return route != null ? route.getRouteKey() : null;
	}

	/**
	 * Resets the state without telling listeners; the next getRoute call notifies them.
	 */
	public void removeRoute() {
		route = null;
		routeId = 0;
		routeState = ROUTE_NONE;
	}

	public void addListener(RouteLoadingListener listener) {
		// Duplicates, judged by equals, are ignored, so a listener is told once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(RouteLoadingListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		// A copy, so a listener may remove itself while it is told.
		for (RouteLoadingListener listener : new ArrayList<RouteLoadingListener>(listeners)) {
			listener.routeResponse(routeState, getRouteName(), routeId);
		}
	}
}
