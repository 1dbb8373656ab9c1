/*
 * Screen shown after a recording stops, where the user edits the unsaved workout's name, notes,
 * type, privacy, rating badge, photos and sharing, then saves or discards it.
 * IncompletePendingSaveTask loads the not-ready pending workout into the parcelable Model, which
 * holds all editable state across recreation; FetchRatingCampaignAndBadgesTask then loads the
 * type's rating campaign. Saving hands the workout to PendingWorkoutManager, whose success posts
 * RecordSavedEvent; discarding deletes it and posts RecordDiscardEvent. Both events return through
 * the event bus, registered only between start and stop, and end in navigateAndFinish, which sets
 * an activity result or opens follow-up screens before finishing.
 */
package com.velvadex.android.activity.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvadex.android.R;
import com.velvadex.android.activity.WebViewFragment;
import com.velvadex.android.activity.activitytype.ActivityTypesFragment;
import com.velvadex.android.activity.dialog.PrivacyDialog;
import com.velvadex.android.activity.feed.ActivityFeedFragment;
import com.velvadex.android.activity.format.CadenceFormat;
import com.velvadex.android.activity.format.CaloriesFormat;
import com.velvadex.android.activity.format.DistanceFormat;
import com.velvadex.android.activity.format.DurationFormat;
import com.velvadex.android.activity.format.PaceSpeedFormat;
import com.velvadex.android.activity.format.RouteNameFormat;
import com.velvadex.android.activity.format.WorkoutNameFormat;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.CalorieCalculator;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.RecordSettingsStorage;
import com.velvadex.android.common.StatsDataManager;
import com.velvadex.android.common.UaExceptionHandler;
import com.velvadex.android.config.AppStoreHelper;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.dal.workouts.PendingWorkout;
import com.velvadex.android.dal.workouts.WorkoutInfo;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.dal.workouts.pending.PendingWorkoutManager;
import com.velvadex.android.dal.workouts.pending.WorkoutConverter;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.RecordDiscardEvent;
import com.velvadex.android.event.type.RecordSavedEvent;
import com.velvadex.android.event.type.WorkoutUpdatedEvent;
import com.velvadex.android.social.SocialManager;
import com.velvadex.android.social.SocialNetwork;
import com.velvadex.android.stats.StatItem;
import com.velvadex.android.stats.record.RecordFinishStatsView;
import com.velvadex.android.stats.workout.WorkoutStatItem;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.storage.model.WorkoutActivityTypeGroup;
import com.velvadex.android.support.ZendeskCreateTicketFragment;
import com.velvadex.android.trainingplan.TrainingPlanManager;
import com.velvadex.android.ui.widget.HorizontalScrollingPhotoViewer;
import com.velvadex.android.ui.widget.RateMyWorkoutView;
import com.velvadex.android.ui.widget.TextView;
import com.squareup.otto.Subscribe;
import com.ua.sdk.EntityList;
import com.ua.sdk.UaException;
import com.ua.sdk.activitytype.ActivityType;
import com.ua.sdk.activitytype.ActivityTypeManager;
import com.ua.sdk.activitytype.ActivityTypeRef;
import com.ua.sdk.internal.Precondition;
import com.ua.sdk.internal.workoutrating.RatingBadge;
import com.ua.sdk.internal.workoutrating.RatingBadgeManager;
import com.ua.sdk.internal.workoutrating.RatingBadgeRef;
import com.ua.sdk.internal.workoutrating.RatingCampaign;
import com.ua.sdk.internal.workoutrating.RatingCampaignManager;
import com.ua.sdk.premium.user.UserManager;
import com.ua.sdk.privacy.Privacy;
import com.ua.sdk.user.User;
import com.ua.sdk.util.Convert;
import com.ua.sdk.workout.Workout;
import com.ua.sdk.workout.WorkoutAggregates;
import com.ua.sdk.workout.WorkoutAttributionRef;
import com.ua.sdk.workout.WorkoutBuilder;
import com.ua.sdk.workout.WorkoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class RecordFinishFragment extends BaseFragment implements RateMyWorkoutView.WorkoutRatingListener
{
    /**
     * Bundle keys for the saved Model and, separately, for its rating campaign. Both are written
     * in onSaveInstanceStateSafe and read back in onCreateViewSafe.
     */
    private static final String MODEL_KEY = "workoutFinishModel";
    private static final String RATING_CAMPAIGN_KEY = "ratingCampaign";
    /**
     * Argument keys written by the createArgs overloads. The callback URL and activity-result flag
     * are read again in navigateAndFinish and onRecordSavedEvent.
     */
    private static final String EXTRA_EXTERNAL_NAME = "externalName";
    private static final String EXTRA_EXTERNAL_CALLBACK_URL = "externalCallbackUrl";
    private static final String EXTRA_EXTERNAL_ACTIVITY_RESULT = "externalActivityResult";
    /**
     * Private preferences file and keys recording the app version and time of the last
     * rate-the-app prompt. Both are read and written only by rateAppAndFinish.
     */
    private static final String PREF_RATE_APP_NAME = "rateAppPref";
    private static final String PREF_RATE_APP_VERSION = "rateAppVersion";
    private static final String PREF_RATE_APP_DATE = "rateAppDate";
    /**
     * 40L forces long arithmetic: 40*24*60*60*1000 = 3,456,000,000 ms. That is above
     * Integer.MAX_VALUE (2,147,483,647), so the same product in int would wrap to a negative
     * number.
     */
    private static final long RATE_APP_DURATION = 40L * 24 * 60 * 60 * 1000; // 40 days
    /**
     * Menu item id of the save checkmark, matched in onOptionsItemSelectedSafe.
     */
    public static final int SAVE = 100;

    /**
     * Arguments for the plain in-app case. navigateAndFinish then reads false for the
     * activity-result flag and null for the callback URL, so it opens in-app screens only.
     */
    public static Bundle createArgs()
    {
        return new Bundle();
    }

    /**
     * Arguments for a caller that wants a redirect. After saving, navigateAndFinish appends
     * workout identifiers to externalCallbackUrl and opens it in a new task.
     */
    public static Bundle createArgs(String externalName, String externalCallbackUrl)
    {
        Bundle args = new Bundle();
        args.putString(EXTRA_EXTERNAL_NAME, externalName);
        args.putString(EXTRA_EXTERNAL_CALLBACK_URL, externalCallbackUrl);
        return args;
    }

    /**
     * Arguments for a caller that expects an activity result. When the flag is true,
     * navigateAndFinish sets RESULT_OK with workout extras, or RESULT_CANCELED on discard, instead
     * of showing screens. Dialogs after saving are skipped.
     */
    public static Bundle createArgs(String externalName, boolean externalActivityResult)
    {
        Bundle args = new Bundle();
        args.putString(EXTRA_EXTERNAL_NAME, externalName);
        args.putBoolean(EXTRA_EXTERNAL_ACTIVITY_RESULT, externalActivityResult);
        return args;
    }

    /**
     * Filled by RecordFinishFragment$$InjectAdapter, which assigns these fields directly. They
     * must therefore stay non-private and non-final.
     */
    @Inject
    WorkoutManager workoutManager;
    @Inject
    UserManager userManager;
    @Inject
    AppStoreHelper appStoreHelper;
    @Inject
    PendingWorkoutManager pendingWorkoutManager;
    @Inject
    StatsDataManager statsDataManager;
    @Inject
    EventBus eventBus;
    @Inject
    RouteNameFormat routeNameFormat;
    @Inject
    WorkoutNameFormat workoutNameFormat;
    @Inject
    DistanceFormat distanceFormat;
    @Inject
    DurationFormat durationFormat;
    @Inject
    PaceSpeedFormat paceSpeedFormat;
    @Inject
    CadenceFormat cadenceFormat;
    @Inject
    CaloriesFormat caloriesFormat;
    @Inject
    SocialManager socialManager;
    @Inject
    RatingCampaignManager ratingCampaignManager;
    @Inject
    RatingBadgeManager ratingBadgeManager;
    @Inject
    WorkoutConverter workoutConverter;
    @Inject
    ActivityTypeManager activityTypeManager;
    @Inject
    ActivityTypeManagerHelper activityTypeManagerHelper;
    @Inject
    UaExceptionHandler uaExceptionHandler;
    @Inject
    TrainingPlanManager trainingPlanManager;
    @Inject
    ImageCache imageCache;
    @Inject
    RecordSettingsStorage recordSettingsStorage;

    /**
     * True from the start of saveWorkout until a save fails. While it is set, back, home, save,
     * the activity type row and both text watchers do nothing.
     */
    private boolean inProgress;
    /**
     * All editable state of the screen. It is null only until onCreateViewSafe creates or restores
     * it.
     */
    private Model model;
    /**
     * The currently running background tasks, or null. Each task clears its own field in onFinally
     * and onStopSafe cancels both, which lets onResumeSafe and onActivityResultSafe avoid starting
     * a second copy.
     */
    private FetchRatingCampaignAndBadgesTask fetchRatingCampaignAndBadgesTask;
    private IncompletePendingSaveTask incompletePendingSaveTask;
    
    private EditText workoutName;
    private EditText notesText;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private LinearLayout activityTypeButton;
    private TextView activityType;

    /**
     * Set while a Facebook or Twitter permission check is still outstanding. A further tap then
     * only flips and re-tints that button, without starting another check.
     */
    private boolean fbSocialCheckInProgress = false;
    private boolean tSocialCheckInProgress = false;

    /**
     * Registration from socialManager, reused by the Facebook publish-permission request and by
     * its retry.
     */
    private SocialManager.SocialActivityRegistration socialActivityRegistration;
    private com.velvadex.android.stats.StatsView statsView;
    private ImageView imgPrivacy;
    private TextView txtPrivacy;
    private RateMyWorkoutView rateMyWorkoutView;
    private HorizontalScrollingPhotoViewer horizontalScrollingPhotoViewer;
    private View recordEquippedBanner;
    /**
     * Set by saveWorkout when the typed name differs from the default name, then reported as a
     * save analytics dimension.
     */
    private boolean hasCustomName = false;

    @Override
    public String getAnalyticsKey()
    {
        return "Record_Finish";
    }    
    
    /**
     * Persists both share toggles on every pause. A freshly created Model in onCreateViewSafe
     * reads them back, so the next finish screen starts from the user's last choice.
     */
    @Override
    public void onPauseSafe()
    {
        // set users last social activity setting
        UserInfo.setSocialPostOnFinish(SocialNetwork.FACEBOOK, model.shareFacebook);
        UserInfo.setSocialPostOnFinish(SocialNetwork.TWITTER, model.shareTwitter);
    }

    @Override
    public void onStartSafe()
    {
        // Registered here and unregistered in onStopSafe, so the @Subscribe handlers below run
        // only while the fragment is started.
        eventBus.register(this);
    }

    @Override
    public void onStopSafe()
    {
        eventBus.unregister(this);

        // Cancelling and nulling the tasks means onResumeSafe starts a fresh load if the workout
        // had not been loaded yet.
        if(incompletePendingSaveTask != null) {
            incompletePendingSaveTask.cancel();
            incompletePendingSaveTask = null;
        }

        if(fetchRatingCampaignAndBadgesTask != null) {
            fetchRatingCampaignAndBadgesTask.cancel();
            fetchRatingCampaignAndBadgesTask = null;
        }
    }

    /**
     * Inflates the layout, restores or creates the Model, and attaches a listener to each view.
     * The views are filled later, in onResumeSafe or after the load task, because on first
     * creation the workout has not been read yet.
     */
    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recordfinishfragment, container, false);
        getHostActivity().setContentTitle(R.string.recordFinish);

        setHasOptionsMenu(true);
        getHostActivity().getSupportActionBar().setIcon(R.drawable.white_x_close_icon);

        // On recreation the Model comes back from the bundle, and its ratingCampaign is then
        // replaced by the copy saved on its own key.
        if(savedInstanceState != null)
        {
            model = savedInstanceState.getParcelable(MODEL_KEY);
            model.ratingCampaign = savedInstanceState.getParcelable(RATING_CAMPAIGN_KEY);
        }
        else
        {
            // A fresh Model takes the current user, which the calorie estimate needs, and share
            // flags from the last persisted choice.
            model = new Model();
            model.user = userManager.getCurrentUser();
            model.shareFacebook = UserInfo.getSocialPostOnFinish(SocialNetwork.FACEBOOK);
            model.shareTwitter = UserInfo.getSocialPostOnFinish(SocialNetwork.TWITTER);
        }

        // Privacy
        view.findViewById(R.id.layoutPrivacy).setOnClickListener(new PrivacyOnClickListener());
        txtPrivacy = (TextView) view.findViewById(R.id.txtPrivacySetting);
        imgPrivacy = (ImageView) view.findViewById(R.id.imgPrivacySetting);

        // Details
        workoutName = (EditText) view.findViewById(R.id.workoutName);
        workoutName.addTextChangedListener(new RouteNameTextWatcher());
        notesText = (EditText) view.findViewById(R.id.notes);
        notesText.addTextChangedListener(new NotesTextWatcher());
        statsView = (RecordFinishStatsView) view.findViewById(R.id.stats_view);

        recordEquippedBanner = view.findViewById(R.id.record_equipped_banner);
        
        // Rating
        rateMyWorkoutView = (RateMyWorkoutView)view.findViewById(R.id.rateMyWorkout);
        rateMyWorkoutView.setWorkoutRatingListener(this);
                
        // Facebook
        facebookButton = (ImageView) view.findViewById(R.id.shareFbPost);
        facebookButton.setOnClickListener(new MyFacebookListener());

        // Twitter
        twitterButton = (ImageView) view.findViewById(R.id.shareTwitterPost);
        twitterButton.setOnClickListener(new MyTwitterListener());

        // Activity Type
        activityTypeButton = (LinearLayout) view.findViewById(R.id.activityTypeRow);
        activityTypeButton.setOnClickListener(new ActivityTypeOnClickListener());
        activityType = (TextView) view.findViewById(R.id.activityType);

        // prepare social manager
        socialActivityRegistration = socialManager.registerActivityForSocial(getHostActivity());

        // Photos
        horizontalScrollingPhotoViewer = (HorizontalScrollingPhotoViewer) view.findViewById(R.id.horizontal_scroll_photo_viewer);
        // Photo deletes from the viewer go through MyPhotoViewerListener, which edits the pending
        // workout's photo list and redraws the viewer.
        horizontalScrollingPhotoViewer.setActionListener(new MyPhotoViewerListener())
                .setEmptyViewTextResId(R.string.add_photos_to_your_workout);
        
        // Preferences
        getRateAppPreferences();

        return view;
    }    
    
    /**
     * With no pending workout yet, the load task is started, and the field check stops a second
     * start while one is running. Otherwise the views are refreshed from the Model, which covers
     * returning from another screen and recreation from saved state.
     */
    @Override
    public void onResumeSafe()
    {
        if(model.pendingWorkout == null)
        {
            if(incompletePendingSaveTask == null)
            {
                // start task
                incompletePendingSaveTask = new IncompletePendingSaveTask();
                incompletePendingSaveTask.execute();
            }
        }
        else
        {
            updateWorkout();
            updateRatingCampaignView();
            updateNotesRatingHash();
        }

        // Photos are redrawn on every resume so that any photo added in onActivityResultSafe
        // appears. With no pending workout, the viewer gets an empty array.
        fetchWorkoutPhotos();
    }

    @Override
    public void onSaveInstanceStateSafe(Bundle outState)
    {
        // Only save the model once it has been initialised.
        if(model != null)
        {
            outState.putParcelable(MODEL_KEY, model);
            // The campaign is written twice, inside the Model and on its own key, and restore
            // takes the standalone copy.
            outState.putParcelable(RATING_CAMPAIGN_KEY, model.ratingCampaign);
        }
    }

    /**
     * Always consumes back. During a save the press is ignored; otherwise the user must confirm
     * discarding, so back never leaves this screen on its own.
     */
    @Override
    public boolean onBackPressed()
    {
        if(inProgress)
        {
            return true;
        }

        promptDiscard();
        
        return true;
    }    

    @Override
    public void onCreateOptionsMenuSafe(Menu menu, MenuInflater inflater)
    {
        // The save item uses the edit string as its title and the checkmark icon, and is always
        // shown in the action bar.
        MenuItem item = menu.add(0, SAVE, 0, R.string.edit);
        item.setIcon(R.drawable.checkmark_white);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelectedSafe(MenuItem item)
    {
        // Both branches return true. The home button, shown with the close icon set in
        // onCreateViewSafe, behaves like back.
        switch(item.getItemId())
        {
            case SAVE:
                saveWorkout();
                break;
            case android.R.id.home:
                if(inProgress)
                {
                    return true;
                }
                promptDiscard();
                break;
        }

        return true;
    }

    /**
     * Request code used when opening ActivityTypesFragment, and checked when its result comes
     * back.
     */
    private static final int REQUEST_WORKOUT_ACTIVITY = 1;
    
    /**
     * Dispatches on request code: the activity type picker, request 101 for the Twitter login
     * result, request 1234 for a photo in the returned intent, and otherwise a photo taken from
     * the viewer's attachment dialog.
     */
    @Override
    public void onActivityResultSafe(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_WORKOUT_ACTIVITY)
        {
            if(Activity.RESULT_OK == resultCode)
            {
                ActivityType activityType = data.getParcelableExtra("ActivityTypesFragment.selectedActivity");
                // Only a different type id counts as a change. Choosing the same type again keeps
                // the badge, calories and notes hashtag as they are.
                if(activityType != null && !activityType.getRef().getId().equals(model.activityType.getRef().getId()))
                {
                    model.activityType = activityType;
                    // The old badge belonged to the old type's campaign, so it is dropped.
                    // Calories are then recomputed for the new type before the views refresh.
                    model.pendingWorkout.setRatingBadgeRef(null);
                    autoCompleteCalories();
                    updateWorkout();
                    
                    // Remove the rating has tag from the editText box.
                    removeNotesRatingHash();
                    
                    // Remove the model and have the user re-"rate" the workout based on the new activity type
                    // even if the new activity type has a rating campaign and badges.
                    rateMyWorkoutView.setRatingCampaign(null);
                    
                    // Only one campaign fetch runs at a time. When it completes, it refreshes the
                    // rating view and the notes hashtag.
                    if(fetchRatingCampaignAndBadgesTask == null)
                    {
                        // Start fetching new rating campaign & badge info                        
                        fetchRatingCampaignAndBadgesTask = new FetchRatingCampaignAndBadgesTask();
                        fetchRatingCampaignAndBadgesTask.execute();
                    }
                }
            }
        }
        else if(requestCode == 101)
        {
            // Clearing the flag lets the next Twitter tap start a fresh check.
            tSocialCheckInProgress = false;
            switch(resultCode)
            {
                case Activity.RESULT_OK:
                    // social login succeeded
                    model.shareTwitter = true;
                    UserInfo.setSocialPostOnFinish(SocialNetwork.TWITTER, true);
                    break;
                // Result codes 8 and 9 show the error toast and then fall through into the cancel
                // case, which also turns Twitter sharing off and persists that.
                case 8:
                case 9:
                    // error logging into twitter
                    Toast.makeText(getContext(), R.string.errorLoggingIntoTwitter, Toast.LENGTH_SHORT).show();
                case Activity.RESULT_CANCELED:
                    // social log in was canceled
                    model.shareTwitter = false;
                    UserInfo.setSocialPostOnFinish(SocialNetwork.TWITTER, false);
                    break;
            }
            // Re-tints after every result. Result codes not listed above leave the share flag
            // unchanged.
            updateTwitterButton();
        }    
        else if(requestCode == 1234 &&
                resultCode == Activity.RESULT_OK)
        {
            // Request 1234 with RESULT_OK adds the photo URI from the returned intent, but only
            // once the pending workout has been loaded.
            if (model.pendingWorkout != null)
            {
                model.pendingWorkout.addPhotoInfo(data.getData().toString());
            }
        }
        else if (horizontalScrollingPhotoViewer.getAttachmentDialog() != null)
        {
            // The URI comes from the viewer's attachment dialog rather than from the returned
            // intent. It is added only on RESULT_OK and only when a pending workout exists.
            if (horizontalScrollingPhotoViewer.getAttachmentDialog().getPhotoUriString() != null)
            {
                if (model.pendingWorkout != null)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        model.pendingWorkout.addPhotoInfo(horizontalScrollingPhotoViewer.getAttachmentDialog().getPhotoUriString());
                    }
                }
            }
        }
    }

    /**
     * Photo info is one comma-joined string, so "a,b" becomes two viewer entries. A null string
     * yields an empty viewer.
     */
    private void fetchWorkoutPhotos()
    {
        String[] photoUrls = new String[0];

        if (model.pendingWorkout != null)
        {
            if (model.pendingWorkout.getPhotoInfo() != null)
            {
                photoUrls = model.pendingWorkout.getPhotoInfo().split(",");
            }
        }

        horizontalScrollingPhotoViewer
                .setPhotos(photoUrls, imageCache);
    }

    /**
     * Set views with data from active pending workout.
     */
    private void updateWorkout()
    {
        // Skipped when detached, since the helpers below touch views and resources. The load
        // task's completion can arrive after detach.
        if(!isAdded()) return;

        if(model.workout != null)
        {
            // The display name is recomputed from the workout each time. saveWorkout sends this
            // value as the workout's name.
            model.workoutName = workoutNameFormat.getNamePastTense(model.workout);
        }
        // Each helper reads the Model and writes one part of the screen. updateStats reads
        // model.workout directly, so this runs only once a workout is loaded.
        updateWorkoutActivityButtonText(); 
        updateRouteNameText();
        updatePrivacyButtons();
        updateNotesText();
        updateStats();
        updateFacebookButton();
        updateTwitterButton();
    }
    
    /**
     * Check if this is a workout that is recorded and tracked using mobile record.
     */
    public boolean isRecordEquipped(Workout workout)
    {
        // True when any attribution ref has the id record_equipped. A null list, or a list with no
        // match, gives false.
        if (workout.getWorkoutAttributionRefList() != null)
        {
            for (WorkoutAttributionRef workoutAttributionRef : workout.getWorkoutAttributionRefList())
            {
                if (workoutAttributionRef.getId().equals("record_equipped"))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Builds at most three stat tiles in priority order. Distance, duration and pace/speed are
     * added whenever present; cadence, heart rate, calories and steps only fill free places up to
     * three. A run with distance, duration and speed shows exactly those three. A session with
     * only duration and calories shows two.
     */
    private void updateStats()
    {
        List<StatItem> statItems = new ArrayList<>();
        boolean recordEquipped = isRecordEquipped(model.workout);
        int maxStatItems = 3;

        // The banner and the red icon variants mark workouts that carry the record_equipped
        // attribution.
        recordEquippedBanner.setVisibility(recordEquipped ? View.VISIBLE : View.GONE);

        WorkoutAggregates aggregates = model.workout.getAggregates();

        // A missing or zero distance shows no tile. The red distance icon is used only for
        // record-equipped workouts whose activity type is not location-aware.
        if (aggregates.getDistanceTotal() != null && aggregates.getDistanceTotal() > 0)
        {
            // Distance
            int icon = (!recordEquipped || model.activityType.isLocationAware()) ?
                    R.drawable.ic_distance_gry :
                    R.drawable.ic_distance_red;
            String value = distanceFormat.formatShort(aggregates.getDistanceTotal(), false);
            String textLabel = distanceFormat.getLabelWithUnits(true);
            statItems.add(new WorkoutStatItem(icon, value, textLabel));
        }


        if(aggregates.getActiveTimeTotal() != null)
        {
            // Duration
            String value = durationFormat.formatShort(aggregates.getActiveTimeTotal().intValue());
            statItems.add(new WorkoutStatItem(R.drawable.ic_duration_gry, value,
                    getString(R.string.duration)));
        }

        if(aggregates.getSpeedAvg() != null && aggregates.getSpeedAvg()>0)
        {
            // Pace/Speed
            int icon = !recordEquipped ?
                    R.drawable.ic_pace_speed_gry :
                    R.drawable.ic_pace_speed_red;
            // Average speed in metres per second is inverted to seconds per metre; for example 2.5
            // m/s gives 0.4 s/m. paceSpeedFormat then shows pace or speed for the type, and the >
            // 0 check above keeps this from dividing by zero.
            double secondPerMeter = 1/ aggregates.getSpeedAvg();
            String value = paceSpeedFormat.getPaceOrSpeed(secondPerMeter, model.activityType, false);
            String textLabel = paceSpeedFormat.getAvgPaceOrSpeedLabel(getContext(), model.activityType,
                    true, true);
            statItems.add(new WorkoutStatItem(icon, value, textLabel));
        }

        if(statItems.size() < maxStatItems && aggregates.getCadenceAvg() != null && aggregates.getCadenceAvg().intValue() > 0)
        {
            // Cadence
            int icon;
            // Bike types always use the cycling cadence icon. Other types use red or grey
            // depending on the record-equipped state.
            if (activityTypeManagerHelper.isBike(model.activityType))
            {
                icon = R.drawable.ic_cycling_cadence_gry;
            }
            else
            {
                icon = recordEquipped ?
                        R.drawable.ic_cadence_red :
                        R.drawable.ic_cadence_gry;
            }
            String value = cadenceFormat.format(aggregates.getCadenceAvg(),
                    model.activityType, false);
            statItems.add(new WorkoutStatItem(icon, value,
                    getString(cadenceFormat.getName(model.activityType))));
        }

        // Avg. Heartrate
        if(statItems.size() < maxStatItems && aggregates.getHeartRateAvg() != null && aggregates.getHeartRateAvg().intValue() != 0)
        {
            // Heart rate is shown as the plain number from toString, without any formatter.
            statItems.add(new WorkoutStatItem(R.drawable.ic_hr_gry, aggregates.getHeartRateAvg().toString(), getString(R.string.heartrate)));
        }

        // Energy is stored in joules and formatted for display. Unlike the other tiles, a zero
        // value still produces a calories tile.
        if(statItems.size() < maxStatItems && aggregates.getMetabolicEnergyTotal() != null)
        {
            // Calories
            String value = caloriesFormat.formatFromJoules(aggregates.getMetabolicEnergyTotal().longValue(), true, false);
            statItems.add(new WorkoutStatItem(R.drawable.ic_cal_gry, value, getString(R.string.calories)));
        }

        // Total Steps taken during workout
        if(statItems.size() < maxStatItems && aggregates.getStepsTotal() != null && aggregates.getStepsTotal().intValue() > 0
                && activityTypeManagerHelper.isWalk(model.activityType))
        {
            // Steps
            String value = aggregates.getStepsTotal().toString();
            // Steps appear only for walking types with a positive count, and only when fewer than
            // three tiles came before.
            statItems.add(new WorkoutStatItem(R.drawable.ic_steps_gry, value, getString(R.string.steps)));
        }

        statsView.setStatItems(statItems);
    }

    /**
     * With no workout loaded, the activity type is cleared from the Model and an em dash is shown.
     * Otherwise the label shows the localized type name, or empty text when there is no type.
     */
    private void updateWorkoutActivityButtonText()
    {
        if(model.workout != null)
        {
            if(model.activityType != null)
            {
                activityType.setText(activityTypeManagerHelper.getNameLocale(model.activityType));
            }
            else
            {
                activityType.setText(null);
            }
        }
        else
        {
            model.activityType = null;
            activityType.setText(getString(R.string.emDash));
        }
    }

    /**
     * Maps the privacy level to a label and icon. The default branch shows an em dash with the
     * private icon.
     */
    private void updatePrivacyButtons()
    {
        switch(model.privacy)
        {
            case PUBLIC:
                txtPrivacy.setText(R.string.privacyPublic);
                imgPrivacy.setImageResource(R.drawable.privacy_public);
                break;
            case FRIENDS:
                txtPrivacy.setText(R.string.privacyFriends);
                imgPrivacy.setImageResource(R.drawable.privacy_friends);
                break;
            case PRIVATE:
                txtPrivacy.setText(R.string.me);
                imgPrivacy.setImageResource(R.drawable.privacy_me);
                break;
            default:
                txtPrivacy.setText(R.string.emDash);
                imgPrivacy.setImageResource(R.drawable.privacy_me);
                break;
        }
    }

    // Helper to tint buttons
    private void tintButton(ImageView button, int tint)
    {
        Drawable buttonDrawable = button.getDrawable();
        // Wrapping makes the drawable tintable through DrawableCompat. mutate gives this button
        // its own drawable state, so the tint does not reach other views using the same resource.
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        button.setImageDrawable(buttonDrawable);
        buttonDrawable = button.getDrawable().mutate();
        DrawableCompat.setTint(buttonDrawable, tint);
        button.invalidate();
    }

    private void updateRouteNameText()
    {
        // Only the hint is set; the text stays whatever the user typed. saveWorkout compares the
        // typed name against this same default to decide whether the name is custom.
        String namePresentTense = routeNameFormat.getNamePresentTense(model.workout,
                model.activityType);
        workoutName.setHint(namePresentTense);
    }

    private void updateNotesText()
    {
        // Syncs the field from model.notes: a null note clears non-empty text, and text that
        // already matches is left alone. Any setText here fires NotesTextWatcher, which writes the
        // trimmed text back into model.notes.
        if (notesText.getText() != null)
        {
            if (model.notes != null)
            {
                if (!model.notes.equals(notesText.getText().toString()))
                {
                    // only update if the values are different, prevents the cursor from jumping
                    notesText.setText(model.notes);
                }
            }
            else
            {
                if (notesText.getText().length() != 0)
                {
                    notesText.setText(null);
                }
            }
        }

        if(model.activityType != null)
        {
            // INDOOR_RUN shares the run hint. Groups without a case of their own get the general
            // workout hint.
            switch(activityTypeManagerHelper.getActivityTypeGroup(model.activityType))
            {
                case WALK:
                    notesText.setHint(getString(R.string.workoutNotesHintWalk));
                    break;
                case BIKE:
                    notesText.setHint(getString(R.string.workoutNotesHintRide));
                    break;
                case INDOOR_RUN:
                case RUN:
                    notesText.setHint(getString(R.string.workoutNotesHintRun));
                    break;
                default:
                    notesText.setHint(getString(R.string.workoutNotesHintWorkout));
                    break;
            }
        }
    }

    /**
     * Auto fills the notes with the rating campaign, if selected.
     */
    private void updateNotesRatingHash()
    {
        // Adds the campaign's autofill text only once. An empty notes field gets it alone, while
        // other text gets it appended after a space unless already contained; notes "felt good"
        // become "felt good <tag>". With no campaign or no selected rating, the text is stripped
        // instead.
        if(model.ratingCampaign != null && rateMyWorkoutView.isRatingSelected())
        {
            // display hashtag across the top when the hashtag badge is selected.
            String hashtag = model.ratingCampaign.getNoteAutofillText();
            if (TextUtils.isEmpty(notesText.getText()))
            {
                notesText.setText(hashtag);
            }
            else
            {
                String existingNote = notesText.getText().toString();
                if (!existingNote.contains(hashtag))
                {
                    notesText.append(" " + hashtag);
                }
            }
        }
        else
        {
            removeNotesRatingHash();
        }
    }

    /**
     * Remove the hashtag if the user changes/clears the activity type or badge selection.
     */
    private void removeNotesRatingHash()
    {
        // Removes every occurrence of the autofill text and trims, so "felt good <tag>" becomes
        // "felt good". It needs model.ratingCampaign still set, since the text to remove comes
        // from it.
        if(model.ratingCampaign != null)
        {
            String hashtag = model.ratingCampaign.getNoteAutofillText();
            if (!TextUtils.isEmpty(hashtag) && notesText.getText() != null)
            {
                String newText = notesText.getText().toString().replace(hashtag, "");
                notesText.setText(newText.trim());
            }
        }
    }

    /**
     * Does nothing while privacy is unset. A private workout hides both share buttons; otherwise
     * both are shown, and Facebook is tinted blue or grey by its flag with a matching
     * accessibility description.
     */
    private void updateFacebookButton()
    {
        if (model.privacy != null)
        {
            if (model.privacy.equals(Privacy.Level.PRIVATE))
            {
                facebookButton.setVisibility(View.GONE);
                twitterButton.setVisibility(View.GONE);
            }
            else
            {
                facebookButton.setVisibility(View.VISIBLE);
                twitterButton.setVisibility(View.VISIBLE);
                if (model.shareFacebook)
                {
                    tintButton(facebookButton, getResources().getColor(R.color.actionBlue));
                    facebookButton.setContentDescription(appContext.getString(R.string.socialSharingEnabledContentDescription));
                }
                else
                {
                    tintButton(facebookButton, getResources().getColor(R.color.mmfMediumGray));
                    facebookButton.setContentDescription(appContext.getString(R.string.socialSharingDisabledContentDescription));
                }
            }
        }
    }

    /**
     * Same rules for Twitter, but it only checks that a workout is loaded. Both methods set the
     * visibility of both buttons, so either one refreshes the pair.
     */
    private void updateTwitterButton()
    {
        if (model.workout != null)
        {
            if (model.privacy.equals(Privacy.Level.PRIVATE))
            {
                facebookButton.setVisibility(View.GONE);
                twitterButton.setVisibility(View.GONE);
            }
            else
            {
                facebookButton.setVisibility(View.VISIBLE);
                twitterButton.setVisibility(View.VISIBLE);
                if (model.shareTwitter)
                {
                    tintButton(twitterButton, getResources().getColor(R.color.actionBlue));
                    twitterButton.setContentDescription(appContext.getString(R.string.socialSharingEnabledContentDescription));
                }
                else
                {
                    tintButton(twitterButton, getResources().getColor(R.color.mmfMediumGray));
                    twitterButton.setContentDescription(appContext.getString(R.string.socialSharingDisabledContentDescription));
                }
            }
        }
    }

    /**
     * Returns the notes hint for the activity type's group, or null when detached. With no
     * activity type it returns the general workout hint.
     */
    private String getNoteHint()
    {
        if(!isAdded()) return null;

        String workoutNotesHint = null;
        if(model.activityType!=null)
        {
            WorkoutActivityTypeGroup workoutActivityTypeGroup =
                    activityTypeManagerHelper.getActivityTypeGroup(model.activityType);
            switch(workoutActivityTypeGroup)
            {
                case WALK:
                    workoutNotesHint = getString(R.string.workoutNotesHintWalk);
                    break;
                case BIKE:
                    workoutNotesHint = getString(R.string.workoutNotesHintRide);
                    break;
                case RUN:
                    workoutNotesHint = getString(R.string.workoutNotesHintRun);
                    break;
                default:
                    workoutNotesHint = getString(R.string.workoutNotesHintWorkout);
                    break;
            }
        }
        else
        {
            workoutNotesHint = getString(R.string.workoutNotesHintWorkout);
        }
        
        return workoutNotesHint;
    }
    
    /**
     * Recomputes model.caloriesBurned from the user, activity type, active time truncated to whole
     * seconds, and a distance that may be null. A missing user, type or duration skips the
     * estimate, and a null result keeps the previous value.
     */
    private void autoCompleteCalories()
    {
        if(model.workout != null)
        {
            WorkoutAggregates aggregates = model.workout.getAggregates();
            Double durationSeconds = aggregates.getActiveTimeTotal();
            if(model.user != null && model.activityType != null && durationSeconds!=null)
            {
                CalorieCalculator calorieCalculator = new CalorieCalculator(model.user,
                        model.activityType, activityTypeManagerHelper);

                Double distance = null;
                if(aggregates.getDistanceTotal() != null)
                {
                    distance = aggregates.getDistanceTotal();
                }

                Integer calc = calorieCalculator.calculateCalories(distance, durationSeconds.intValue());
                if(calc != null)
                {
                    model.caloriesBurned = calc;
                }
            }
        }
    }
    
    /**
     * Prompts to rate only if the store has a rating URL, the version code exceeds the last
     * prompted one, and over 40 days passed since then. Both stored values default to 0, so the
     * first time only the store check matters. After a prompt at version 57, none appears before
     * version 58 and the 40 days.
     */
    private void rateAppAndFinish()
    {
        SharedPreferences rateAppPref = getRateAppPreferences();
        int prevRateAppVersion = rateAppPref.getInt(PREF_RATE_APP_VERSION, 0);
        long prevRateAppDate = rateAppPref.getLong(PREF_RATE_APP_DATE, 0);
        boolean storeHasRating = appStoreHelper.getAppStoreUrl() != null;

        MmfLogger.debug("RecordFinishFragment RateApp previous version="+prevRateAppVersion+" date ="+((prevRateAppDate==0) ? "none" : new Date(prevRateAppDate)));
        if(storeHasRating
                && appConfig.getVersionCode() > prevRateAppVersion
                && System.currentTimeMillis() > prevRateAppDate+RATE_APP_DURATION) {
            // Use the Builder class for convenient dialog construction
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Every button still opens the workout details. The neutral button adds the
                    // issue form, and the positive button opens the store page.
                    switch(which) {
                        case DialogInterface.BUTTON_NEUTRAL:
                            navigateAndFinish(true, true, false, false); // report an issue, show my workout
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            navigateAndFinish(true, false, false, false); // no thanks, show my workout
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            navigateAndFinish(true, false, false, true); // rate the app on the store, show my workout
                            break;
                    }
                }
            };
            // Dismissing the dialog without a button behaves like no thanks.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    navigateAndFinish(true, false, false, false);
                }
            };

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.rateTitle, getString(R.string.app_name)))
                    .setMessage(getString(R.string.rateMsg))
                    .setNegativeButton(R.string.noThanks, listener)
                    .setNeutralButton(R.string.reportIssueTitle, listener)
                    .setPositiveButton(R.string.rateIt, listener)
                    .setOnCancelListener(cancelListener)
                    .create();

            // The prompt is recorded right after showing, whatever the user picks. Even declining
            // therefore starts a new 40-day wait and needs a newer version.
            getHostActivity().showDialogNowOrOnResume(dialog);

            // save that we have prompted for app rating now
            SharedPreferences.Editor rateAppPrefEdit = rateAppPref.edit();
            rateAppPrefEdit.putInt(PREF_RATE_APP_VERSION, appConfig.getVersionCode() );
            rateAppPrefEdit.putLong(PREF_RATE_APP_DATE, System.currentTimeMillis());
            rateAppPrefEdit.apply();
        
        } else {

            // No prompt is due, so the screen goes straight to the workout details.
            navigateAndFinish(true, false, false, false);
        }
    }

    /**
     * Offers GPS help. setShowLearnMoreGps(false) after showing stops the offer next time, and the
     * negative button also sets the hide flag that onRecordSavedEvent checks. Every choice opens
     * the workout details, and learn more adds the GPS help page.
     */
    private void learnMoreGpsAndFinish()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                    navigateAndFinish(true, false, true, false); // learn more analyzing gps data
                }
                else if(which == DialogInterface.BUTTON_NEUTRAL)
                {
                    navigateAndFinish(true, false, false, false); // no thanks, continue
                }
                else if(which == DialogInterface.BUTTON_NEGATIVE)
                {
                    // do not prompt again
                    recordSettingsStorage.setHideLearnMoreGps(true);

                    navigateAndFinish(true, false, false, false); // no thanks, continue
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                navigateAndFinish(true, false, false, false);
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.learnMoreGpsTitle))
                .setMessage(getString(R.string.learnMoreGpsMsg))
                .setPositiveButton(R.string.learnMore, listener)
                .setNeutralButton(R.string.noThanks, listener)
                .setNegativeButton(R.string.doNotPrompt, listener)
                .setOnCancelListener(cancelListener)
                .create();

        getHostActivity().showDialogNowOrOnResume(dialog);

        recordSettingsStorage.setShowLearnMoreGps(false);
    }
    
    /**
     * Four-flag form used for normal completion. Discard goes through the five-argument form.
     */
    private void navigateAndFinish(boolean shouldShowWorkoutDetails, boolean shouldReportIssue, boolean shouldShowGpsHelp, boolean shouldShowRateIt)
    {
        navigateAndFinish(shouldShowWorkoutDetails, shouldReportIssue, shouldShowGpsHelp, shouldShowRateIt, false);
    }
    
    /**
     * Ends the screen in one of two modes, chosen by the activity-result argument. Result mode
     * only sets the result: RESULT_CANCELED on discard, or RESULT_OK with user, reference key,
     * type, distance and duration extras when a workout exists. The other mode may open the feed,
     * at most one of issue form, GPS help or store page, and the external callback.
     */
    private void navigateAndFinish(boolean shouldShowWorkoutDetails, boolean shouldReportIssue, boolean shouldShowGpsHelp, boolean shouldShowRateIt, boolean isDiscarded)
    {
        Bundle args = getArguments();
        boolean finishWithActivityResult = args.getBoolean(EXTRA_EXTERNAL_ACTIVITY_RESULT, false);
        
        if(finishWithActivityResult)
        {
            if(isDiscarded)
            {
                setResult(Activity.RESULT_CANCELED);
            }
            else if(model.workout != null)
            {
                Intent result = new Intent();
                result.putExtra("user_id", model.workout.getUserRef().getId());
                result.putExtra("reference_key", model.workout.getReferenceKey());
                result.putExtra("activity_type_id", model.workout.getActivityTypeRef().getId());
                result.putExtra("distance", model.workout.getAggregates().getDistanceTotal());
                result.putExtra("duration", model.workout.getAggregates().getActiveTimeTotal());
                setResult(Activity.RESULT_OK, result);
            }
            else
            {
                setResult(Activity.RESULT_OK);
            }
        }
        else
        {
            if(shouldShowWorkoutDetails && model.workout!=null)
            {
                getHostActivity().show(ActivityFeedFragment.class,
                        ActivityFeedFragment.createArgs(false,
                        workoutConverter.copyAndRemoveTimeSeries(model.workout),
                        ActivityFeedFragment.AdType.RECORD_INTERSTITIAL));
            }

            // Issue form, GPS help and store page exclude one another and are checked in that
            // order. The feed above may open in addition to any of them.
            if(shouldReportIssue)
            {
                // show report a problem form
                getHostActivity().show(ZendeskCreateTicketFragment.class,
                        ZendeskCreateTicketFragment.createArgs(new String[]{"report_problem", "rate_it_prompt"}));
            }
            else if(shouldShowGpsHelp)
            {
                WebViewFragment.showGpsFaq(getHostActivity());
            }
            else if(shouldShowRateIt)
            {
                // show Market to rate the app
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreHelper.getAppStoreUrl())));
                analytics.trackGenericEvent(AnalyticsManager.EventCategory.MARKETING, "Rate App", getString(R.string.app_name), RecordFinishFragment.class.getName());
            }

            // if externalCallbackUrl supplied, redirect
            if(args.getString(EXTRA_EXTERNAL_CALLBACK_URL) != null)
            {
                StringBuilder externalCallbackUrl = new StringBuilder(args.getString(EXTRA_EXTERNAL_CALLBACK_URL));

                if(model.workout!=null)
                {
                    // The first parameter is joined with "?" unless the URL already has one,
                    // otherwise with "&". A callback without a query gets
                    // ?user_id=…&reference_key=…, and one ending ?a=1 gets ?a=1&user_id=….
                    // Activity type, distance, duration and energy are appended only when present.
                    externalCallbackUrl.append(externalCallbackUrl.indexOf("?") < 0 ? "?" : "&")
                            .append("user_id=").append(model.workout.getUserRef().getId())
                            .append("&reference_key=").append(model.workout.getReferenceKey());

                    if(model.workout.getActivityTypeRef() != null)
                    {
                        externalCallbackUrl.append("&activity_type_id=").append(model.workout.getActivityTypeRef().getId());
                    }

                    if (model.workout.getAggregates().getDistanceTotal() != null)
                    {
                        externalCallbackUrl.append("&distance=").append(model.workout.getAggregates().getDistanceTotal());
                    }

                    if(model.workout.getAggregates().getActiveTimeTotal() != null)
                    {
                        externalCallbackUrl.append("&duration=").append(model.workout.getAggregates().getActiveTimeTotal());
                    }

                    if(model.workout.getAggregates().getMetabolicEnergyTotal() != null)
                    {
                        externalCallbackUrl.append("&energy_expended=").append(model.workout.getAggregates().getMetabolicEnergyTotal());
                    }
                }

                MmfLogger.debug("RecordFinishFragment external callback="+externalCallbackUrl);
                Intent redirectIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalCallbackUrl.toString()));
                // FLAG_ACTIVITY_NEW_TASK opens the callback in a task of its own.
                redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(redirectIntent);
            }
        }

        // Runs in both modes, after any screens or the redirect have been started.
        finish();
    }
    
    /**
     * Only yes discards the workout. No, and dismissing the dialog, leave the screen as it was.
     */
    private void promptDiscard()
    {
        // Build dialog
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                if(whichButton == DialogInterface.BUTTON_POSITIVE)
                {        
                    MmfLogger.info("DISCARD RECORDING");
                    deleteRecord();
                }
            }
        };

        final AlertDialog dialogDiscard = new AlertDialog.Builder(getActivity())
            .setMessage(getString(R.string.workoutDiscard))
            .setPositiveButton(R.string.yes, listener)
            .setNegativeButton(R.string.no, listener)
            .create();

        // Show dialog
        getHostActivity().showDialogNowOrOnResume(dialogDiscard);
    }
    
    /**
     * Whether the delete succeeds or fails, doNext posts RecordDiscardEvent, so the screen closes
     * in either case. A failure only adds an error toast and a log line.
     */
    private void deleteRecord()
    {
        pendingWorkoutManager.deletePendingSave(model.pendingWorkout, new PendingWorkoutManager.DeletePendingWorkoutCallback() {
            @Override
            public void onSuccess()
            {
                doNext();
            }
            @Override
            public void onFailed()
            {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                MmfLogger.error("Failed to discard PendingSave");
                doNext();
            }
            private void doNext()
            {
                // Track workout
                if(model.activityType != null)
                {
                    analytics.trackGenericEvent(AnalyticsManager.EventCategory.RECORD_WORKOUT, "Discard Workout", model.activityType.getName(), getClass().getName());
                }

                // Post the rest to be done in RecordFinishFragment
                eventBus.post(new RecordDiscardEvent());
            }
        });
    }

    /**
     * Remote-started saves and activity-result callers finish at once, without dialogs. Other
     * saves show the GPS help offer while it is due and not hidden, and otherwise run the
     * rate-the-app check.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onRecordSavedEvent(RecordSavedEvent event)
    {
        if(event.isStartedByRemote())
        {
            navigateAndFinish(false, false, false, false);
        }
        else
        {
            Bundle args = getArguments();
            // A null arguments bundle counts as no activity-result request.
            boolean finishWithActivityResult = (args != null) && args.getBoolean(EXTRA_EXTERNAL_ACTIVITY_RESULT, false);

            if (finishWithActivityResult)
            {
                navigateAndFinish(false, false, false, false);
            } else
            {
                // prompt to learn more about gps unless the user chose to hide it
                boolean showGpsHelp = recordSettingsStorage.isShowLearnMoreGps() && !recordSettingsStorage.isHideLearnMoreGps();
                if (showGpsHelp)
                {
                    learnMoreGpsAndFinish();
                } else
                {
                    rateAppAndFinish();
                }
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onRecordDiscardEvent(RecordDiscardEvent event)
    {
        // Clearing both workout fields makes navigateAndFinish skip every workout-based step.
        // isDiscarded selects RESULT_CANCELED in result mode.
        model.pendingWorkout = null;
        model.workout = null;
        navigateAndFinish(false, false, false, false, true);
    }

    @SuppressWarnings("UnusedDeclaration")
    @Subscribe
    public void onWorkoutUpdatedEvent(WorkoutUpdatedEvent event)
    {
        // Adopts an updated copy only when its reference key matches the workout on screen; events
        // for other workouts are ignored. The views are not refreshed here.
        if(model.workout != null)
        {
            if(model.workout.getReferenceKey().equals(event.getWorkout().getReferenceKey()))
            {
                model.workout = event.getWorkout();
            }
        }
    }

    /* WorkoutRatingListener callbacks */

    @Override
    public void onWorkoutRatingChanged()
    {
        // Adds or removes the notes hashtag to match the new selection. It then logs
        // badge_tap_<code> when both a campaign and an activity type exist.
        updateNotesRatingHash();

        if(rateMyWorkoutView.hasRatingCampaign() && model.activityType!=null)
        {
            String actionLabel = String.format(
                    "badge_tap_%s", rateMyWorkoutView.getSelectedBadgeCode());

            analytics.trackGenericEvent(AnalyticsManager.EventCategory.RATE_MY_WORKOUT,
                    actionLabel, model.activityType.getName(),
                    RecordFinishFragment.class.getName());
        }
    }

    @Override
    public void onRatingShownEvent()
    {
        // Logs an impression named after the campaign's short name each time the view reports that
        // the rating was shown.
        if(rateMyWorkoutView.hasRatingCampaign() && model.activityType!=null)
        {
            String actionLabel = String.format(
                    "ratemyworkout_impression_%s", model.ratingCampaign.getShortName());

            analytics.trackGenericEvent(AnalyticsManager.EventCategory.RATE_MY_WORKOUT,
                    actionLabel, model.activityType.getName(),
                    RecordFinishFragment.class.getName());
        }
    }

    /**
     * Update the rating view with the current RatingCampaign.
     */
    private void updateRatingCampaignView()
    {
        // Pushes model.ratingCampaign, which may be null, into the rating view.
        rateMyWorkoutView.setRatingCampaign(model.ratingCampaign);
    }

    /**
     * getActivity() must be non-null here, so this is only reached while the fragment is attached.
     */
    private SharedPreferences getRateAppPreferences()
    {
        return getActivity().getSharedPreferences(PREF_RATE_APP_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Rebuilds the workout from the Model, converts it, settles its name, and marks the pending
     * workout ready with the share and badge choices. It then records the workout in the training
     * plan and creates the pending save asynchronously. MyCreatePendingWorkoutCallback either
     * posts RecordSavedEvent or resets inProgress.
     */
    private void saveWorkout()
    {
        // Check in progress and initial check of active data
        if(inProgress || model.workout == null || model.activityType == null)
        {
            // A save tapped before the load task has filled the workout and activity type is
            // ignored without any message.
            return;
        }

        // Update workout with final details
        WorkoutBuilder builder = workoutManager.getWorkoutBuilderUpdate(model.workout, false);
        builder.setActivityType(model.activityType.getRef());
        builder.setName(model.workoutName);
        builder.setNotes(model.notes);
        builder.setPrivacy(model.privacy);
        // The Model keeps calories as an int in calories, while the workout aggregate takes
        // joules.
        builder.setMetabolicEnergyTotal(Convert.caloriesToJoules(model.caloriesBurned));
        model.workout = builder.build();

        WorkoutInfo workoutInfo = workoutConverter.fromUaSdkWorkout(model.workout);

        MmfLogger.info("RecordFinishFragment.SaveOnClickListener()-->model.shareFacebook: " + model.shareFacebook);
        // Show loading features
        inProgress = true;
        // From here on, back, home and edits stay locked until the save callback reports a
        // failure.
        getHostActivity().showToolbarLoadingSpinner(true);

        // Make sure name is not empty
        String userRouteName = model.userRouteName;
        final String defaultRouteName = routeNameFormat.getNamePresentTense(workoutInfo, model.activityType);
        // An empty name, or one equal to the present-tense default, counts as default: the workout
        // gets the past-tense name and the default route name. Typing exactly the hint text
        // therefore saves as if nothing were typed.
        if(userRouteName == null || userRouteName.length() == 0 || userRouteName.equals(defaultRouteName))
        {
            workoutInfo.setName(workoutNameFormat.getNamePastTense(workoutInfo, model.activityType));
            workoutInfo.setRouteName(defaultRouteName);
        }
        else
        {
            workoutInfo.setRouteName(userRouteName);
            workoutInfo.setName(userRouteName);
            hasCustomName = true;
        }

        MmfLogger.info("RecordFinishFragment.SaveOnClickListener().beforecreatecall-->model.shareFacebook: " + model.shareFacebook);

        model.pendingWorkout.setShareTwitter(model.shareTwitter);
        model.pendingWorkout.setShareFacebook(model.shareFacebook);
        // Until this flag is set, the pending workout is the not-ready one that
        // IncompletePendingSaveTask loads.
        model.pendingWorkout.setReady(true); // tell workers we now ready to upload workout

        RatingBadgeRef selectedBadgeRef = rateMyWorkoutView.getSelectedBadgeRef();
        // The selected badge is stored as its href, or null when no badge is selected. This
        // replaces the ref cleared during loading.
        model.pendingWorkout.setRatingBadgeRef(selectedBadgeRef!=null ? selectedBadgeRef.getHref() : null);

        // set workout as saved
        trainingPlanManager.saveWorkout(model.workout.getReferenceKey());
        trainingPlanManager.clearCurrentSession(null);

        // Create local workout
        pendingWorkoutManager.createPendingWorkout(model.pendingWorkout, workoutInfo, new MyCreatePendingWorkoutCallback());

        // analytics
        trackSaveAnalytics();

        // Save Facebook preferences
        UserInfo.setSocialPostOnFinish(SocialNetwork.FACEBOOK, model.shareFacebook);
        // Save Twitter preferences
        UserInfo.setSocialPostOnFinish(SocialNetwork.TWITTER, model.shareTwitter);
    }

    /**
     * badge_save_<code> is logged only when a rating is selected, plus badge_share_<code> when
     * Facebook sharing is on. The record-workout event with full dimensions is logged whenever an
     * activity type is set, which saveWorkout already requires.
     */
    private void trackSaveAnalytics()
    {
        // If rating is selected, save analytic
        if (rateMyWorkoutView.hasRatingCampaign()
                && rateMyWorkoutView.isRatingSelected())
        {
            String activityTypeName = null;
            if (model.activityType != null)
            {
                activityTypeName = activityTypeManagerHelper.getNameLocale(model.activityType);
            }

            String actionLabel = String.format(
                    "badge_save_%s",
                    rateMyWorkoutView.getSelectedBadgeCode());

            analytics.trackGenericEvent(AnalyticsManager.EventCategory.RATE_MY_WORKOUT,
                    actionLabel, activityTypeName,
                    RecordFinishFragment.class.getName());

            if (model.shareFacebook)
            {
                // If rating is selected and shared to FB.
                actionLabel = String.format(
                        "badge_share_%s",
                        rateMyWorkoutView.getSelectedBadgeCode());
                analytics.trackGenericEvent(AnalyticsManager.EventCategory.RATE_MY_WORKOUT,
                        actionLabel, activityTypeName,
                        RecordFinishFragment.class.getName());
            }
        }

        // log a Workout Created custom event if an activity type is set
        if (model.activityType != null)
        {
            HashMap<String, Object> dimensions = buildTrackRecordWorkoutDimensions(model.workout, model.activityType);
            analytics.trackRecordWorkout(dimensions, RecordFinishFragment.class.getName());
        }
    }

    /**
     * Follows parent refs up to the root activity type for the main-type dimension. For a sub-type
     * whose parent has no parent, that parent becomes the main type and the sub-type itself is the
     * sub-type dimension.
     */
    private HashMap<String, Object> buildTrackRecordWorkoutDimensions(Workout workout, ActivityType activityType)
    {
        ActivityType tempActivityType = activityType;

        // get the root of the activity type
        while (tempActivityType.getParentRef() != null)
        {
            try
            {
                tempActivityType = activityTypeManager.fetchActivityType(tempActivityType.getParentRef());
            }
            catch (UaException e)
            {
                MmfLogger.error("Error getting activity type", e);
                // The type reached so far stands in for the root, rather than asking again forever.
                break;
            }
        }

        boolean hasNotes = model.workout.getNotes() != null && !model.workout.getNotes().isEmpty();
        StringBuilder shareNetworks = new StringBuilder();
        if (model.shareFacebook)
        {
            shareNetworks.append("Facebook enabled | ");
        } else
        {
            shareNetworks.append("Facebook disabled | ");
        }
        if (model.shareTwitter)
        {
            shareNetworks.append("Twitter enabled");
        } else
        {
            shareNetworks.append("Twitter disabled");
        }

        WorkoutAggregates aggregates = workout.getAggregates();
        // saveWorkout sets the energy total from model.caloriesBurned just before this is built.
        String caloriesFormatted = caloriesFormat.formatFromJoules(aggregates.getMetabolicEnergyTotal().longValue(), true, false);

        HashMap<String, Object> dimensions = new HashMap<>();
        dimensions.put("label", activityType.getName());
        dimensions.put("workout-completed", activityType.getName());
        dimensions.put("max-workout-elevation", 0);
        dimensions.put("min-workout-elevation", 0);
        dimensions.put("workout-activity-main-type", tempActivityType.getName());
        dimensions.put("workout-activity-sub-type", activityType.getName());
        dimensions.put("workout-duration", aggregates.getActiveTimeTotal());
        dimensions.put("workout-distance", aggregates.getDistanceTotal());
        dimensions.put("workout-energy-burned", caloriesFormatted);
        dimensions.put("gear-type", "");
        dimensions.put("gear-manufacturer", "");
        dimensions.put("gear-model", "");
        dimensions.put("workout-cadence", aggregates.getCadenceAvg());
        dimensions.put("workout-heart-rate", aggregates.getHeartRateAvg());
        // Pace is the inverse of speed in seconds per metre, so 4 m/s gives 0.25. A missing or
        // zero speed records 0.0 instead of dividing by zero; max pace uses the same rule.
        dimensions.put("workout-pace", (aggregates.getSpeedAvg() == null || aggregates.getSpeedAvg() == 0) ? 0.0 : 1 / aggregates.getSpeedAvg());
        dimensions.put("workout-power", aggregates.getPowerAvg());
        dimensions.put("workout-speed", aggregates.getSpeedAvg());
        dimensions.put("workout-torque", "");
        dimensions.put("workout-max-pace", (aggregates.getSpeedMax() == null || aggregates.getSpeedMax() == 0) ? 0.0 : 1 / aggregates.getSpeedMax());
        dimensions.put("workout-max-power", aggregates.getPowerMax());
        dimensions.put("steps-taken-during-workout", aggregates.getStepsTotal());
        dimensions.put("elevation-delta", 0);
        // The cast applies to the average alone, before it is multiplied by 1000.
        dimensions.put("gps-accuracy", (long) statsDataManager.getGpsAccuracyAverage() * 1000L);
        dimensions.put("gps-pass-filter", (long) statsDataManager.getPointUsageAverage());
        dimensions.put("Workout Custom Name", hasCustomName);
        dimensions.put("Workout Add Notes", hasNotes);
        dimensions.put("Workout Privacy", workout.getPrivacy().getLevel());
        dimensions.put("Workout Share Network", shareNetworks.toString());
        return dimensions;
    }

    private class MyCreatePendingWorkoutCallback implements PendingWorkoutManager.CreatePendingWorkoutCallback 
    {
        /**
         * inProgress stays true on success. Edits stay locked while the posted RecordSavedEvent
         * leads to the follow-up dialogs and finish.
         */
        @Override
        public void onSuccess()
        {
            eventBus.post(new RecordSavedEvent(false));
            getHostActivity().showToolbarLoadingSpinner(false);
        }

        @Override
        public void onFailed()
        {
            // Save, back and close work again after a failed save.
            inProgress = false;
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
            getHostActivity().showToolbarLoadingSpinner(false);
        }
    }

    private class MyPhotoViewerListener
        implements HorizontalScrollingPhotoViewer.ActionListener
    {
        @Override
        public void onPhotoDelete(Uri photoUri)
        {
            // The viewer is rebuilt from the updated comma-joined photo list.
            model.pendingWorkout.deletePhotoInfo(photoUri.toString());
            fetchWorkoutPhotos();
        }

        @Override
        public void onAnalyticsEvent(String action, Map<String,Object> properties)
        {
            // Forwards the viewer's own action name and properties under the record-workout
            // category.
            analytics.trackGenericEvent(AnalyticsManager.EventCategory.RECORD_WORKOUT, action, null, RecordFinishFragment.class.getName(), properties);
        }
    }

    private class ActivityTypeOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(inProgress)
            {
                return;
            }

            // Passing this fragment as the target brings the chosen type back to
            // onActivityResultSafe with REQUEST_WORKOUT_ACTIVITY.
            getHostActivity().show(ActivityTypesFragment.class,
                    ActivityTypesFragment.createArgs(true, false),
                    RecordFinishFragment.this, REQUEST_WORKOUT_ACTIVITY);

            analytics.trackGenericEvent(AnalyticsManager.EventCategory.RECORD_WORKOUT, "Edit Activity Type", null, RecordFinishFragment.class.getName());
        }
    }

    private class RouteNameTextWatcher implements TextWatcher 
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Save route name
            if (!inProgress)
            {
                // Input is trimmed, so " Morning loop " is stored as "Morning loop". Whitespace
                // alone becomes null, which saveWorkout treats as no custom name.
                String name = s.toString().trim();
                model.userRouteName = (name.length()==0) ? null: name;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    }  
    
    private class NotesTextWatcher implements TextWatcher 
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Save notes
            if (!inProgress)
            {                
                // Notes get the same trimming. This watcher also fires when updateNotesText or the
                // hashtag helpers set the text, so those writes land in model.notes too.
                String notes = s.toString().trim();
                if(notes.length()==0)
                {
                    model.notes = null;
                }
                else
                {
                    model.notes = notes;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }    
    }
    
    private class PrivacyOnClickListener implements View.OnClickListener
    {        
        @Override
        public void onClick(View v)
        {
            PrivacyDialog dialog = PrivacyDialog.newInstance();
            dialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onResult(Privacy.Level privacy)
                {
                    // Each case is copied explicitly; any other level leaves model.privacy
                    // unchanged. Both share buttons are then refreshed, because their visibility
                    // depends on privacy.
                    switch(privacy)
                    {
                        case PUBLIC:
                            model.privacy = Privacy.Level.PUBLIC;
                            break;
                        case FRIENDS:
                            model.privacy = Privacy.Level.FRIENDS;
                            break;
                        case PRIVATE:
                            model.privacy = Privacy.Level.PRIVATE;
                            break;
                    }
                    updatePrivacyButtons();   
                    updateFacebookButton();
                    updateTwitterButton();
                }
            });
            dialog.show(getFragmentManager(), "PrivacyDialog");
        }
    }    

    protected class MyFacebookListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(final View v)
        {
            // The flag is flipped first. The connectivity check only reverts a switch-on, so
            // turning sharing off works offline.
            model.shareFacebook = !model.shareFacebook;

            try
            {
                // check for internet access
                Precondition.isConnected(appContext);
            }
            catch(UaException e)
            {
                // not connected to the internet, reset facebook share settings and warn the user
                if(model.shareFacebook) // only show this message if support was switched on
                {
                    // An offline switch-on is undone and the check flag cleared before returning,
                    // so a later tap starts clean.
                    model.shareFacebook = false;
                    fbSocialCheckInProgress = false;
                    updateFacebookButton();
                    Toast.makeText(appContext, R.string.no_internet_share_workout, Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // Don't validate if state is in limbo
            if(fbSocialCheckInProgress)
            {
                // While a permission check is pending, taps only toggle and re-tint. The pending
                // handler's onSuccess or onFailed later sets the final flag.
                if(model.shareFacebook)
                {
                    tintButton(facebookButton, getResources().getColor(R.color.actionBlue));
                }
                else
                {
                    tintButton(facebookButton, getResources().getColor(R.color.mmfMediumGray));
                }
            }
            else
            {
                fbSocialCheckInProgress = true;
                // Check we have publish permissions for Facebook, if we need them
                if(model.shareFacebook)
                {
                    // The handler settles the flag asynchronously and clears
                    // fbSocialCheckInProgress when done.
                    socialManager.ensurePublishToken(SocialNetwork.FACEBOOK, socialActivityRegistration, new MySocialEnsurePublishHandler(v));
                }
                else
                {
                    model.shareFacebook = false;
                    fbSocialCheckInProgress = false;
                    updateFacebookButton();
                }
            }
        }
    }  
    
    // Handles success and failure from socialManager.ensurePublishToken
    protected class MySocialEnsurePublishHandler implements SocialManager.VerboseSocialEnsurePublishHandler
    {
        /**
         * With a threshold of 1 the token is re-requested at most once. The first onRetry calls
         * ensurePublishToken again and raises retries to 1, and the second onRetry fails.
         */
        private static final int RETRY_THRESHOLD = 1;
        private int retries;
        /**
         * false turns every retry into an immediate failure. The one-argument constructor passes
         * true.
         */
        private boolean acceptRetries;
        private View view;

        public MySocialEnsurePublishHandler(View view)
        {
            this(view, true);
        }

        public MySocialEnsurePublishHandler(View view, boolean acceptRetries)
        {
            super();
            this.acceptRetries = acceptRetries;
            this.view = view;
        }

        @Override
        public void onStart()
        {
            // Nothing to do.
        }


        @Override
        public void onSuccess()
        {
            // Success turns sharing on and persists it. The button is redrawn only while the
            // fragment is attached.
            model.shareFacebook = true;
            UserInfo.setSocialPostOnFinish(SocialNetwork.FACEBOOK, true);
            fbSocialCheckInProgress = false;
            if(isAdded())
            {
                updateFacebookButton();
            }
        }

        @Override
        public void onFailed(String reason)
        {
            model.shareFacebook = false;
            UserInfo.setSocialPostOnFinish(SocialNetwork.FACEBOOK, false);
            fbSocialCheckInProgress = false;
            if(isAdded())
            {
                updateFacebookButton();
            }
        }

        @Override
        public void onRetry()
        {
            if(!acceptRetries)
            {
                onFailed("RecordFinishFragment MySocialEnsurePublishHandler - retry publish in FB failed");
            }
            else
            {
                if(retries < RETRY_THRESHOLD)
                {
                    // The same handler instance is passed again, so the retry count carries over
                    // to the next attempt.
                    socialManager.ensurePublishToken(SocialNetwork.FACEBOOK, socialActivityRegistration, this);
                    retries++;
                }
                else
                {
                    onFailed("RecordFinishFragment MySocialEnsurePublishHandler - retry publish - threshold reached");
                }
            }
        }

        @Override
        public void onFinish()
        {
            // Nothing to do.
        }
    }

    protected class MyTwitterListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Same toggle-then-check pattern as the Facebook listener, applied to the Twitter flag
            // and button.
            model.shareTwitter = !model.shareTwitter;

            try
            {
                // check for internet access
                Precondition.isConnected(appContext);
            }
            catch(UaException e)
            {
                // not connected to the internet, reset twitter share settings and warn the user
                if(model.shareTwitter) // only show this message if support was switched on
                {
                    model.shareTwitter = false;
                    updateTwitterButton();
                    Toast.makeText(appContext, R.string.no_internet_share_workout, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Don't validate if state is in limbo
            if(tSocialCheckInProgress)
            {
                if(model.shareTwitter)
                {
                    tintButton(twitterButton, getResources().getColor(R.color.actionBlue));
                }
                else
                {
                    tintButton(twitterButton, getResources().getColor(R.color.mmfMediumGray));
                }
            }
            else
            {
                tSocialCheckInProgress = true;
                // Check we have permissions for Twitter, if we need them
                if(model.shareTwitter)
                {
                    // A true return settles the flag right here. Otherwise tSocialCheckInProgress
                    // stays set until the request-101 result in onActivityResultSafe clears it.
                    if(socialManager.ensurePublishToken(SocialNetwork.TWITTER, RecordFinishFragment.this))
                    {
                        // not going to need explicit authorization, just set response here
                        model.shareTwitter = true;
                        tSocialCheckInProgress = false;
                        updateTwitterButton();
                    }
                } 
                else
                {
                    model.shareTwitter = false;
                    tSocialCheckInProgress = false;
                    updateTwitterButton();
                }
            }
        }
    }    
    
    /**
     * In the background, loads the not-ready pending workout, converts it to an SDK workout,
     * fetches its activity type, and copies privacy and calories into the Model. onPostExecute
     * then fills the views and starts the campaign fetch. If nothing was found or the fetch
     * failed, it finishes the screen.
     */
    private class IncompletePendingSaveTask extends ExecutorTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // The spinner shown here is hidden again in onFinally.
            getHostActivity().showToolbarLoadingSpinner(true);
        }

        @Override
        protected Boolean onExecute(Void... params)
        {
            try
            {
                PendingWorkout incompletePendingWorkout = pendingWorkoutManager.getNotReadyPendingWorkout();
                if(incompletePendingWorkout != null)
                {
                    model.pendingWorkout = incompletePendingWorkout;

                    model.workout = workoutConverter.toUaSdkWorkout(
                            model.pendingWorkout.getWorkoutInfo(),
                            incompletePendingWorkout,
                            model.pendingWorkout.getWorkoutInfo().getTimeSeries());

                    model.activityType = activityTypeManager.fetchActivityType(
                            ActivityTypeRef.getBuilder().setActivityTypeId(
                                    model.workout.getActivityTypeRef().getId()).build());

                    // Remove old rating badge references from the PendingWorkout; the selected badge is set again on save.
                    model.pendingWorkout.setRatingBadgeRef(null);

                    // Take privacy from the workout.
                    model.privacy = model.workout.getPrivacy().getLevel();

                    // Take calories burned from the workout info.
                    model.caloriesBurned = incompletePendingWorkout.getWorkoutInfo().getCaloriesBurned();
                    return true;
                }
                else
                {
                    // With no incomplete pending workout there is nothing to review. The false
                    // result makes onPostExecute call finish().
                    MmfLogger.warn("WTF! RecordFinishFragment did not find any incomplete PendingSaves and that should never happen. Abort!");
                }
            }
            catch (UaException e)
            {
                // This runs in the background: the toast is shown on the main thread.
                final Activity activity = getActivity();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
                MmfLogger.error("Error fetching activity type", e);
            }

            // Early exit
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            if(isAdded())
            {
                // A null or false result closes the screen. Photos are refreshed either way while
                // the fragment is attached.
                if(success != null && success)
                {
                    updateWorkout();
                    new FetchRatingCampaignAndBadgesTask().execute();
                }
                else
                {
                    finish();
                }
                fetchWorkoutPhotos();
            }
        }

        @Override
        protected void onFinally()
        {
            if(isAdded())
            {
                getHostActivity().showToolbarLoadingSpinner(false);
            }
            // Clearing the field lets onResumeSafe start a new load when the workout is still
            // missing.
            incompletePendingSaveTask = null;
        }
    }

    /**
     * Builds a fresh ref carrying only the activity type id. model.activityType must be set before
     * this is called.
     */
    private ActivityTypeRef getActivityTypeRefFromModel()
    {
        String idString = model.activityType
                .getRef()
                .getId();

        return ActivityTypeRef.getBuilder()
                .setActivityTypeId(idString)
                .build();
    }



    /**
     * Finds the campaign for the current activity type and, when one exists, attaches its badges.
     * A UaException is only logged. Completion pushes the campaign to the rating view and syncs
     * the notes hashtag.
     */
    private class FetchRatingCampaignAndBadgesTask extends ExecutorTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            getHostActivity().showToolbarLoadingSpinner(true);
        }

        @Override
        protected Void onExecute(Void... params)
        {
            try
            {
                // Assigned even when null, so a type without a campaign clears the previous one.
                model.ratingCampaign =
                        ratingCampaignManager.findRatingCampaign(getActivityTypeRefFromModel());

                if(model.ratingCampaign != null)
                {
                    EntityList<RatingBadge> badges = ratingBadgeManager.fetchBadges(
                            model.ratingCampaign.getBadgesRef());

                    if (badges != null)
                    {
                        model.ratingCampaign.setBadges(badges.getAll());
                    }
                }
            }
            catch(UaException ex)
            {
                MmfLogger.error("RecordFinishFragment Error fetching rating campaign", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if(isAdded())
            {
                updateRatingCampaignView();
                updateNotesRatingHash();
            }
        }

        @Override
        protected void onFinally()
        {
            if(isAdded())
            {
                getHostActivity().showToolbarLoadingSpinner(false);
            }
            fetchRatingCampaignAndBadgesTask = null;
        }
    }

    /**
     * Everything needed to rebuild the screen after recreation. writeToParcel and the Parcel
     * constructor must handle the fields in the same order with matching methods, since a Parcel
     * carries no field names. A new field must go in at the same position in both.
     */
    public static class Model implements Parcelable
    {
        private User user;
        private PendingWorkout pendingWorkout;
        private Workout workout;
        private ActivityType activityType;
        private boolean shareTwitter;
        private boolean shareFacebook;
        private String userRouteName;
        private RatingCampaign ratingCampaign;
        public String workoutName;
        public String notes;
        public Privacy.Level privacy;
        public int caloriesBurned;

        @Override
        public int describeContents()
        {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeParcelable(this.user, flags);
            // PendingWorkout and the privacy level go through Java serialization instead of
            // Parcelable. A null value is written and read back as null.
            dest.writeSerializable(this.pendingWorkout);
            dest.writeParcelable(this.workout, flags);
            dest.writeParcelable(this.activityType, flags);
            // Each boolean is stored as one byte, 1 or 0, and read back as true when non-zero.
            dest.writeByte(this.shareTwitter ? (byte)1 : (byte)0);
            dest.writeByte(this.shareFacebook ? (byte)1 : (byte)0);
            dest.writeString(this.userRouteName);
            dest.writeParcelable(this.ratingCampaign, flags);
            dest.writeString(this.workoutName);
            dest.writeString(this.notes);
            dest.writeSerializable(this.privacy);
            dest.writeInt(this.caloriesBurned);
        }

        public Model()
        {
        }

        private Model(Parcel in)
        {
            // Each parcelable is read with its own class's loader, so the platform can instantiate
            // that type.
            this.user = in.readParcelable(User.class.getClassLoader());
            this.pendingWorkout = (PendingWorkout)in.readSerializable();
            this.workout = in.readParcelable(Workout.class.getClassLoader());
            this.activityType = in.readParcelable(ActivityType.class.getClassLoader());
            this.shareTwitter = in.readByte()!=0;
            this.shareFacebook = in.readByte()!=0;
            this.userRouteName = in.readString();
            this.ratingCampaign = in.readParcelable(RatingCampaign.class.getClassLoader());
            this.workoutName = in.readString();
            this.notes = in.readString();
            this.privacy = (Privacy.Level)in.readSerializable();
            this.caloriesBurned = in.readInt();
        }

        /**
         * CREATOR is what Parcel and Bundle use to rebuild a Model, as in onCreateViewSafe.
         */
        public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>()
        {
            @Override
            public Model createFromParcel(Parcel source)
            {
                return new Model(source);
            }

            @Override
            public Model[] newArray(int size)
            {
                return new Model[size];
            }
        };
    }
}
