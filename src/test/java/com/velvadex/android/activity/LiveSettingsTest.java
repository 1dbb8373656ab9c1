/*
 * Checks live tracking between friends under Robolectric. One account records with live tracking
 * on, and its points reach the server's live session. A friend's LiveSettings list and
 * LiveTracking map then show those points. Two accounts share one device, and signIn switches
 * which one the app acts as by rewriting UserInfo, so the order of signIn calls decides whose
 * requests are sent. sendPoints feeds points straight into SensorDataManager, and livePoints reads
 * what the server stored, so tests can wait on server state.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.overlay.RouteOverlay;
import com.velvadex.android.activity.overlay.TrackingOverlay;
import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.SensorDataManager;
import com.velvadex.android.common.WorkoutUtils;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.server.ApiServer;
import com.velvadex.server.FriendRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveSettingsTest {

	/**
	 * Server and signed-in account, rebuilt for every test.
	 */
	private StandIn standIn;

	@Before
	public void signIn() throws Exception {
		standIn = StandIn.signedIn();
	}

	@After
	public void stop() {
		// The WorkoutRouteManager singleton keeps its route between tests, so any route a test
		// loaded is dropped here.
		WorkoutRouteManager.getInstance().removeRoute();
		standIn.stop();
	}

	/**
	 * Switches the acting user by writing the account's id and key into UserInfo; later requests
	 * go out as that account.
	 */
	private static void signIn(ApiServer.Account account) {
		UserInfo.setUserId(String.valueOf(account.id));
		UserInfo.setUserKey(account.key);
	}

	/**
	 * One route point as a lat/lng map, the shape used by the route data put on the server.
	 */
	private static Map<String, Double> point(double lat, double lng) {
		Map<String, Double> point = new HashMap<String, Double>();
		point.put("lat", lat);
		point.put("lng", lng);
		return point;
	}

	/**
	 * Waits until the list has more than one row, then returns it. Even with no friend live, the
	 * tests below expect two rows.
	 */
	private static ListView liveList(LiveSettings settings) throws InterruptedException {
		final ListView list = (ListView) settings.findViewById(R.id.lvLiveList);
		StandIn.waitFor(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	/**
	 * Points of the account's live session on the server, or an empty list while no session
	 * exists, so callers can compare sizes before tracking starts.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Double>> livePoints(ApiServer.Account account) {
		Map<String, Object> session = (Map<String, Object>) account.data.get(FriendRoutes.LIVE);
		return session == null ? Collections.<Map<String, Double>>emptyList() : (List<Map<String, Double>>) session.get("points");
	}

	@Test
	public void aFriendRecordingLiveIsListedAndFollowedOnTheMap() throws Exception {
		final ApiServer.Account bob = standIn.server.addAccount("bob", "pw");
		bob.firstName = "Bob";
		bob.lastName = "Ray";
		// The friendship is recorded on both accounts.
		FriendRoutes.ids(standIn.account, FriendRoutes.FRIENDS).add(bob.id);
		FriendRoutes.ids(bob, FriendRoutes.FRIENDS).add(standIn.account.id);
		// Route 42 with two points, served among the second account's routes.
		Map<String, Object> route = new HashMap<String, Object>();
		route.put("route_id", 42);
		route.put("points", Arrays.asList(point(40.0, -105.0), point(40.01, -105.01)));
		bob.data.put("routes", Collections.singletonMap("42", route));

		// Bob, on this handset, turns live tracking on and records along his route.
		signIn(bob);
		LiveSettings bobSettings = Robolectric.buildActivity(LiveSettings.class).setup().get();
		// Turns live tracking on for the second account before it starts recording.
		bobSettings.findViewById(R.id.tbLiveOnOff).performClick();
		WorkoutRouteManager.getInstance().getRoute(bobSettings, 42, null);
		// getRoute loads asynchronously; the route id becomes 42 once loading is done.
		StandIn.waitFor(() -> WorkoutRouteManager.getInstance().getRouteId() == 42);
		WorkoutUtils.StartWorkout.startWorkout(0, bobSettings, started -> { });
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // start anyway
		ShadowLooper.idleMainLooper();
		// Three points, which must all reach the server's live session.
		sendPoints(0, 3);
		StandIn.waitFor(() -> livePoints(bob).size() == 3);

		// Ann finds him among her friends tracking live and follows him on the map.
		signIn(standIn.account);
		LiveSettings settings = Robolectric.buildActivity(LiveSettings.class).setup().get();
		ListView list = liveList(settings);
		// Row 1 is the friend, shown by first and last name.
		assertEquals("Bob Ray", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvMmfItem)).getText().toString());
		list.performItemClick(null, 1, 1);
		// Opens the map from the intent started by the list click.
		LiveTracking tracking = Robolectric.buildActivity(LiveTracking.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		List<Overlay> overlays = ((MapView) ((ViewGroup) tracking.findViewById(R.id.mapViewWrapper)).getChildAt(0)).getOverlays();
		// Overlay 0 tracks the live points, and overlay 1 draws the two-point route.
		StandIn.waitFor(() -> ((TrackingOverlay) overlays.get(0)).getPoints().size() == 3 && ((RouteOverlay) overlays.get(1)).getPoints().size() == 2);
		// The map's third point must match the third latitude stored on the server, 40.002.
		assertEquals(livePoints(bob).get(2).get("lat"), ((TrackingOverlay) overlays.get(0)).getPoints().get(2).getLatitude(), 1e-9);
		assertEquals(40.01, ((RouteOverlay) overlays.get(1)).getPoints().get(1).getLatitude(), 1e-9);

		// His next point shows at the next poll; at his stop the live session ends.
		signIn(bob);
		// A fourth point, at latitude 40.003.
		sendPoints(3, 4);
		StandIn.waitFor(() -> livePoints(bob).size() == 4);
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS); // one poll later
		// The tracking overlay picks up the fourth point only after that idle.
		StandIn.waitFor(() -> ((TrackingOverlay) overlays.get(0)).getPoints().size() == 4);
		// Stopping the recording must remove the live session from the server.
		WorkoutUtils.StopWorkout.stopWorkout();
		StandIn.waitFor(() -> bob.data.get(FriendRoutes.LIVE) == null);
	}

	@Test
	public void quittingMidRecordingStillEndsTheLiveSession() throws Exception {
		// Records with live tracking on as the signed-in account.
		LiveSettings settings = Robolectric.buildActivity(LiveSettings.class).setup().get();
		settings.findViewById(R.id.tbLiveOnOff).performClick();
		WorkoutUtils.StartWorkout.startWorkout(0, settings, started -> { });
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // start anyway
		ShadowLooper.idleMainLooper();
		sendPoints(0, 1);
		StandIn.waitFor(() -> livePoints(standIn.account).size() == 1);

		((MMFApplication) settings.getApplication()).exitApplication();
		// The exitApplication call above must end the live session even though the workout was
		// never stopped.
		StandIn.waitFor(() -> standIn.account.data.get(FriendRoutes.LIVE) == null);
	}

	/**
	 * Feeds locations for i = from to to - 1 directly to SensorDataManager: latitude 40.0 + i ×
	 * 0.001, a fixed longitude, and time 1000000 + i × 5000 ms. So sendPoints(3, 4) adds one point
	 * at 40.003 with time 1015000.
	 */
	private static void sendPoints(int from, int to) {
		for (int i = from; i < to; i++) {
			Location location = new Location("gps");
			location.setLatitude(40.0 + i * 0.001);
			location.setLongitude(-105.0);
			location.setAccuracy(5);
			location.setTime(1000000 + i * 5000);
			SensorDataManager.getInstance().onLocationChanged(location);
		}
	}

	@Test
	public void theLiveButtonOpensTheListWhichWithNoFriendLiveOffersMoreFriends() throws Exception {
		// The Live button on the Dashboard opens LiveSettings.
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.findViewById(R.id.btnLive).performClick();
		LiveSettings settings = Robolectric.buildActivity(LiveSettings.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		ListView list = liveList(settings);
		// Two rows with no friend live; clicking row 1 opens a WebViewWindow at the add-friends
		// page.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent addFriends = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebViewWindow.class.getName(), addFriends.getComponent().getClassName());
		assertTrue(addFriends.getStringExtra("url").contains("/friends/add"));
	}

	@Test
	public void aFailedLiveOrFriendListRequestListsNobody() throws Exception {
		UserInfo.setUserId("0"); // no such user: the live request fails
		assertEquals(2, liveList(Robolectric.buildActivity(LiveSettings.class).setup().get()).getAdapter().getCount());

		ApiServer.Account bob = standIn.server.addAccount("bob", "pw");
		FriendRoutes.ids(standIn.account, FriendRoutes.FRIENDS).add(bob.id);
		// A live session for the friend, so a two-row list can only come from the failed friend
		// request.
		bob.data.put(FriendRoutes.LIVE, Collections.singletonMap("track_key", "t1"));
		signIn(standIn.account);
		UserInfo.setUserKey("signed out elsewhere"); // Bob is live, but the friend list fails
		// Still two rows, the same count as with nobody live.
		assertEquals(2, liveList(Robolectric.buildActivity(LiveSettings.class).setup().get()).getAdapter().getCount());
	}
}
