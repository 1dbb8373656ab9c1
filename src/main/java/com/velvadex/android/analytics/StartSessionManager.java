/*
 * Decides when to report a new analytics session. trackSessionStart compares now with the last
 * time kept in private shared preferences and reports a start only after a gap of over five
 * minutes while no workout records. It then always stores the new time, and updateSessionTime
 * moves that time forward on its own.
 */
package com.velvadex.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.config.qualifier.ForApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class that signals Analytics for the start of a session and records the time in a SharedPreference
 * in order to determine if the session length time out has been reached.
 *
 */

@Singleton
public class StartSessionManager {
    private static final long NORMAL_SESSION_TIMEOUT = 5 * 60 * 1000; // 5 minute timeout
    private static final long RECORD_SESSION_TIMEOUT = 24 * 60 * 60 * 1000; // 24 hour timeout
    private static final String LAST_TIMESTAMP = "lastTimestamp";
    private static final String SHARED_PREF_KEY = "analyticsSession";

    @Inject
    AnalyticsManager analyticsManager;
    @Inject
    @ForApplication
    Context context;
    @Inject
    RecordTimer recordTimer;

    private SharedPreferences sharedPreferences;

    private SharedPreferences getSharedPref() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    public void trackSessionStart() {
        long currentTimestamp = System.currentTimeMillis();
        // Reads 0 on first launch, so the gap spans the whole epoch time and a start is reported
        // unless a workout is recording.
        long lastTimestamp = getSharedPref().getLong(LAST_TIMESTAMP, 0);

        // Example: a last time of 10:00 and a call at 10:04 give a gap of 240000 ms, which is not
        // above 300000, so no start is sent, though the timestamp below is still refreshed.
        if ( currentTimestamp - lastTimestamp > NORMAL_SESSION_TIMEOUT &&
                !recordTimer.isRecordingWorkout() ) {

            analyticsManager.trackSessionStart();
        }

        getSharedPref().edit().putLong(LAST_TIMESTAMP, currentTimestamp).apply();
    }

    public void updateSessionTime() {
        getSharedPref().edit().putLong(LAST_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    public void setSessionTimeout(boolean recording) {
        analyticsManager.setSessionTimeout(recording ? RECORD_SESSION_TIMEOUT : NORMAL_SESSION_TIMEOUT);
    }
}
