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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendTwitterInviteTest {

    @Test
    public void friendInvitesTwitterBranchOpensTheInviteWhoseButtonTweetsTheShownMessage() throws Exception {
        StandIn standIn = StandIn.signedIn();
        SocialConnect.getInstance().killSocialConnect();
        Activity invite = Robolectric.buildActivity(FriendInvite.class, new Intent().putExtra("screen", FriendInvite.TWITTER)).setup().get();
        assertTrue(invite.isFinishing());

        HostActivity host = Robolectric.buildActivity(HostActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        assertEquals("Invite", host.getSupportActionBar().getTitle());
        assertEquals("I track my workouts with Velvadex. Join me: http://trackerapp.example",
                ((TextView) host.findViewById(R.id.tvTwitterMessage)).getText().toString());

        View tweet = host.findViewById(R.id.btnTwitterSend);
        tweet.performClick();
        assertEquals(View.GONE, tweet.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ivTweetChecked).getVisibility());
        // The message went to SocialConnect's Twitter provider, which it registered to post.
        assertTrue(SocialConnect.getInstance().isRegistered(SocialProviderFactory.Provider.TWITTER));
        Map<?, ?> event = (Map<?, ?>) host.getObjectGraph().get(AnalyticsLogCache.class).getEvents()
                .get(AnalyticsManager.EventCategory.SOCIAL_ADD_FRIEND).get(0);
        assertEquals("Twitter", event.get("label"));
        standIn.stop();
    }
}
