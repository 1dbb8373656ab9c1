/*
 * Shows a list dialog of actions for a feed story and reports the chosen action to a
 * StoryOptionListener. A caller first calls init with the listener, an actor, the story and a
 * string-array resource, then shows the dialog. onCreateDialogSafe turns that array into rows, and
 * MyStoryOptionClickListener decides from the current user's relationship to the story which
 * handler reads the clicked row. Each handler adds a role-specific offset to the row index to
 * reach a shared action code. It then calls the listener directly, opens a report dialog whose
 * ReportContentClickListener calls the listener later, or opens a profile.
 */
package com.velvadex.android.activity.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.velvadex.android.R;
import com.velvadex.android.activity.ProfileFragment;
import com.velvadex.android.activity.dialog.ReportContentDialogFragment;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.UaExceptionHandler;
import com.velvadex.android.config.BaseDialogFragment;
import com.ua.sdk.activitystory.ActivityStory;
import com.ua.sdk.activitystory.ActivityStoryActor;
import com.ua.sdk.activitystory.ActivityStoryObject;
import com.ua.sdk.premium.user.UserManager;
import com.ua.sdk.user.UserRef;
import com.ua.sdk.workout.WorkoutManager;

import javax.inject.Inject;

public class StoryOptionsDialog extends BaseDialogFragment
{

    /**
     * Offsets shift the index of a clicked row into the shared action codes below, so each option
     * string array must list its rows in code order. The first-party workout list starts at code
     * 1, the first-party comment list at 4 and the third-party list at 7, while the plain
     * first-party list starts at 0 with no offset.
     */
    public static final int FIRST_PARTY_WORKOUT_OFFSET = 1;
    public static final int FIRST_PARTY_COMMENT_OFFSET = 4;
    public static final int THIRD_PARTY_OFFSET = 7;

    /**
     * Action codes passed to StoryOptionListener.onResult; deleting a post or a comment is
     * reported as DELETE rather than as its own code.
     */
    public static final int DELETE = 0;
    public static final int EDIT_WORKOUT = 1;
    public static final int DELETE_POST = 2;
    public static final int DELETE_WORKOUT = 3;
    public static final int VIEW_PROFILE = 4;
    public static final int REPORT_COMMENT = 5;
    public static final int DELETE_COMMENT = 6;
    public static final int REPORT_POST = 7;

    /**
     * These four fields are set only by init, which must run before the dialog is created or
     * clicked, since onCreateDialogSafe reads optionListId and the click handlers read the rest.
     */
    int optionListId;
    ActivityStory story;
    StoryOptionListener listener;
    ActivityStoryActor storyActor;

    @Inject
    UaExceptionHandler exceptionHandler;

    @Inject
    UserManager userManager;

    @Inject
    WorkoutManager workoutManager;

    @Inject
    Resources res;


    @Override
    public String getAnalyticsKey()
    {
        return null;
    }

    /**
     * optionListId names a string-array resource whose rows must line up with the offset used for
     * the viewer's role.
     */
    public void init(StoryOptionListener listener, ActivityStoryActor storyActor, ActivityStory story, int optionListId)
    {
        this.listener = listener;
        this.story = story;
        this.optionListId = optionListId;
        this.storyActor = storyActor;
    }

