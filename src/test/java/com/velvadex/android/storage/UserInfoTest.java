/*
 * Checks three behaviours of UserInfo's stored settings. logout() clears per-user values and keeps
 * the handset ones. The post-on-start and post-on-interval flags read false until the network's
 * allow-post flag is set. The interval check measures distance or minutes from the last recorded
 * post.
 */
package com.velvadex.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /** Stands for either provider enum the callers pass (SocialProviderFactory.Provider, SocialNetwork). */
    enum Network { FACEBOOK, TWITTER }

    @Test
    public void logoutForgetsTheUserButKeepsTheHandsetSettings() {
        UserInfo.setIsLoggedIn(true);
        UserInfo.setUserId("42");
        UserInfo.setUserName("runner");
        UserInfo.setPassword("secret");
        UserInfo.setUserInfoDataBoolean("isPremiumUser", true);
        UserInfo.setLiveTracking(true);
        UserInfo.setMeasurementUnits("metric");
        UserInfo.setVersionCode(20400);
        UserInfo.setUserInfoDataLong("UserSpecificLong_workoutId", 7L);

        UserInfo.logout();

        assertFalse(UserInfo.getIsLoggedIn());
        assertTrue(UserInfo.getIsAuthenticated());
        assertNull(UserInfo.getUserId());
        // The long form of the id is null after logout, not zero.
        assertNull(UserInfo.getUserIdAsLong());
        assertNull(UserInfo.getUserName());
        assertNull(UserInfo.getPassword());
        assertFalse(UserInfo.getUserInfoDataBoolean("isPremiumUser"));
        // Premium and live-tracking values belong to the user and are cleared with it.
        assertFalse(UserInfo.getLiveTracking());
        assertFalse(UserInfo.isEnglishUnits());
        // The version code and keys with the UserSpecificLong_ prefix survive logout.
        assertEquals(20400, UserInfo.getVersionCode());
        assertEquals(7L, UserInfo.getUserInfoDataLong("UserSpecificLong_workoutId"));
    }

    @Test
    public void postingOnStartAndAtIntervalsWaitsForTheNetworksAllowPost() {
        UserInfo.setSocialPostOnStart(Network.FACEBOOK, true);
        UserInfo.setSocialPostOnInterval(Network.FACEBOOK, true);
        UserInfo.setSocialPostOnFinish(Network.FACEBOOK, true);

        // Both read false because allow-post is not yet set for FACEBOOK, while the finish flag
        // below does not depend on it.
        assertFalse(UserInfo.getSocialPostOnStart(Network.FACEBOOK));
        assertFalse(UserInfo.getSocialPostOnInterval(Network.FACEBOOK));
        // The second argument is not a default value: TWITTER, never set, still reads false with
        // it below. Here it returns the stored flag without the allow-post gate.
        assertTrue(UserInfo.getSocialPostOnStart(Network.FACEBOOK, true));
        assertTrue(UserInfo.getSocialPostOnFinish(Network.FACEBOOK));

        UserInfo.setSocialAllowPost(Network.FACEBOOK, true);
        assertTrue(UserInfo.getSocialPostOnStart(Network.FACEBOOK));
        assertTrue(UserInfo.getSocialPostOnInterval(Network.FACEBOOK));
        assertFalse(UserInfo.getSocialPostOnStart(Network.TWITTER, true));
    }

    @Test
    public void aDistanceIntervalCountsFromTheLastPostAndRestartsWithANewWorkout() {
        UserInfo.setMeasurementUnits("metric");
        UserInfo.setSocialPostOnIntervalUnit(Network.TWITTER, "distance");
        UserInfo.setSocialPostOnIntervalFrequency(Network.TWITTER, 2);

        // Metric units and a frequency of 2 make the step 2000 m: 1999 m is short of it, and 2000
        // m is enough.
        assertFalse(UserInfo.getSocialPostedInterval(Network.TWITTER, 1999f, 600000));
        assertTrue(UserInfo.getSocialPostedInterval(Network.TWITTER, 2000f, 600000));

        UserInfo.updateSocialPostedInterval(Network.TWITTER, 2000f, 600000);
        // After the post at 2000 m the next one is due at 4000 m: 3500 m fails and 4000 m passes.
        assertFalse(UserInfo.getSocialPostedInterval(Network.TWITTER, 3500f, 900000));
        assertTrue(UserInfo.getSocialPostedInterval(Network.TWITTER, 4000f, 1000000));

        // A new workout: distance and time start again below the last post.
        assertTrue(UserInfo.getSocialPostedInterval(Network.TWITTER, 2100f, 500000));
    }

    @Test
    public void aTimeIntervalIsTheFrequencyInMinutes() {
        UserInfo.setSocialPostOnIntervalFrequency(Network.FACEBOOK, 10);

        // No unit is set here, so the interval is counted in time: frequency 10 means 600000 ms,
        // so 599999 ms fails and 600000 ms passes, whatever the 5000 m distance.
        assertFalse(UserInfo.getSocialPostedInterval(Network.FACEBOOK, 5000f, 599999));
        assertTrue(UserInfo.getSocialPostedInterval(Network.FACEBOOK, 5000f, 600000));
    }
}
