/*
 * Decides when an app launch counts as a new analytics session and reports it. One timestamp in
 * private preferences records the last activity. trackSessionStart compares that timestamp with
 * the clock. When the gap exceeds five minutes and no workout is recording, it fires a session
 * event plus a background device-and-location event, then stores the new time. updateSessionTime
 * refreshes the same timestamp without reporting, and setSessionTimeout separately gives the
 * analytics manager a longer or shorter timeout.
 */
package com.velvadex.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.velvadex.android.ads.AdvertisingIdManager;
import com.velvadex.android.common.Device;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.RecordTimer;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.dal.ExecutorTask;
import com.velvadex.android.user.UserLocationStore;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SessionStartedManager {
    private static final String SHARED_PREF_KEY = "analyticsSession";
    private static final String LAST_TIMESTAMP = "lastTimestamp";

    private static final String ANALYTICS_SESSION_STARTED = "Session Started Event";

    /**
     * 24*60*60*1000 is 86,400,000 ms and 5*60*1000 is 300,000 ms; both products fit in int before
     * widening to long.
     */
    private static final long RECORD_SESSION_TIMEOUT = 24 * 60 * 60 * 1000;
    private static final long NORMAL_SESSION_TIMEOUT = 5 * 60 * 1000;


    private SharedPreferences sharedPreferences;

    @ForApplication
    @Inject
    Context context;

    @Inject
    AdvertisingIdManager advertisingIdManager;

    @Inject
    AppConfig appConfig;

    @Inject
    UserLocationStore userLocationStore;

    @Inject
    RecordTimer recordTimer;

    @Inject
    AnalyticsManager analyticsManager;


    /**
     * Gathers the advertising id and the app, OS, carrier, device and stored location fields
     * inside the executor task, then sends them as ad_id_passed; it returns null because the task
     * has no result.
     */
    private class MySendAdvertisingEvent extends ExecutorTask<Void, Void, Void> {
        @Override
        protected Void onExecute(Void... params) {
            Map<String, Object> eventParams = AnalyticsManager.mapOf(
                    "advertising_id", advertisingIdManager.getAdvertisingIdBlocking(),
                    "version", appConfig.getVersionName(),
                    "os_version", Build.VERSION.RELEASE,
                    "os_name", "android",
                    "app_name", "mapmyrunplus",
                    "carrier", Device.getCarrier(context),
                    "manufacturer", Device.getManufacturer(),
                    "device", Device.getModel(),
                    "country_code", userLocationStore.getCountryCode(),
                    "city", userLocationStore.getCity(),
                    "postal_code", userLocationStore.getPostalCode()
            );
            analyticsManager.trackGenericEvent("ad_id_passed", eventParams);
            return null;
        }
    }

    public void trackSessionStart() {
        long currentTimestamp = System.currentTimeMillis();
        // A missing key reads as 0, so the very first call always exceeds the five-minute gap.
        long lastTimestamp = getSharedPref().getLong(LAST_TIMESTAMP, 0);

        // Example: last stored 10:00:00 and now 10:04:00 gives 240,000 ms, under 300,000, so no
        // event fires; the stamp still moves to 10:04:00, so calls every four minutes never start
        // a new session.
        if (currentTimestamp - lastTimestamp > NORMAL_SESSION_TIMEOUT) {
            if (!recordTimer.isRecordingWorkout()) {
                sendSessionStartedEvent();
                new MySendAdvertisingEvent().executeSerial();
            }
        }

        // Written on every call, whether or not an event was sent; apply() saves asynchronously.
        getSharedPref().edit().putLong(LAST_TIMESTAMP, currentTimestamp).apply();
    }


    /**
     * Opens the preferences once and caches them; context must already be injected.
     */
    private SharedPreferences getSharedPref() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }


    public void updateSessionTime() {
        getSharedPref().edit().putLong(LAST_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    /**
     * Only forwards the timeout to the analytics manager; the five-minute check in
     * trackSessionStart is unaffected.
     */
    public void setSessionTimeout(boolean isRecordingWorkout) {
        long timeout;

        if (isRecordingWorkout) {
            timeout = RECORD_SESSION_TIMEOUT;
        } else {
            timeout = NORMAL_SESSION_TIMEOUT;
        }

        analyticsManager.setSessionTimeout(timeout);
    }

    private void sendSessionStartedEvent() {
        try {
            Map<String, Object> params = AnalyticsManager.mapOf(
                    "version", appConfig.getVersionName(),
                    "os_version", Build.VERSION.RELEASE,
                    "os_name", "android",
                    "app_name", "mapmyrunplus");

            analyticsManager.trackGenericEvent("session_started", params);

            Answers.getInstance().logCustom(new CustomEvent(ANALYTICS_SESSION_STARTED));
        } catch (Exception e) {
            MmfLogger.reportError("SessionStartedManager failed to send session_started.", e);
        }
    }
}
