/*
 * Checks every screen: from Launcher through Loading to Dashboard, then each screen started the
 * way its callers start it, from a blank caller activity. open() builds each started screen from
 * its intent and runs the main looper. It fails if the screen has no content, is finishing, or
 * shows an alert with the activityError message. The list of consumers is where a new screen gets
 * added.
 */
package com.velvadex.android.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.sensor.HwSensorEnum;
import com.velvadex.android.socialutils.SocialProviderFactory.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each screen, opened as its callers open it for a signed-in user, shows its layout and no error. */
    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        StandIn standIn = StandIn.signedIn();
        // the handset's contacts: none
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.Contacts.CONTENT_URI, new RoboCursor());

        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Launcher's newest started intent must open Loading.
        Activity loading = open(shadowOf(launcher).getNextStartedActivity());
        assertTrue(loading instanceof Loading);
        // Loading moves on only after the main looper has run for a while, and 3 s is enough to
        // reach Dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(open(shadowOf(loading).getNextStartedActivity()) instanceof Dashboard);

        // RecordFinish and WorkoutDetail take a workout, and an empty WorkoutInfo with the saved
        // privacy is enough for them to open.
        WorkoutInfo workoutInfo = new WorkoutInfo();
        workoutInfo.setPrivacy(WorkoutManager.getSavedWorkoutPrivacy());
        // Each entry opens one screen from the given caller, passing the extras its callers pass,
        // such as the route mode, the social provider or a search string.
        List<Consumer<Activity>> shows = Arrays.asList(
                c -> WebViewWindow.showFaq(7, c),
                c -> Settings.show(4, c),
                c -> HiddenSettings.show(0, c),
                c -> ReportIssue.show(0, c),
                c -> Profile.show(5, c),
                c -> ProfileStatistics.show(0, c),
                c -> ProfileStatisticsEdit.show(1, c),
                c -> StatsSelector.show("recordWorkoutCell1", 0, c),
                c -> LiveSettings.show(6, c),
                c -> LiveTracking.show(0, c, "k1", "12"),
                c -> SensorSettings.show(2, c),
                c -> WorkoutActivities.show(0, c),
                c -> RecordSetup.show(1, c),
                c -> c.startActivity(RecordFinish.createIntent(workoutInfo,
                        WorkoutManager.getUsersWorkoutActivity(c), false, c)),
                c -> SocialSettings.show(Provider.FACEBOOK, 0, c),
                c -> SocialInterval.show(Provider.TWITTER, 1, c),
                c -> Friends.show(0, c),
                c -> c.startActivity(new Intent(c, FriendsSearch.class)),
                c -> c.startActivity(new Intent(c, FriendContactSearch.class)),
                c -> c.startActivity(new Intent(c, FriendInvite.class).putExtra("screen", 1)),
                c -> c.startActivity(new Intent(c, FriendMmfInvite.class).putExtra("mmfsearch", "ann")),
                c -> RecordWorkout.show(1, c),
                c -> WorkoutDetail.forward(workoutInfo, true, c),
                c -> WorkoutEdit.show(2, c),
                c -> Workouts.show(3, c),
                c -> Routes.show(Routes.RouteMode.HOME, 8, c),
                c -> Routes.show(Routes.RouteMode.PREWORKOUT, 1, 11, 0, c),
                c -> Store.show(11, c),
                c -> About.show(0, c),
                c -> VoiceFeedback.show(0, c),
                c -> SensorConnect.show(HwSensorEnum.HEART_RATE.getId(), 0, c),
                c -> c.startActivity(CoachingSetup.createIntent(c)));
        for (Consumer<Activity> show : shows) {
            // A fresh caller for each entry makes its newest started intent the screen that entry
            // opened.
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            show.accept(caller);
            open(shadowOf(caller).getNextStartedActivity());
        }
        standIn.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        // The screen class is looked up by the name in the intent's component, so every entry must
        // start an explicit intent.
        Class<? extends Activity> screenClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        // Runs posted work so that dialogs the screen shows on start are visible to the check
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        String name = screenClass.getSimpleName();
        // A child under android.R.id.content means a layout was set.
        assertTrue(name, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
        assertFalse(name, screen.isFinishing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                // String.valueOf turns a null message into text, so alerts without a message pass.
                assertNotEquals(name, screen.getString(R.string.activityError),
                        String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return screen;
    }
}
