/*
 * Exercises the screen shown after a workout is recorded, with RecordFinishFragment hosted inside
 * a HostActivity. Each test starts from a signed-in StandIn with a Run saved locally. It opens the
 * fragment through open() or its own controller, then waits until the activity-type label is
 * filled, which marks the fragment as loaded. Tests then drive the views, menu and dialogs. They
 * check the screen, the activities it starts, its activity result, or the workout that lands in
 * the StandIn account's data under "workouts". stop() shuts the StandIn down after every test so
 * none shares its state.
 */
package com.velvadex.android.activity.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutActivityDatabase;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.social.SocialNetwork;
import com.velvadex.android.socialutils.FacebookLogin;
import com.velvadex.android.socialutils.FacebookReauth;
import com.velvadex.android.socialutils.SocialSteps;
import com.velvadex.android.storage.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RecordFinishFragmentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Created fresh in record() before every test and stopped in stop(); tests read its server and
	 * account.
	 */
	private StandIn standIn;

	/** A run was recorded and stopped. */
	@Before
	public void record() throws Exception {
		standIn = StandIn.signedIn();
		// Prepares the workout-activity database before the activity types are read from it.
		WorkoutActivityDatabase.getInstance().prepare();
		// Reads the type list blocking and saves only the type named "Run", so every test starts
		// with a Run unless it overrides it.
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

	/**
	 * Builds a HostActivity showing RecordFinishFragment with the given arguments and waits until
	 * the activity-type label has text. Each poll idles the main looper first, because the label
	 * is filled by posted work that would not run otherwise.
	 */
	private HostActivity open(Bundle args) throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(context, RecordFinishFragment.class, args)).setup().get();
		StandIn.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return ((TextView) host.findViewById(R.id.activityType)).length() > 0;
		});
		return host;
	}

	@Test
	public void showsTheRecordedWorkout() throws Exception {
		HostActivity host = open(RecordFinishFragment.createArgs());
		assertEquals("Run", ((TextView) host.findViewById(R.id.activityType)).getText().toString());
		assertEquals(context.getString(R.string.privacyPublic), ((TextView) host.findViewById(R.id.txtPrivacySetting)).getText().toString());
	}

	@Test
	public void theActivityTypeIsPickedByName() throws Exception {
		HostActivity host = open(RecordFinishFragment.createArgs());
		// Tapping the type row starts a picker, which is built as its own HostActivity from that
		// intent.
		host.findViewById(R.id.activityTypeRow).performClick();
		Intent picker = shadowOf(host).getNextStartedActivity();
		HostActivity types = Robolectric.buildActivity(HostActivity.class, picker).setup().get();
		ListView list = (ListView) types.findViewById(android.R.id.list);
		// Steps through the adapter's rows by index until one renders "Walk", giving that row's
		// position for the click.
		int walk = 0;
		while (!"Walk".equals(((TextView) list.getAdapter().getView(walk, null, list)).getText().toString())) {
			walk++;
		}
		shadowOf(list).performItemClick(walk);
		// The picker's result is handed back to the record screen by hand, since Robolectric does
		// not route results between activities; the looper is then idled so the label updates.
		shadowOf(host).receiveResult(picker, Activity.RESULT_OK, shadowOf(types).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Walk", ((TextView) host.findViewById(R.id.activityType)).getText().toString());
	}

	@Test
	public void aWorkoutOfNoMovementGroupGetsTheGeneralNotesHint() throws Exception {
		// Overrides the saved type with activity type 50, which the screen shows as "Weight
		// Lifting"; for that type the notes field gets the general workout hint.
		WorkoutManager.saveWorkoutActivity(new WorkoutManager(context).getWorkoutActivityBlocking(50));
		HostActivity host = open(RecordFinishFragment.createArgs());
		assertEquals("Weight Lifting", ((TextView) host.findViewById(R.id.activityType)).getText().toString());
		assertEquals(context.getString(R.string.workoutNotesHintWorkout), ((TextView) host.findViewById(R.id.notes)).getHint().toString());
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> uploaded() throws Exception {
		StandIn.waitFor(() -> standIn.account.data.get("workouts") != null && !((Map<?, ?>) standIn.account.data.get("workouts")).isEmpty());
		return ((Map<String, Map<String, Object>>) standIn.account.data.get("workouts")).values().iterator().next();
	}

	@Test
	public void savesTheNameNotesBadgeAndTwitterChoice() throws Exception {
		// Starts with Twitter posting off, so tapping the share toggle has to sign in and turn it
		// on.
		UserInfo.setSocialPostOnFinish(SocialNetwork.TWITTER, false);
		HostActivity host = open(RecordFinishFragment.createArgs());
		((TextView) host.findViewById(R.id.workoutName)).setText("Hill loop");
		((TextView) host.findViewById(R.id.notes)).setText("windy");
		ViewGroup badges = (ViewGroup) host.findViewById(R.id.rateMyWorkout);
		// Badges arrive asynchronously; the first one is tapped once any exist.
		StandIn.waitFor(() -> badges.getChildCount() > 0);
		badges.getChildAt(0).performClick();
		SocialSteps.restart();
		host.findViewById(R.id.shareTwitterPost).performClick();
		SocialSteps.signInToTwitter("ann");
		// The Twitter choice is stored only after sign-in finishes, so the test waits for the flag
		// before saving.
		StandIn.waitFor(() -> UserInfo.getSocialPostOnFinish(SocialNetwork.TWITTER));
		ShadowAlertDialog.reset(); // the sign-in's progress dialog
		Menu menu = new RoboMenu(host);
		host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu); // the action bar's menu, with the screen's save
		host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(RecordFinishFragment.SAVE));
		// Saving shows a dialog, and its positive button starts the app's own market details page,
		// asserted below.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), shadowOf(host).getNextStartedActivity().getData());
		Map<String, Object> workout = uploaded();
		assertEquals("Hill loop", workout.get("workout_description"));
		// Only the start of the notes is checked: the saved text is the typed "windy" followed by
		// " #" and more.
		assertTrue(((String) workout.get("notes")).startsWith("windy #"));
	}

	@Test
	public void facebookSharingSignsInThenAsksToPublish() throws Exception {
		// Facebook posting starts off and no session is active, so tapping share must first sign
		// in through FacebookLogin and then ask for publish rights through FacebookReauth.
		UserInfo.setSocialPostOnFinish(SocialNetwork.FACEBOOK, false);
		Session.setActiveSession(null);
		SocialSteps.restart();
		HostActivity host = open(RecordFinishFragment.createArgs());
		host.findViewById(R.id.shareFbPost).performClick();
		// Building the login screen that the share tap started finishes the sign-in; the reauth
		// screen only has to have been started.
		Robolectric.buildActivity(FacebookLogin.class, SocialSteps.started(FacebookLogin.class)).setup();
		SocialSteps.started(FacebookReauth.class);
		assertTrue(UserInfo.getSocialPostOnFinish(SocialNetwork.FACEBOOK));
	}

	@Test
	public void aDiscardLeavesNoPendingWorkout() throws Exception {
		HostActivity host = open(RecordFinishFragment.createArgs());
		// Back asks whether to discard, and confirming finishes the host.
		host.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(host::isFinishing);
		// Reopening with fresh arguments finishes at once, which shows that the discard left no
		// workout to finish.
		HostActivity again = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(context, RecordFinishFragment.class, RecordFinishFragment.createArgs())).setup().get();
		StandIn.waitFor(again::isFinishing);
	}

	@Test
	public void anExternalCallerGetsTheSavedWorkoutAsItsResult() throws Exception {
		// Opened with createArgs("app", true), the screen saves straight from SAVE with no dialog
		// and returns the workout to its caller as the activity result.
		HostActivity host = open(RecordFinishFragment.createArgs("app", true));
		host.onMenuItemSelected(0, new RoboMenuItem(RecordFinishFragment.SAVE));
		StandIn.waitFor(host::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals(String.valueOf(standIn.account.id), shadowOf(host).getResultIntent().getStringExtra("user_id"));
		// The Run saved in record() comes back as activity type id 16.
		assertEquals("16", String.valueOf(shadowOf(host).getResultIntent().getExtras().get("activity_type_id")));
	}

	@Test
	public void aPhotoPickedFromTheGalleryJoinsThePhotoList() throws Exception {
		// Uses its own controller rather than open() so the activity can be paused and resumed
		// around the gallery result.
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class,
				HostActivity.createIntent(context, RecordFinishFragment.class, RecordFinishFragment.createArgs())).setup();
		HostActivity host = controller.get();
		StandIn.waitFor(() -> ((TextView) host.findViewById(R.id.activityType)).length() > 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 6×4 PNG is registered as the content behind the photo URI, so the fragment decodes a
		// real image from the content resolver.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://media/external/images/1");
		shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// Pausing before callOnActivityResult and resuming afterwards follows the lifecycle order
		// Android uses when a picker returns.
		controller.pause();
		shadowOf(host).callOnActivityResult(1234, Activity.RESULT_OK, new Intent().setData(photo));
		controller.resume();
		// The photo's view is found by a tag equal to its URI string; the test then waits for the
		// view to get a drawable.
		ImageView shown = (ImageView) host.findViewById(R.id.horizontal_scroll_photo_viewer).findViewWithTag(photo.toString());
		StandIn.waitFor(() -> shown.getDrawable() != null);
	}
}
