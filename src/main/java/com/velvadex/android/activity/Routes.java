/*
 * Lists routes from RouteManager as buttons in a single list group, optionally limited to a route
 * type passed in the intent, and turns a tap into the route for the next recording. The mode
 * extra, read once in setupViews, decides the result code and whether the saved workout activity
 * is made one for routes first. The empty view shows either a no-routes text or a load-failed
 * text, depending on which callback arrives.
 */
package com.velvadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.components.MmfItemButton;
import com.velvadex.android.activity.components.MmfItemGroup;
import com.velvadex.android.activity.components.MmfListAdapter;
import com.velvadex.android.activity.core.MMFActivityWithAds;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.common.Branding;
import com.velvadex.android.dal.routes.RouteData;
import com.velvadex.android.dal.routes.RouteManager;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.workouts.WorkoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's routes. The route chosen is loaded (through RouteManager's cache) as the
 * one for the next recording. Before a recording (PREWORKOUT) the list holds the routes of the
 * activity's route type and the choice returns to RecordSetup; from the dashboard (HOME) the
 * choice returns result code 3, with which the dashboard opens the recording.
 */
public class Routes extends MMFActivityWithAds implements RouteManager.RoutesListCallback, MmfItemButton.OnClickListener<RouteData> {

	public enum RouteMode {
		HOME, PREWORKOUT
	}

	/**
	 * Intent extra keys; the mode travels as a Serializable enum.
	 */
	private static final String MODE_KEY = "routeMode";
	private static final String ROUTE_TYPE_KEY = "routeTypeId";

	private RouteMode mode;
	private TextView emptyView;

	public Routes() {
		super(R.layout.routes, R.string.routes);
	}

	public static void show(RouteMode mode, int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, Routes.class).putExtra(MODE_KEY, mode), requestCode);
	}

	/**
	 * @param routeTypeId only routes of this type are listed
	 * @param activityId the activity type the route is chosen for
	 */
	public static void show(RouteMode mode, int routeTypeId, int activityId, int requestCode, Activity caller) {
		caller.startActivityForResult(new Intent(caller, Routes.class).putExtra(MODE_KEY, mode)
				.putExtra(ROUTE_TYPE_KEY, routeTypeId), requestCode);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setBannerAd(Branding.getAdSiteId(AD_KEY.ROUTES));
		mode = (RouteMode) getIntent().getSerializableExtra(MODE_KEY);
		emptyView = (TextView) findViewById(R.id.tvRoutesEmpty);
		((ListView) findViewById(R.id.lvRoutes)).setEmptyView(emptyView);
		// Without the extra the type is null rather than 0, so a missing filter and a type of 0
		// are kept apart.
		Integer routeTypeId = getIntent().hasExtra(ROUTE_TYPE_KEY) ? getIntent().getIntExtra(ROUTE_TYPE_KEY, 0) : null;
		new RouteManager(this).getRoutes(routeTypeId, this);
	}

	public void onDataReceived(List<RouteData> routes) {
		MmfItemGroup group = new MmfItemGroup(this);
		for (RouteData route : routes) {
			Double meters = route.getRouteDistance();
			// A route with no distance is given a null distance text.
			String distance = meters == null ? null : new DistanceFormat().format(meters.floatValue());
			group.addItem(new MmfItemButton<RouteData>(this, route.getRouteName(), distance, false, route, this));
		}
		List<MmfItemGroup> groups = new ArrayList<MmfItemGroup>();
		// An empty group is left out, so an empty route list gives the adapter no groups and the
		// ListView shows its empty view.
		if (group.size() > 0) {
			groups.add(group);
		}
		new MmfListAdapter(this, (ListView) findViewById(R.id.lvRoutes), 2, groups);
		// The empty text changes to noRoutes only after data has come back; onDataError sets the
		// failure text instead.
		emptyView.setText(R.string.noRoutes);
	}

	public void onDataError(int response) {
		emptyView.setText(R.string.routesLoadFailed);
	}

	public boolean onClick(View view, RouteData route) {
		if (mode == RouteMode.HOME) {
			// Only in HOME mode is ensureSavedWorkoutActivityForRoutes called, and it runs before
			// the route is fetched.
			WorkoutManager.ensureSavedWorkoutActivityForRoutes();
		}
		// No callback is passed, so the screen sets its result and finishes without waiting for
		// the route to load.
		WorkoutRouteManager.getInstance().getRoute(this, route.getRouteId(), null);
		setResult(mode == RouteMode.HOME ? 3 : RESULT_OK);
		finish();
		return true;
	}
}
