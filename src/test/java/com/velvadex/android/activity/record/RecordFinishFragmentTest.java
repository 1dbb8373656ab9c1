package com.velvadex.android.activity.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutActivityDatabase;
import com.velvadex.android.dal.workouts.WorkoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordFinishFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StandIn standIn;

	/** A run was recorded and stopped. */
	@Before
	public void record() throws Exception {
		standIn = StandIn.signedIn();
		WorkoutActivityDatabase.getInstance().prepare();
		for (WorkoutActivity type : new WorkoutManager(context).getWorkoutActivitiesBlocking(false)) {
			if (type.activityTypeName.equals("Run")) {
				WorkoutManager.saveWorkoutActivity(type);
			}
		}
		SaveManager.updateLocalId();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private HostActivity open() throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(context, RecordFinishFragment.class, RecordFinishFragment.createArgs())).setup().get();
		StandIn.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return ((TextView) host.findViewById(R.id.activityType)).length() > 0;
		});
		return host;
	}

	@Test
	public void showsTheRecordedWorkout() throws Exception {
		HostActivity host = open();
		assertEquals("Run", ((TextView) host.findViewById(R.id.activityType)).getText().toString());
		assertEquals(context.getString(R.string.privacyPublic), ((TextView) host.findViewById(R.id.txtPrivacySetting)).getText().toString());
	}
}
