/*
 * Builds the attribute map sent with feed story analytics events. generateStoryAttributes combines
 * the current user's time zone and ids from UserManager with the story's id, actor, counts and
 * age. It adds photo and video attachment counts and a screen name derived from the feed type.
 * getStoryAge supplies the age as a string of whole seconds, and a null story yields an empty map.
 */
package com.velvadex.android.analytics;

import com.ua.sdk.activitystory.ActivityStory;
import com.ua.sdk.activitystory.Attachment;
import com.ua.sdk.premium.user.UserManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * HashMap Builder
 */
public class FeedAnalyticsHelper
{
    /**
     * Accepted feedType values; any other value still sets feed_type but sets no screen_name.
     */
    public static final String COMMUNITY = "community";
    public static final String FRIENDS = "friends";
    public static final String USER = "user";

    private static final String SCREEN_NAME = "screen_name";
    private static final String FEED_TYPE = "feed_type";
    private static final String FEED_ID = "feed_id";
    private static final String USER_ID = "user_id";
    private static final String ACTOR_ID = "actor_id";
    private static final String ACTOR_TYPE = "actor_type";
    private static final String STORY_AGE = "story_age";
    private static final String TIMEZONE = "timezone";
    private static final String UACF_USER_ID = "uacf_user_id";
    private static final String STORY_ID = "story_id";
    private static final String TRACKING_ID = "tracking_id";
    private static final String STORY_POSITION_VIEW = "story_position_view";
    private static final String STORY_POSITION_RESPONSE = "story_position_response";
    private static final String COUNT_PHOTOS = "count_photos";
    private static final String COUNT_VIDEOS = "count_videos";
    private static final String COUNT_LIKES = "count_likes";
    private static final String COUNT_COMMENTS = "count_comments";
    private static final String COUNT_UNIQUE_COMMENTERS = "count_unique_commenters";
    private static final String COUNT_REPOSTS = "count_reposts";
    private static final String FRIENDS_FEED = "friends_feed";
    private static final String MY_FEED = "my_feed";
    private static final String COMMUNITY_FEED = "community_feed";

    /**
     * Must be injected before generateStoryAttributes runs on a non-null story, which calls
     * getCurrentUser three times.
     */
    @Inject
    UserManager userManager;

    /**
     * Generates a map of story attributes
     * @param activityStory Story
     * @param position of the story in the list
     * @param feedType Feed Type
     * @return {@link Map} of story attributes
     */
    public Map<String, Object> generateStoryAttributes(ActivityStory activityStory, String trackingId, int position, String feedType)
    {
        int photoCount = 0;
        int videoCount = 0;
        Map<String, Object> storyAttributes = new HashMap<String, Object>();
        if(activityStory != null)
        {

            storyAttributes.put(TIMEZONE, userManager.getCurrentUser().getTimeZone());
            storyAttributes.put(USER_ID, userManager.getCurrentUser().getId());
            storyAttributes.put(UACF_USER_ID, userManager.getCurrentUser().getUacfId());
            storyAttributes.put(STORY_ID, activityStory.getId());
            storyAttributes.put(ACTOR_TYPE, activityStory.getActor().getType().toString());
            storyAttributes.put(ACTOR_ID, activityStory.getActor().getId());
            storyAttributes.put(TRACKING_ID, trackingId);
            storyAttributes.put(STORY_AGE, getStoryAge(activityStory.getPublished()));
            // The same position fills both the response and the view position keys.
            storyAttributes.put(STORY_POSITION_RESPONSE, position);
            storyAttributes.put(STORY_POSITION_VIEW, position);
            storyAttributes.put(COUNT_LIKES, activityStory.getLikeCount());
            storyAttributes.put(COUNT_COMMENTS, activityStory.getCommentCount());
            storyAttributes.put(COUNT_REPOSTS, activityStory.getRepostCount());

            // Counts attachments by type: for example, PHOTO, VIDEO, PHOTO give count_photos 2 and
            // count_videos 1. Other types add to neither count, and an index that throws
            // IndexOutOfBoundsException is skipped without ending the loop.
            for (int i = 0; i < activityStory.getAttachmentCount(); i++)
            {
                try
                {
                    Attachment attachment = activityStory.getAttachment(i);
                    if (attachment.getType() == Attachment.Type.PHOTO)
                    {
                        photoCount++;
                    }
                    else if (attachment.getType() == Attachment.Type.VIDEO)
                    {
                        videoCount++;
                    }
                }
                catch (IndexOutOfBoundsException ex)
                {

                }
            }

            storyAttributes.put(FEED_TYPE, feedType);
            // Switching on a String throws NullPointerException when feedType is null, so callers
            // must pass a value; only the community feed also gets feed_id 1.
            switch (feedType)
            {
                case FRIENDS:
                    storyAttributes.put(SCREEN_NAME, FRIENDS_FEED);
                    break;
                case USER:
                    storyAttributes.put(SCREEN_NAME, MY_FEED);
                    break;
                case COMMUNITY:
                    storyAttributes.put(SCREEN_NAME, COMMUNITY_FEED);
                    storyAttributes.put(FEED_ID, 1);
                    break;
            }

            storyAttributes.put(COUNT_PHOTOS, photoCount);
            storyAttributes.put(COUNT_VIDEOS, videoCount);
        }
        return storyAttributes;
    }

    /**
     * Gets story age in seconds
     * @param storyStart publish date of the story
     * @return story age in seconds
     */
    private String getStoryAge(Date storyStart)
    {
        Date today = new Date();
        // Integer division truncates toward zero: a story published 90,500 ms ago gives 90, and a
        // publish date in the future gives a negative age.
        long storyAge = (today.getTime() - storyStart.getTime()) / 1000;
        return String.valueOf(storyAge);
    }
}
