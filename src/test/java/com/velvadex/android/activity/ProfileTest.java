/*
 * Covers the profile screens under Robolectric: Profile's workout summary, ProfileStatistics
 * showing the stored profile, and ProfileStatisticsEdit saving changes back. Workouts are put on
 * the server with upload before a screen opens. The profile record is read and written through the
 * account's data map, so each expected string traces back to server data and the units set in
 * UserInfo. Setting UserInfo's key to an unknown value is how each test makes a request fail.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.common.DateTime;
import com.velvadex.android.dal.workouts.CreateWorkoutRequest;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.storage.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = StandIn.signedIn();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/**
	 * Text of the TextView with the given id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a workout with the given name, start year, distance in miles and time in seconds, and
	 * sends it straight to the server with CreateWorkoutRequest.
	 */
	private void upload(String name, int year, double miles, int seconds) throws Exception {
		WorkoutInfo workout = new WorkoutInfo();
		DateTime start = new DateTime();
		start.setDate(year, 5, 1);
		workout.setStartTime(start);
		workout.setName(name);
		workout.setDistance(miles);
		workout.setTimeTaken(seconds);
		new CreateWorkoutRequest("ann", "secret", true, workout).doRequest();
	}

	@Test
	public void profileShowsTheSummaryOfTheSavedWorkoutsAndClosesOnALoadError() throws Exception {
		UserInfo.setMeasurementUnits("metric");
		// With an unknown key the profile load fails, and the screen must finish.
		UserInfo.setUserKey("expired");
		Activity failed = Robolectric.buildActivity(Profile.class).setup().get();
		StandIn.waitFor(failed::isFinishing);

		UserInfo.setUserKey(standIn.account.key);
		// These are uploaded in this order, yet the 2024 run is shown as the last workout, so the
		// date decides and not the upload order.
		upload("Evening run", 2024, 3.5, 1805);
		upload("Old walk", 2020, 1.5, 3600);
		Activity profile = Robolectric.buildActivity(Profile.class).setup().get();
		StandIn.waitFor(() -> !text(profile, R.id.tTotalTimeValue).isEmpty());
		assertEquals("ann", text(profile, R.id.tvUser));
		assertEquals("ann@example.org", text(profile, R.id.tvEmail));
		// In metric units, 3.5 mi × 1.609344 = 5.63 km, and 1805 s shows as 00:30:05.
		assertEquals("Evening run\n00:30:05\n5.63 km", text(profile, R.id.tLastWorkoutValue));
		// Totals add both workouts: 5.0 mi = 8.05 km, and 1805 + 3600 = 5405 s = 1:30:05.
		assertEquals("8.05 km", text(profile, R.id.tTotalDistanceValue));
		assertEquals("1:30:05", text(profile, R.id.tTotalTimeValue));
	}

	@Test
	public void statisticsShowTheStoredProfileInTheUsersUnitsWithTheAvatar() throws Exception {
		// English units; the asserts read the stored height and weight as inches and pounds.
		UserInfo.setMeasurementUnits("english");
		Map<String, String> stored = new HashMap<String, String>();
		stored.put("birthdate", "1980-05-17");
		stored.put("sex", "M");
		stored.put("height", "70");
		stored.put("weight", "170");
		standIn.account.data.put("profile", stored);

		Activity statistics = Robolectric.buildActivity(ProfileStatistics.class).setup().get();
		ImageView avatar = (ImageView) statistics.findViewById(R.id.ivProfileImage);
		StandIn.waitFor(() -> avatar.getDrawable() != null);
		assertEquals("ann", text(statistics, R.id.tvUser));
		assertEquals("ann@example.org", text(statistics, R.id.tvEmail));
		assertEquals("May 17, 1980", text(statistics, R.id.tvDobText));
		// 70 inches shows as 5 feet 10.
		assertEquals("5' 10\"", text(statistics, R.id.tvHeightText));
		assertEquals("170 lbs", text(statistics, R.id.tvWeightText));
		assertEquals("Male", text(statistics, R.id.tvGenderText));
		assertEquals(50, avatar.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aNewUserEditsTheProfileInMetricUnitsAndSeesItBack() throws Exception {
		UserInfo.setMeasurementUnits("metric");
		Activity statistics = Robolectric.buildActivity(ProfileStatistics.class).setup().get();
		StandIn.waitFor(() -> !text(statistics, R.id.tvEmail).isEmpty());
		// Opens the edit screen through the statistics menu.
		shadowOf(statistics).clickMenuItem(-100663289);
		Intent editIntent = shadowOf(statistics).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(ProfileStatisticsEdit.class, editIntent).setup().get();
		StandIn.waitFor(() -> !text(edit, R.id.tvEmail2).isEmpty());
		// With no stored profile, the edit screen starts from this date.
		assertEquals("Feb 1, 1977", text(edit, R.id.tvDobText));

		edit.findViewById(R.id.btnStatDob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 6 is July.
		picker.updateDate(1985, 6, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> text(edit, R.id.tvDobText).equals("Jul 9, 1985"));
		edit.findViewById(R.id.btnStatGender).performClick();
		// Item 1 of the gender choices, saved below as F.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) edit.findViewById(R.id.etStatHeightFeet)).setText("170");
		((EditText) edit.findViewById(R.id.etStatWeight)).setText(".");

		// With an unknown key, the first save fails with the Not signed in message and the edit
		// screen stays open.
		UserInfo.setUserKey("expired");
		shadowOf(edit).clickMenuItem(-100663288);
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Not signed in", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		UserInfo.setUserKey(standIn.account.key);
		((EditText) edit.findViewById(R.id.etStatWeight)).setText("60");
		// Saving with the real key finishes the screen with RESULT_OK.
		shadowOf(edit).clickMenuItem(-100663288);
		StandIn.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Stored in inches and pounds: 170 cm / 2.54 = 66.9, rounded to 67; 60 kg × 2.20462 =
		// 132.277.
		assertEquals("{birthdate=1985-07-09, sex=F, height=67, weight=132.27736}",
				String.valueOf(standIn.account.data.get("profile")));

		// Delivers the edit result so the statistics screen reloads.
		shadowOf(statistics).receiveResult(editIntent, Activity.RESULT_OK, null);
		StandIn.waitFor(() -> !text(statistics, R.id.tvDobText).isEmpty());
		assertEquals("Jul 9, 1985", text(statistics, R.id.tvDobText));
		// Shown back in the metric units that were entered.
		assertEquals("170 cm", text(statistics, R.id.tvHeightText));
		assertEquals("60 kg", text(statistics, R.id.tvWeightText));
		assertEquals("Female", text(statistics, R.id.tvGenderText));
	}
}
