/*
 * An end-to-end Robolectric test of Twitter posts during a recorded workout. It connects Twitter
 * from the record setup screen through SocialSettings and a sign-in, and turns on a post every
 * mile. It then starts a workout, feeds GPS fixes to SensorDataManager, stops the workout and
 * saves it on RecordFinish. It checks, in order, the statuses the server recorded for annruns: the
 * start post, two mile posts and the post for the saved workout. Each test gets its StandIn from
 * StandIn.signedIn() and calls SocialSteps.restart(), so no social state from an earlier test
 * remains; stop() ends that StandIn.
 */
package com.velvadex.android.socialutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.RecordFinish;
import com.velvadex.android.activity.RecordSetup;
import com.velvadex.android.activity.RecordWorkout;
import com.velvadex.android.activity.SocialSettings;
import com.velvadex.android.activity.components.MmfItemWidget;
import com.velvadex.android.common.SensorDataManager;
import com.velvadex.android.socialutils.SocialProviderFactory.Provider;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.server.TwitterRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialWorkoutPostTest {

    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = StandIn.signedIn();
        SocialSteps.restart();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /**
     * The server is asked again on every call, so each waitFor condition below sees the current
     * count.
     */
    private List<String> tweets() {
        return TwitterRoutes.statuses(standIn.server, "annruns");
    }

    @Test
    public void aRecordedWorkoutIsTweetedAtTheStartEveryMileAndWhenSaved() throws Exception {
        // UserInfoTest shows that the units decide what a distance step measures; English units
        // make it miles, which the expected 'mi' texts rely on.
        UserInfo.setMeasurementUnits(UserInfo.UNITS_ENGLISH);
        RecordSetup setup = Robolectric.buildActivity(RecordSetup.class).setup().get();
        ((MmfItemWidget) setup.findViewById(R.id.twitterRow)).getChildAt(0).performClick();
        SocialSettings settings = Robolectric.buildActivity(SocialSettings.class, SocialSteps.started(SocialSettings.class)).setup().get();
        settings.findViewById(R.id.btnSocialSettingsConnect).performClick();
        SocialSteps.signInToTwitter("annruns");
        SocialSteps.tapRow((ListView) settings.findViewById(R.id.lvSettingsList), 1);
        // The interval settings are written straight through UserInfo: a post every 1 unit of
        // distance, which is a mile with the units above.
        UserInfo.setSocialPostOnInterval(Provider.TWITTER, true);
        UserInfo.setSocialPostOnIntervalUnit(Provider.TWITTER, UserInfo.INTERVAL_UNIT_DISTANCE);
        UserInfo.setSocialPostOnIntervalFrequency(Provider.TWITTER, 1);

        setup.findViewById(R.id.btnBegin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON2).performClick();
        RecordWorkout workout = Robolectric.buildActivity(RecordWorkout.class, SocialSteps.started(RecordWorkout.class)).setup().get();
        long startTime = System.currentTimeMillis();
        // A distance interval counts from the last post. The first mile post comes at about i = 65
        // (1625 m, 1.01 mi). The second needs about 1609 m more and comes at about i = 130 (3250
        // m, 2.02 mi), so the loop must reach 130.
        for (int i = 0; i <= 130; i++) {
            Location location = new Location("gps");
            // 111195 is about the number of metres in one degree on a sphere of 6371 km radius, so
            // each fix lies about 25 m north of the one before.
            location.setLatitude(40 + i * 25 / 111195.0);
            location.setLongitude(-105);
            location.setAccuracy(3f);
            location.setTime(startTime + i * 5000L);
            SensorDataManager.getInstance().onLocationChanged(location);
        }
        // Three statuses means the start post and both mile posts have arrived.
        StandIn.waitFor(() -> tweets().size() == 3);
        workout.findViewById(R.id.btnRecordStop).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish screen is built only from the intent that stopping the workout started.
        Intent finish = SocialSteps.started(RecordFinish.class);
        Robolectric.buildActivity(RecordFinish.class, finish).setup().get().findViewById(R.id.saveButton).performClick();
        // Saving the workout adds the fourth status.
        StandIn.waitFor(() -> tweets().size() == 4);

        List<String> tweets = tweets();
        // Passing the whole list as the message shows every status if the first one differs.
        assertEquals(tweets.toString(), "Time to work out with Velvadex! http://www.trackerapp.example", tweets.get(0));
        assertTrue(tweets.get(1), tweets.get(1).startsWith("1.01 mi in 0:00:0"));
        assertTrue(tweets.get(2), tweets.get(2).startsWith("2.02 mi in 0:00:0"));
        // The last post names the activity and the distance, and ends with a link to the saved
        // workout by its numeric id.
        assertTrue(tweets.get(3), tweets.get(3).matches("Run: 2\\.02 mi in .* http://\\S+/workout/\\d+"));
    }
}
