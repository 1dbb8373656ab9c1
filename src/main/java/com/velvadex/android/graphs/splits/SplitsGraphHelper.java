/*
 * Turns a workout's distance series into per-interval splits and delivers them on the main thread.
 * setTimeSeries or a change of interval calls requestSplits, which reuses a result cached for the
 * current SplitInterval or starts a SplitsParserTask unless one for that interval is already
 * pending. The task starts a new item each time an entry's distance, in miles or kilometres,
 * passes the next multiple of the interval distance, then caches its result and posts it to the
 * registered listener. The chosen interval is stored in per-user shared preferences, and dispose
 * cancels running tasks.
 */
package com.velvadex.android.graphs.splits;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.dal.workouts.pending.ActivityTypeManagerHelper;
import com.velvadex.android.workout.WorkoutDetailFragment;
import com.ua.sdk.MeasurementSystem;
import com.ua.sdk.activitytype.ActivityType;
import com.ua.sdk.premium.user.UserManager;
import com.ua.sdk.user.User;
import com.ua.sdk.util.Convert;
import com.ua.sdk.workout.TimeSeries;
import com.ua.sdk.workout.WorkoutDistanceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class SplitsGraphHelper {

    private static final String SHARED_PREFERENCES = "SplitsGraphHelperPreferences";
    private static final String INTERVAL_KEY = "interval";

    /**
     * Holds one finished result per interval for the life of this helper; requestSplits checks it
     * before starting any work.
     */
    private Map<SplitInterval, SplitsGraphData> cachedIntervals;

    /**
     * Pending parse tasks; a task leaves the list when it delivers a result, and dispose empties
     * the list.
     */
    private List<SplitsParserTask> tasks;

    private TimeSeries<WorkoutDistanceEntry> timeSeries;
    private ActivityType activityType;

    /**
     * Null until getSplitInterval first reads it from preferences or setType assigns it.
     */
    private SplitInterval splitInterval;

    @ForApplication @Inject
    protected Context context;
    @Inject
    UserManager userManager;
    @Inject
    ActivityTypeManagerHelper activityTypeManagerHelper;
    @Inject
    protected Provider<SplitsGraphData> splitsGraphDataProvider;

    private SplitsIntervalChangeListener splitsIntervalChangeListener;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * posts them.
     */
    private Handler uiHandler;
    /**
     * Written by each parse task from the activity type and shared by all tasks.
     */
    private WorkoutDetailFragment.GraphType graphType;

    public SplitsGraphHelper() {
        uiHandler = new Handler(Looper.getMainLooper());
        cachedIntervals = new HashMap<>();
        tasks = new ArrayList<>();
    }

    public SplitInterval getSplitInterval() {
        if (splitInterval == null) {
            // Falls back to the AUTOMATIC code when nothing is stored for this user.
            splitInterval = SplitInterval.parse(getPrefs().getInt(INTERVAL_KEY, SplitInterval.AUTOMATIC.toInt()));
        }
        return splitInterval;
    }

    public void setSplitInterval(int splitInterval) {
        setType(SplitInterval.parse(splitInterval));
    }

    public void setType(SplitInterval splitInterval) {
        // Choosing the interval already held does nothing: no save and no recomputation.
        if (this.splitInterval != splitInterval) {
            this.splitInterval = splitInterval;
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(INTERVAL_KEY, splitInterval.toInt());
            // apply writes asynchronously, so requestSplits below does not wait for the disk
            // write.
            editor.apply();

            requestSplits();
        }
    }

    public void setOnSplitsIntervalChangeListener(SplitsIntervalChangeListener listener)
    {
        splitsIntervalChangeListener = listener;
    }

    public interface SplitsIntervalChangeListener
    {
        void onSplitsIntervalChanged(SplitsGraphData data);
    }

    public void setTimeSeries(TimeSeries<WorkoutDistanceEntry> timeSeries, ActivityType activityType) {
        this.timeSeries = timeSeries;
        this.activityType = activityType;
        // A null series is stored but starts no work and sends no callback.
        if (timeSeries != null) {
            requestSplits();
        }
    }

    public void dispose() {
        // Only running tasks are cancelled, but the list is cleared either way, so a later
        // requestSplits can start a fresh task for the same interval.
        for(SplitsParserTask task : tasks) {
            if (task.isRunning()) {
                task.cancel();
            }
        }
        tasks.clear();
    }

    private void requestSplits() {
        // A missing or empty series posts nothing, which also guarantees each parse task sees at
        // least one entry.
        if(timeSeries == null || timeSeries.getSize() == 0) {
            return;
        }
        SplitsGraphData data = cachedIntervals.get(getSplitInterval());
        if (data == null) {
            boolean isAwaitingDataRequest = false;
            // Avoids a second task while one for the same interval is still pending; the caller
            // gets that task's result when it posts it.
            for(SplitsParserTask task : tasks){
                if (task.interval == getSplitInterval()) {
                    isAwaitingDataRequest = true;
                    break;
                }
            }
            if (!isAwaitingDataRequest) {
                SplitsParserTask task = new SplitsParserTask(getSplitInterval(), timeSeries);
                task.execute();
                tasks.add(task);
            }
        } else {
            // A cached result still goes through the handler, so the listener runs later on the
            // main thread even on a cache hit.
            postEvent(data);
        }
    }

    private void postEvent(SplitsGraphData graphData) {
        SplitsEvent event = new SplitsEvent(graphData);
        uiHandler.post(event);
    }

    private class SplitsEvent implements Runnable {
        private SplitsGraphData splitsData;
        public SplitsEvent(SplitsGraphData splitsData) {
            this.splitsData = splitsData;
        }

        @Override
        public void run() {
            if (splitsIntervalChangeListener != null) {
                splitsIntervalChangeListener.onSplitsIntervalChanged(splitsData);
            }
        }
    }

    /**
     * Parses the list of distance entries into data for graphs.
     */
    private class SplitsParserTask extends ExecutorTask<Void, Void, SplitsGraphData> {
        private SplitInterval interval;
        private TimeSeries<WorkoutDistanceEntry> timeSeries;

        public SplitsParserTask(SplitInterval interval, TimeSeries<WorkoutDistanceEntry> timeSeries) {
            this.interval = interval;
            this.timeSeries = timeSeries;
        }

        @Override
        protected SplitsGraphData onExecute(Void... params) {
            // The user and measurement system are read when the task runs, not when it was queued.
            User user = userManager.getCurrentUser();
            boolean isUsingImperialUnits = user.getDisplayMeasurementSystem() == MeasurementSystem.IMPERIAL;

            SplitsGraphData graphData = splitsGraphDataProvider.get();
            // With an interval distance of 1 in metric units, entries at 0.4, 0.9, 1.2 and 2.5 km
            // give three items: 1.2 passes 1 so the limit becomes 2, and 2.5 passes 2 so it
            // becomes 3; a jump past several multiples in one entry still starts only one item.
            double nextDistance = interval.getDistance();
            graphType = activityTypeManagerHelper.shouldUseSpeed(activityType) ? WorkoutDetailFragment.GraphType.SPEED : WorkoutDetailFragment.GraphType.PACE;
            SplitsGraphData.SplitItem item = graphData.addNewItem(interval, graphType, user.getDisplayMeasurementSystem());
            Double startingDistance = 0.0;
            WorkoutDistanceEntry previous = timeSeries.get(0);//Tasks are only started for a non-empty time series
            for (WorkoutDistanceEntry entry : timeSeries) {
                Double distance = entry.getDistance();
                double checkDistance;
                if (isUsingImperialUnits) {
                    checkDistance = Convert.meterToMile(distance);
                } else {
                    checkDistance = Convert.meterToKilometer(distance);
                }
                //If we have passed the next distance then increase the distance to check and add a new item to the graph data
                if (checkDistance > nextDistance) {
                    nextDistance += interval.getDistance();
                    //If we have passed a split then complete the current item and start a new one
                    item.setIsComplete(true);
                    item = graphData.addNewItem(interval, graphType, user.getDisplayMeasurementSystem());
                }
                // Added after the boundary check, so the entry that crossed a boundary opens the
                // new item rather than closing the old one.
                item.addTimeSeriesEntry(entry);
            }
            // The last item is not marked complete here; compile runs once after every entry has
            // been placed.
            graphData.compile();
            return graphData;
        }

        @Override
        protected void onPostExecute(SplitsGraphData result) {
            super.onPostExecute(result);
            // A cancelled or null result is neither cached nor posted, and that task stays in
            // tasks until dispose clears it.
            if (result != null && !isCancelled()) {
                cachedIntervals.put(interval, result);
                postEvent(result);
                tasks.remove(this);
            }
        }


    }

    private SharedPreferences getPrefs() {
        User user = userManager.getCurrentUser();
        // The preferences file name is the current user's id plus a fixed suffix, so each user
        // keeps a separate interval.
        String nonfinalKey = user.getId() + SHARED_PREFERENCES;
        return context.getSharedPreferences(nonfinalKey, Context.MODE_PRIVATE);
    }

}
