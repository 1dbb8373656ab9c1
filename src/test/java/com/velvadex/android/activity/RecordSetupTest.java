/*
 * Drives RecordSetup under Robolectric through its option rows. Each row is clicked, the screen or
 * dialog it opens is used, and the row's extra text or the stored setting is checked. Rows and
 * their texts are looked up through SettingsTest's helpers, and started activities are taken with
 * RecordWorkoutTest.started. Results from WorkoutActivities are handed back to the setup with
 * receiveResult. SocialConnect and WorkoutRouteManager are singletons, so logins and routes set
 * here carry over unless reset.
 */
package com.velvadex.android.activity;

import static com.velvadex.android.activity.RecordWorkoutTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.actionbarsherlock.widget.SearchView;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.common.TireSize;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.storage.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The options RecordSetup offers before a workout, each changed through the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetupTest {

	/**
	 * Signed-in server for each test.
	 */
	private StandIn standIn;
	/**
	 * The RecordSetup under test, built by each test after it prepares server state.
	 */
	private RecordSetup setup;

	@Before
	public void signIn() throws Exception {
		standIn = StandIn.signedIn();
		SocialConnect.getInstance().logout(); // connected to no social network yet
	}

	@After
	public void stop() {
		// Logs out again so a connection made by a test does not carry into the next one.
		SocialConnect.getInstance().logout();
		standIn.stop();
	}

	/**
	 * The row with the given id on the setup screen.
	 */
	private View row(int id) {
		return SettingsTest.row(setup, id);
	}

	/**
	 * Extra text of that row, where the current choice is shown.
	 */
	private String extra(int id) {
		return SettingsTest.text(row(id), R.id.tvMmfItemExtra);
	}

	/** The activity types listed on each page of the screen, page by page. */
	private static List<List<String>> pages(WorkoutActivities types) {
		List<List<String>> pages = new ArrayList<List<String>>();
		ViewGroup pager = (ViewPager) types.findViewById(R.id.pager);
		// Each ViewPager child holds one list, and the result keeps the pager's child order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
			List<String> names = new ArrayList<String>();
			for (int j = 0; j < list.getAdapter().getCount(); j++) {
				names.add(((WorkoutActivity) list.getAdapter().getItem(j)).getActivityTypeName());
			}
			pages.add(names);
		}
		return pages;
	}

	/**
	 * Depth-first search for the first view of the given type. The loop only descends while the
	 * current view is not a match and is a ViewGroup, so a matching group is returned itself and
	 * not a child; null means no match.
	 */
	private static <T> T find(View view, Class<T> type) {
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	@Test
	public void theActivityTypeIsFoundOnTheAllTabByItsKeywordAndThenListedAsRecent() throws Exception {
		setup = Robolectric.buildActivity(RecordSetup.class).setup().get();
		row(R.id.activityTypeRow).performClick();
		Intent opened = started(setup, WorkoutActivities.class);
		ActivityController<WorkoutActivities> controller = Robolectric.buildActivity(WorkoutActivities.class, opened).setup();
		WorkoutActivities types = controller.get();
		// Page 1 lists six types once loaded.
		StandIn.waitFor(() -> pages(types).get(1).size() == 6);
		((TabHost) types.findViewById(android.R.id.tabhost)).setCurrentTabByTag("all");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the all tab's menu offers search
		// the tab comes back as the screen is made again, before its views restore their own state
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		WorkoutActivities again = Robolectric.buildActivity(WorkoutActivities.class, opened).create(state).get();
		assertEquals("all", ((TabHost) again.findViewById(android.R.id.tabhost)).getCurrentTabTag());

		// Searching for indoor narrows page 1 to Treadmill Run and empties page 0.
		find(types.getWindow().getDecorView(), SearchView.class).setQuery("indoor", false);
		StandIn.waitFor(() -> pages(types).get(1).equals(Collections.singletonList("Treadmill Run")));
		assertTrue(pages(types).get(0).isEmpty());
		((ListView) ((ViewPager) types.findViewById(R.id.pager)).getChildAt(1).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Hands the picked type back to the setup as its activity result.
		shadowOf(setup).receiveResult(opened, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("Treadmill Run", extra(R.id.activityTypeRow));
		// A treadmill run makes the route row show notTrackable.
		assertEquals(setup.getString(R.string.notTrackable), extra(R.id.routeRow));
		setup.routeResponse(2, "River loop", 77); // a route that ends loading after the switch
		assertEquals(setup.getString(R.string.notTrackable), extra(R.id.routeRow));

		row(R.id.activityTypeRow).performClick();
		WorkoutActivities reopened = Robolectric.buildActivity(WorkoutActivities.class, started(setup, WorkoutActivities.class)).setup().get();
		// Reopened, page 0 lists only the picked type.
		StandIn.waitFor(() -> pages(reopened).get(0).equals(Collections.singletonList("Treadmill Run")));
	}

	@Test
	public void theRouteIsRemovedAndTheEquipmentLiveAndAutoPostingRowsChangeTheirSettings() throws Exception {
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("route_id", 77);
		route.put("route_name", "River loop");
		// Route 77 is put on the server and loaded into the WorkoutRouteManager singleton before
		// the setup screen reads it.
		standIn.account.data.put("routes", new LinkedHashMap<String, Object>(Collections.singletonMap("77", route)));
		WorkoutRouteManager.getInstance().getRoute(RuntimeEnvironment.getApplication(), 77, null);
		StandIn.waitFor(() -> "River loop".equals(WorkoutRouteManager.getInstance().getRouteName()));
		// Declares this system feature on the package manager before RecordSetup is built.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("com.dsi.ant.antradio_library", true);
		setup = Robolectric.buildActivity(RecordSetup.class).setup().get();
		assertEquals("River loop", extra(R.id.routeRow));
		// The secondary icon on the route row removes the route: the row reads New route and the
		// id returns to 0.
		row(R.id.routeRow).findViewById(R.id.ivMmfItemSecondary).performClick();
		assertEquals("New route", extra(R.id.routeRow));
		assertEquals(0, WorkoutRouteManager.getInstance().getRouteId());

		row(R.id.tireRow).performClick();
		// Tire item 2 is stored as selected tire 2 and shown as 700x28c.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, TireSize.getSelectedTire());
		assertEquals("700x28c", extra(R.id.tireRow));
		// Clicking the live tracking row turns the setting on.
		row(R.id.liveTrackingRow).performClick();
		assertTrue(UserInfo.getLiveTracking());
		row(R.id.sensorsRow).performClick();
		// The sensors row must open SensorSettings.
		started(setup, SensorSettings.class);
		row(R.id.twitterRow).performClick();
		// The Twitter and Facebook rows both open SocialSettings, told apart by the PROVIDER_KEY
		// extra.
		assertEquals("twitter", started(setup, SocialSettings.class).getStringExtra(SocialSettings.PROVIDER_KEY));

		row(R.id.facebookRow).performClick();
		assertEquals("facebook", started(setup, SocialSettings.class).getStringExtra(SocialSettings.PROVIDER_KEY));
	}
}