    @Override
    public Dialog onCreateDialogSafe(Bundle savedInstanceState)
    {
        // Each string becomes one row, and that row's index is what the click listener receives as
        // which.
        String[] itemText = res.getStringArray(optionListId);

        // Build the dialog out of a simple list of options
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(itemText, new MyStoryOptionClickListener());

        Dialog dialog =  builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Runs on every resume and sizes the window to a fixed width from resources, with the height
     * wrapping the rows.
     */
    @Override
    public void onResumeSafe()
    {
        //position the dialog against the end edge
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.story_options_dialog_width), LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.END);
    }

    /**
     * Turns a confirmed report into REPORT_COMMENT or REPORT_POST based on the story's object
     * type; a cancel sends nothing to the listener.
     */
    private class ReportContentClickListener implements ReportContentDialogFragment.ReportContentDialogFragmentListener
    {
        @Override
        public void onReport()
        {
            if (story.getObject().getType() == ActivityStoryObject.Type.COMMENT)
            {
                listener.onResult(REPORT_COMMENT, story);
            }
            else
            {
                listener.onResult(REPORT_POST, story);
            }
        }

        @Override
        public void onCancel()
        {
            // do nothing
        }
    }

    private class MyStoryOptionClickListener implements DialogInterface.OnClickListener
    {
        /**
         * Picks the handler by the viewer's role. If the current user is the story's actor,
         * workout stories get workout options and all others get the plain first-party options.
         * Otherwise, if the current user is the actor passed to init, comments, workouts and other
         * stories each get their own handler. Anyone else gets third-party options.
         */
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Our logged in user is the owner. The options we give for this case are different than if it's someone else's
            if (story.getActor().getId().equals(userManager.getCurrentUserRef().getId()))
            {
                if (story.getObject().getType() == ActivityStoryObject.Type.WORKOUT)
                {
                    handleFirstPartyWorkoutOptions(which);
                }
                else
                {
                    handleFirstPartyOptions(which);
                }
            }
            else if (storyActor.getId().equals(userManager.getCurrentUserRef().getId()))
            {
                if (story.getObject().getType() == ActivityStoryObject.Type.COMMENT)
                {
                    // It's a comment and we're the actor
                    handleFirstPartyCommentOptions(which);
                }
                else if (story.getObject().getType() == ActivityStoryObject.Type.WORKOUT)
                {
                    handleFirstPartyWorkoutOptions(which);
                }
                else
                {
                    handleFirstPartyOptions(which);
                }
            }
            else
            {
                handleThirdPartyOptions(which);
            }
        }

        /**
         * Only row 0 acts: it reports DELETE and logs a delete event for status or workout
         * stories, while other story types log nothing and other rows are ignored.
         */
        private void handleFirstPartyOptions(int which)
        {
            switch(which)
            {
                case DELETE:
                    listener.onResult(DELETE, story);
                    if (story.getObject().getType() == ActivityStoryObject.Type.STATUS)
                    {
                        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ACTIVITY_FEED, "Status Post Delete", null, getClass().getName());
                    }
                    else if (story.getObject().getType() == ActivityStoryObject.Type.WORKOUT)
                    {
                        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ACTIVITY_FEED, "Workout Post Delete", null, getClass().getName());
                    }
                    break;
                default:
                    break;
            }
        }

        private void handleFirstPartyWorkoutOptions(int which)
        {
            // Row 0 + 1 = 1 is EDIT_WORKOUT, row 1 + 1 = 2 is DELETE_POST and row 2 + 1 = 3 is
            // DELETE_WORKOUT; any other row falls to default and does nothing.
            switch(which + FIRST_PARTY_WORKOUT_OFFSET)
            {
                case DELETE_POST:
                    // Deleting the post is reported with the generic DELETE code, while
                    // DELETE_WORKOUT below keeps its own code.
                    listener.onResult(DELETE, story);
                    if (story.getObject().getType() == ActivityStoryObject.Type.STATUS)
                    {
                        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ACTIVITY_FEED, "Status Post Delete", null, getClass().getName());
                    }
                    else if (story.getObject().getType() == ActivityStoryObject.Type.WORKOUT)
                    {
                        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ACTIVITY_FEED, "Workout Post Delete", null, getClass().getName());
                    }
                    break;
                case EDIT_WORKOUT:
                    listener.onResult(EDIT_WORKOUT, story);
                    break;
                case DELETE_WORKOUT:
                    listener.onResult(DELETE_WORKOUT, story);
                    break;
                default:
                    break;
            }
        }

        private void handleFirstPartyCommentOptions(int which)
        {
            // Row 0 + 4 = 4 is VIEW_PROFILE, row 1 + 4 = 5 is REPORT_COMMENT and row 2 + 4 = 6 is
            // DELETE_COMMENT, which is reported as DELETE.
            switch(which + FIRST_PARTY_COMMENT_OFFSET)
            {
                case DELETE_COMMENT:
                    listener.onResult(DELETE, story);
                    break;
                case REPORT_COMMENT:
                    // Passes true because this branch runs only for comment stories; the outcome
                    // comes back through ReportContentClickListener.
                    final ReportContentDialogFragment dialog = ReportContentDialogFragment.newInstance(true);
                    dialog.setListener(new ReportContentClickListener());
                    dialog.show(getFragmentManager(), "ReportDialog");
                    break;
                case VIEW_PROFILE:
                    // Opens the profile of the story's own actor, not the storyActor given to
                    // init.
                    UserRef userRef = UserRef.getBuilder().setId(story.getActor().getId()).build();
                    getHostActivity().show(ProfileFragment.class,
                            ProfileFragment.createArgs(userRef),false);
                    break;
                default:
                    break;
            }
        }

        private void handleThirdPartyOptions(int which)
        {
            // Only row 0 + 7 = 7, REPORT_POST, is handled. The report dialog is told whether the
            // story is a comment, and ReportContentClickListener then sends REPORT_COMMENT or
            // REPORT_POST to match.
            switch(which + THIRD_PARTY_OFFSET)
            {
                case REPORT_POST:
                    final ReportContentDialogFragment dialog = 
                        ReportContentDialogFragment.newInstance(story.getObject().getType() == ActivityStoryObject.Type.COMMENT);
                    dialog.setListener(new ReportContentClickListener());
                    dialog.show(getFragmentManager(), "ReportDialog");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Receives the chosen action, where id is one of the action codes above and story is the story
     * given to init.
     */
    public interface StoryOptionListener
    {
        void onResult(int id, ActivityStory story);
    }
}
