/*
 * Shows the story options dialog for stories of different types and owners and checks which option
 * ids reach its listener. The signed-in user's own posts offer edit and delete. Other users' posts
 * and comments can be reported only after a confirm dialog. A comment on the user's post can be
 * deleted or can open the commenter's profile. Each tap builds a new dialog and records the chosen
 * ids in results.
 */
package com.velvadex.android.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ua.sdk.activitystory.ActivityStory;
import com.ua.sdk.activitystory.ActivityStoryActor;
import com.ua.sdk.activitystory.ActivityStoryObject;
import com.velvadex.android.R;
import com.velvadex.android.StandIn;
import com.velvadex.android.activity.ProfileFragment;
import com.velvadex.android.activity.core.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryOptionsDialogTest {

    private StandIn standIn;
    private HostActivity host;
    private ActivityStoryActor ann;
    private ActivityStoryActor bob;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // ann is the signed-in account and bob is a second account added on the server, so a story
        // can belong to the user or to someone else.
        standIn = StandIn.signedIn();
        ann = new ActivityStoryActor(String.valueOf(standIn.account.id));
        bob = new ActivityStoryActor(String.valueOf(standIn.server.addAccount("bob", "pw").id));
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    /** Shows the options of the story under the post of owner, and taps the row. */
    private void tap(ActivityStoryActor owner, ActivityStoryActor by, ActivityStoryObject.Type type, int options, int row) {
        StoryOptionsDialog dialog = new StoryOptionsDialog();
        // The listener records only the chosen id. owner is the owner of the post, the story's
        // actor is who wrote it, and options picks which array of rows is shown.
        dialog.init((id, story) -> results.add(id), owner, new ActivityStory(by, new ActivityStoryObject(type)), options);
        dialog.show(host.getSupportFragmentManager(), "options");
        // The first idle lets the dialog appear before its row is clicked. The second runs
        // whatever the choice shows or starts next, such as the report confirm dialog.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerReport(String question, int button) {
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(report).getMessage().toString());
        report.getButton(button).performClick();
    }

    @Test
    public void ownStoriesAreEditedOrDeletedAndOthersReportedOnlyWhenConfirmed() {
        // Rows 0 to 2 of the own-workout options give edit workout, delete and delete workout. Row
        // 0 of the own-post options below is delete.
        for (int row = 0; row < 3; row++) {
            tap(ann, ann, ActivityStoryObject.Type.WORKOUT, R.array.story_options_own_workout, row);
        }
        tap(ann, ann, ActivityStoryObject.Type.STATUS, R.array.story_options_own, 0);
        assertEquals(List.of(StoryOptionsDialog.EDIT_WORKOUT, StoryOptionsDialog.DELETE, StoryOptionsDialog.DELETE_WORKOUT,
                StoryOptionsDialog.DELETE), results);

        results.clear();
        tap(bob, bob, ActivityStoryObject.Type.STATUS, R.array.story_options_other, 0);
        // Declining the report confirm records nothing, so only the accepted report after it
        // reaches results.
        answerReport("Report this post as inappropriate?", DialogInterface.BUTTON_NEGATIVE);
        tap(bob, bob, ActivityStoryObject.Type.STATUS, R.array.story_options_other, 0);
        answerReport("Report this post as inappropriate?", DialogInterface.BUTTON_POSITIVE);
        tap(ann, bob, ActivityStoryObject.Type.COMMENT, R.array.story_options_comment, 1);
        answerReport("Report this comment as inappropriate?", DialogInterface.BUTTON_POSITIVE);
        // Row 2 on bob's comment under ann's post deletes it at once, with no confirm dialog.
        tap(ann, bob, ActivityStoryObject.Type.COMMENT, R.array.story_options_comment, 2);
        assertEquals(List.of(StoryOptionsDialog.REPORT_POST, StoryOptionsDialog.REPORT_COMMENT, StoryOptionsDialog.DELETE), results);
    }

    @Test
    public void aCommentOnTheUsersPostOpensTheCommentersProfile() throws Exception {
        tap(ann, bob, ActivityStoryObject.Type.COMMENT, R.array.story_options_comment, 0);
        // Row 0 on the comment opens the profile screen in a new host activity, named by its
        // fragment extra.
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileFragment.class.getName(), shown.getStringExtra("fragment"));

        HostActivity profile = Robolectric.buildActivity(HostActivity.class, shown).setup().get();
        assertEquals("Profile", profile.getSupportActionBar().getTitle());
        // The user name starts out empty. The test then waits until the profile picture has
        // loaded.
        assertEquals("", ((TextView) profile.findViewById(R.id.tvUser)).getText().toString());
        ImageView picture = (ImageView) profile.findViewById(R.id.ivProfileImage);
        StandIn.waitFor(() -> picture.getDrawable() != null);
    }
}
