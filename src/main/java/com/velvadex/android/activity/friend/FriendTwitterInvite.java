/*
 * Shows a screen for inviting friends through Twitter. onCreateViewSafe fills the summary and
 * message text from string resources with the product name and short URL, keeps the message in a
 * field and registers the host activity with SocialManager. Tapping the send button hides it,
 * shows a check mark, shares the stored message to Twitter through SocialManager and records a
 * social add-friend analytics event.
 */
package com.velvadex.android.activity.friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.BaseApplication;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.social.SocialManager;
import com.velvadex.android.social.SocialNetwork;

import java.util.HashMap;

import javax.inject.Inject;

public class FriendTwitterInvite extends BaseFragment
{

    /**
     * Set when the view is created and read by the click listener, so the share sends the same
     * text that is shown on screen.
     */
    private String message;
    private SocialManager.SocialActivityRegistration socialActivityRegistration;

    @Inject
    SocialManager socialManager;

    /**
     * The fragment needs no arguments, so the bundle is empty.
     */
    public static Bundle createArgs()
    {
        return new Bundle();
    }

    @Override
    public String getAnalyticsKey()
    {
        return "Friends_Invite_Twitter";
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.friendtwitterinvite, container, false);
        Button tweetButton = (Button) view.findViewById(R.id.btnTwitterSend);

        TextView twitterSummary = (TextView) view.findViewById(R.id.tvTwitterSummary);
        TextView twitterMessage = (TextView) view.findViewById(R.id.tvTwitterMessage);

        twitterSummary.setText(BaseApplication.res.getString(R.string.friendInviteTwitterSummary, appConfig.getProductName()));
        message = getString(R.string.friendInviteTwitterMessage, appConfig.getProductName(), appConfig.getBrandShortUrl());
        twitterMessage.setText(message);

        tweetButton.setOnClickListener(new FriendInviteListener());
        getHostActivity().setContentTitle(R.string.invite);

        socialActivityRegistration = socialManager.registerActivityForSocial(getHostActivity());

        return view;
    }

    @Override
    public void onResumeSafe()
    {
        getHostActivity().setAds(getAnalyticsKey(), null);
    }

    private class FriendInviteListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The check mark is looked up through the button's parent, so in the layout it must
            // share that parent with the button.
            View buttonParent = (View) view.getParent();
            MmfLogger.debug("Twitter invite clicked");
            ImageView checkedImageView = (ImageView) buttonParent.findViewById(R.id.ivTweetChecked);
            // Hiding the button allows only one send until the view is rebuilt.
            view.setVisibility(View.GONE);
            checkedImageView.setVisibility(View.VISIBLE);
            socialManager.shareMessage(SocialNetwork.TWITTER, message);
            analytics.trackSocialAddFriend(buildTrackSocialAddFriendDimensions(), FriendTwitterInvite.class.getName());
        }
    }

    /**
     * The dimensions are fixed: both the label and the searched platform are Twitter.
     */
    private HashMap<String, Object> buildTrackSocialAddFriendDimensions()
    {
        HashMap<String, Object> dimensions = new HashMap<>();
        dimensions.put("label", "Twitter");
        dimensions.put("platform-searched", "Twitter");
        return dimensions;
    }
}
