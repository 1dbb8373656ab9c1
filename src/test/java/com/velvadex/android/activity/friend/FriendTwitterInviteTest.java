/*
 * Drives the Twitter branch of the friend-invite flow from start to finish under Robolectric.
 * FriendInvite is opened with the TWITTER screen extra, finishes at once and starts a
 * HostActivity, which the test builds from that started intent. The host shows the invite message.
 * Tapping its send button hides the button, shows a check mark, posts the message as a status for
 * the signed-in Twitter user on the StandIn's server, and logs a SOCIAL_ADD_FRIEND analytics event
 * labelled Twitter.
 */
package com.velvadex.android.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.FriendInvite;
import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.AnalyticsLogCache;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.socialutils.SocialResponse;
import com.velvadex.android.socialutils.SocialResponseListener;
import com.velvadex.android.socialutils.SocialSteps;
import com.velvadex.server.TwitterRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendTwitterInviteTest {

    @Test
    public void friendInvitesTwitterBranchOpensTheInviteWhoseButtonTweetsTheShownMessage() throws Exception {
        StandIn standIn = StandIn.signedIn();
        // Clears any earlier SocialConnect state so the login below starts from a fresh singleton.
        SocialConnect.getInstance().killSocialConnect();
        // The user has connected Twitter.
        SocialConnect.getInstance().login(SocialProviderFactory.Provider.TWITTER, Robolectric.buildActivity(Activity.class).setup().get(),
                new SocialResponseListener.ResponseListener() {
                    public void response(SocialResponse response) {
                    }

                    public void response(List<SocialResponse> responses) {
                    }

                    public void postStarted() {
                    }

                    public void postCanceled() {
                    }
                });
        SocialSteps.signInToTwitter("ann");
        Activity invite = Robolectric.buildActivity(FriendInvite.class, new Intent().putExtra("screen", FriendInvite.TWITTER)).setup().get();
        // FriendInvite only forwards: it has already finished, and the screen it started is read
        // next.
        assertTrue(invite.isFinishing());

        HostActivity host = Robolectric.buildActivity(HostActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        assertEquals("Invite", host.getSupportActionBar().getTitle());
        assertEquals("I track my workouts with Velvadex. Join me: http://trackerapp.example",
                ((TextView) host.findViewById(R.id.tvTwitterMessage)).getText().toString());

        View tweet = host.findViewById(R.id.btnTwitterSend);
        tweet.performClick();
        assertEquals(View.GONE, tweet.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ivTweetChecked).getVisibility());
        // The tweet goes out asynchronously, so the test polls the user's status list on the
        // server instead of asserting right after the click.
        StandIn.waitFor(() -> TwitterRoutes.statuses(standIn.server, "ann")
                .contains("I track my workouts with Velvadex. Join me: http://trackerapp.example"));
        // Reads the first event recorded under SOCIAL_ADD_FRIEND from the AnalyticsLogCache held
        // in the host's object graph.
        Map<?, ?> event = (Map<?, ?>) host.getObjectGraph().get(AnalyticsLogCache.class).getEvents()
                .get(AnalyticsManager.EventCategory.SOCIAL_ADD_FRIEND).get(0);
        assertEquals("Twitter", event.get("label"));
        standIn.stop();
    }
}
