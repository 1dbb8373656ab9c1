/*
 * Shows a splits graph for a loaded workout. Workout and activity-type events arrive from the
 * event bus while the fragment is started and go to loadData, which passes the workout's distance
 * series to SplitsGraphHelper once, and only if some entry has a positive distance. The helper
 * computes splits and calls back through MySplitsIntervalChangedListener, which pushes the result
 * into the graph view. The settings button opens an interval picker for premium users, whose
 * choice goes back to the helper, and an upgrade dialog otherwise; a premium upgrade event makes
 * the picker open on the next resume.
 */
package com.velvadex.android.graphs.splits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.activity.dialog.PremiumUpgradeDialog;
import com.velvadex.android.activity.dialog.SplitsPickerDialog;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.RecordSettingsStorage;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.premium.PremiumManager;
import com.velvadex.android.premium.PremiumUpgradeEvent;
import com.velvadex.android.workout.ActivityTypeLoadedEvent;
import com.velvadex.android.workout.WorkoutLoadedEvent;
import com.squareup.otto.Subscribe;
import com.ua.sdk.MeasurementSystem;
import com.ua.sdk.activitytype.ActivityType;
import com.ua.sdk.premium.user.UserManager;
import com.ua.sdk.user.User;
import com.ua.sdk.workout.TimeSeries;
import com.ua.sdk.workout.TimeSeriesData;
import com.ua.sdk.workout.Workout;
import com.ua.sdk.workout.WorkoutDistanceEntry;

import javax.inject.Inject;
import javax.inject.Provider;

public class SplitsGraphFragment extends BaseFragment{
    @Inject
    RecordSettingsStorage recordSettingsStorage;
    @Inject
    protected SplitsGraphHelper graphHelper;
    @Inject
    protected EventBus eventBus;
    @Inject
    protected PremiumManager premiumManager;
    @Inject
    protected Provider<PremiumUpgradeDialog> premiumUpgradeDialogProvider;
    @Inject
    protected Provider<SplitsPickerDialog> splitsPickerDialogProvider;

    @Inject
    ActivityTypeManagerHelper activityTypeManagerHelper;
    @Inject
    UserManager userManager;

    private SplitsGraphView graphView;
    private RelativeLayout splitsLayout;
    private TextView errorText;
    private View content;
    private boolean showSettings;
    private MeasurementSystem measurementSystem;

    /**
     * Set once setTimeSeries accepts a series; loadData then ignores every later event, so a
     * second workout or activity-type event does not restart the split computation.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_split_graph, container, false);

        errorText = (TextView) view.findViewById(R.id.errorText);
        content = view.findViewById(R.id.content);

        graphView = (SplitsGraphView) view.findViewById(R.id.graphView);
        splitsLayout = (RelativeLayout) view.findViewById(R.id.splits_layout);

        // Read once when the view is created; every later graph update is drawn in this
        // measurement system.
        User currentUser = userManager.getCurrentUser();
        measurementSystem = currentUser.getDisplayMeasurementSystem();

        inject(graphView);

        // The listener has to be set before any series reaches the helper, because the helper
        // drops results when no listener is registered.
        graphHelper.setOnSplitsIntervalChangeListener(new MySplitsIntervalChangedListener());

        view.findViewById(R.id.settings).setOnClickListener(new SettingsClickListener());

        // The splits layout starts hidden and only becomes visible when setTimeSeries finds a
        // usable series.
        disableSplits();

        return view;
    }

    @Override
    public void onStartSafe() {
        super.onStartSafe();
        // Registered only between start and stop, so bus events sent while stopped are not
        // received here.
        eventBus.register(this);
    }

    @Override
    public void onStopSafe() {
        super.onStopSafe();
        eventBus.unregister(this);
        // Cancels split computations still running, so their results are not cached or delivered
        // to a stopped fragment.
        graphHelper.dispose();
    }

    @Override
    public void onResumeSafe() {
        super.onResumeSafe();
        // The click listener never reads its view, so null is passed. The flag is set by a premium
        // upgrade event and cleared here, so the settings open once per upgrade.
        if(showSettings) {
            showSettings = false;
            new SettingsClickListener().onClick(null);
        }
    }

    @Subscribe
    public void handlePremiumUpgradeEvent(PremiumUpgradeEvent event) {
        // Only sets a flag; the picker opens on the next onResumeSafe rather than here.
        showSettings = true;
    }

    /**
     * Serves both as the button's click handler and as the picker's result listener, passing
     * itself to the dialog so the chosen value reaches the helper.
     */
    private class SettingsClickListener implements View.OnClickListener, SplitsPickerDialog.SplitsPickerDialogListener {
        @Override
        public void onClick(View v) {
            if (premiumManager.isPremiumFeatureEnabled()) {
                SplitsPickerDialog dialog = splitsPickerDialogProvider.get();
                // The picker starts at the current interval's integer code, which the helper reads
                // from per-user preferences on first use.
                dialog.setData(graphHelper.getSplitInterval().toInt(), this);
                dialog.show(getFragmentManager(), "SplitsPickerDialog");
            } else {
                // The same entry point string goes to both the analytics event and the upgrade
                // dialog.
                String entryPoint = "workout_details_split_settings";
                analytics.trackMvpUpsellEvent("upsell_tapped", entryPoint, getClass().getName());
                PremiumUpgradeDialog upgradeDialog = premiumUpgradeDialogProvider.get();
                upgradeDialog.setArguments(PremiumUpgradeDialog.DialogType.SPLITS, entryPoint);
                upgradeDialog.show(getFragmentManager(), "SplitsPremiumUpgrade");
            }
        }

