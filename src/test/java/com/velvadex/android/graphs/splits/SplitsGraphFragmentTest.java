package com.velvadex.android.graphs.splits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.activity.dialog.PremiumUpgradeDialog;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.dal.workouts.pending.WorkoutConverter;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.workout.WorkoutLoadedEvent;
import com.velvadex.android.workout.WorkoutModel;
import com.ua.sdk.workout.Workout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SplitsGraphFragmentTest {

	private StandIn standIn;

	@Before
	public void signIn() throws Exception {
		standIn = StandIn.signedIn();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void drawsOneBarPerKilometerOfTheLoadedWorkoutAndOffersUnpaidUsersTheUpgrade() throws Exception {
		UserInfo.setMeasurementUnits(UserInfo.UNITS_METRIC);
		HostActivity host = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(RuntimeEnvironment.getApplication(), SplitsGraphFragment.class, null)).setup().get();
		assertEquals(View.VISIBLE, host.findViewById(R.id.errorText).getVisibility());

		// A recorded 2.5 km run: 300 s for the first kilometer, 360 s for the second, then half a kilometer.
		List<com.velvadex.android.dal.workouts.TimeSeries> rows = new ArrayList<com.velvadex.android.dal.workouts.TimeSeries>();
		long[] seconds = {0, 150, 300, 480, 660, 810};
		for (int i = 0; i < seconds.length; i++) {
			rows.add(new com.velvadex.android.dal.workouts.TimeSeries(1L, seconds[i] * 1000, seconds[i] * 1000, i == 0 ? 0.0 : 500.0,
					null, null, null, null, null, null, null));
		}
		WorkoutInfo recorded = new WorkoutInfo();
		recorded.setLocalId(1L);
		recorded.setActivityTypeId(16);
		Workout workout = new WorkoutConverter(RuntimeEnvironment.getApplication()).toUaSdkWorkout(recorded, null, rows);
		ActivityTypeManagerHelper helper = new ActivityTypeManagerHelper(host);
		host.getObjectGraph().get(EventBus.class).post(new WorkoutLoadedEvent(new WorkoutModel(workout, helper.getSelectedRecordActivityType()), null));

		SplitsGraphView graph = (SplitsGraphView) host.findViewById(R.id.graphView);
		StandIn.waitFor(() -> graph.graphData != null);
		assertEquals(View.VISIBLE, graph.getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.errorText).getVisibility());
		assertEquals(3, graph.graphData.items.size());
		assertEquals(0.3, graph.graphData.items.get(0).value, 1e-9);
		assertEquals(0.36, graph.graphData.items.get(1).value, 1e-9);
		assertEquals(500, graph.graphData.items.get(2).distance, 1e-9);
		assertTrue(graph.graphData.items.get(1).complete && !graph.graphData.items.get(2).complete);

		host.findViewById(R.id.settings).performClick();
		StandIn.waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("SplitsPremiumUpgrade") instanceof PremiumUpgradeDialog);
	}
}