        @Override
        public void onPickerSelectedValue(int value) {
            // The helper saves the value and recomputes or reuses cached splits only when it
            // differs from the interval it already holds.
            graphHelper.setSplitInterval(value);
        }
    }

    private class MySplitsIntervalChangedListener implements SplitsGraphHelper.SplitsIntervalChangeListener {

        @Override
        public void onSplitsIntervalChanged(SplitsGraphData data) {
            // When the result reports no data, the splits layout is hidden instead of drawing an
            // empty graph.
            if (data.hasData()) {
                enableSplits();
                if (graphView != null) {
                    graphView.setGraphData(data, measurementSystem);
                }
                // The callback is posted to the main thread and can run when the fragment has no
                // view, in which case getView is null and the visibility step is skipped.
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                }
            } else {
                disableSplits();
            }
        }
    }

    public void setTimeSeries(TimeSeriesData timeSeriesData, ActivityType activityType) {
        // Accepts the series only if it exists and passes timeSeriesIsValid; otherwise the layout
        // is hidden and dataLoaded stays false, so a later event can try again.
        if (timeSeriesData != null &&
                timeSeriesData.getDistanceTimeSeries() != null &&
                timeSeriesIsValid(timeSeriesData.getDistanceTimeSeries())) {
            enableSplits();
            splitsLayout.setVisibility(View.VISIBLE);

            boolean shouldUseSpeed = activityTypeManagerHelper.shouldUseSpeed(activityType);
            graphView.setIsSpeed(shouldUseSpeed);
            // shouldDisplaySpeed is true for bikes, and for runs only when the record settings
            // speed override is on.
            graphView.setShouldDisplaySpeed(shouldDisplaySpeed(activityType));
            graphHelper.setTimeSeries(timeSeriesData.getDistanceTimeSeries(), activityType);
            dataLoaded = true;
        } else {
            disableSplits();
        }
    }

    /**
     * Returns true as soon as one entry has a distance above zero, so a series with distances 0,
     * 0, 12.5 passes at the third entry, while an empty series or one whose distances are all zero
     * or negative is rejected.
     */
    private boolean timeSeriesIsValid(TimeSeries<WorkoutDistanceEntry> distanceTimeSeries) {
        int n = distanceTimeSeries.getSize();
        if (n > 0) {
            for (WorkoutDistanceEntry distanceEntry : distanceTimeSeries) {
                if (distanceEntry.getDistance() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadData(Workout workout, ActivityType activityType) {
        // Called from both bus handlers; nothing happens until both the workout and the activity
        // type are present, and nothing after the first accepted series.
        if (workout != null && activityType != null && !dataLoaded) {
            setTimeSeries(workout.getTimeSeriesData(), activityType);
        }
    }

    public void enableSplits() {
        // These views are null before onCreateViewSafe runs, so calls made earlier do nothing.
        if (errorText != null && content != null) {
            errorText.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
    }

    public void disableSplits() {
        if (splitsLayout != null) {
            splitsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String getAnalyticsKey() {
        return null;
    }

    @Subscribe public void onWorkoutLoadedEvent(WorkoutLoadedEvent workoutLoadedEvent) {
        MmfLogger.debug("WorkoutAnalysisFragment onWorkoutLoadedEvent");
        // An event carrying an error is ignored, leaving the splits layout as it was.
        if(workoutLoadedEvent.getError() == null) {
            loadData(workoutLoadedEvent.getModel().getWorkout(), workoutLoadedEvent.getModel().getActivityType());
        }
    }

    @Subscribe public void onActivityTypeLoadedEvent(ActivityTypeLoadedEvent activityTypeLoadedEvent) {
        MmfLogger.debug("WorkoutAnalysisFragment onWorkoutLoadedEvent");
        if(activityTypeLoadedEvent.getError() == null) {
            loadData(activityTypeLoadedEvent.getModel().getWorkout(), activityTypeLoadedEvent.getModel().getActivityType());
        }
    }

    /**
     * Bikes return true; runs return the record settings speed override; every other activity type
     * returns false whatever the override says.
     */
    private boolean shouldDisplaySpeed(ActivityType activityType) {
        boolean isRecordPreferenceSpeedOverrride = recordSettingsStorage.isSpeedOverride();
        boolean isRun = activityTypeManagerHelper.isRun(activityType);
        if (activityTypeManagerHelper.isBike(activityType)) {
            return true;
        } else if (isRun){
            if (isRecordPreferenceSpeedOverrride) {
                return true;
            } else {
                return false;
            }
        }
        return isRecordPreferenceSpeedOverrride ? false : false;
    }

    public interface BinderProvider {
        Binder createBinder(SplitsGraphFragment fragment);
    }

    public interface Binder {
        void onInit();
    }
}
