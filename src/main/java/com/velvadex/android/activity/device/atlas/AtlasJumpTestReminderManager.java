/*
 * Decides whether to show one of several jump-test reminder screens for a connected Atlas device.
 * showJumpTestReminder checks, in order, a user toggle, the device's jump-test capability and a
 * first-reminder flag, all but the capability kept in private shared preferences. Past those
 * checks it starts an asynchronous chain: fetch the baseline context, then read the latest jump
 * test, then, for an active baseline, read the jump tests of the last ten days. Each callback
 * holds the host activity only weakly and drops its result if the activity is gone. The expired
 * and about-to-expire screens are throttled by timestamps stored in the same preferences.
 */
package com.velvadex.android.activity.device.atlas;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.velvadex.android.activity.core.HostActivity;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.device.atlas.AtlasFirmwareUpdateManager;
import com.velvadex.android.sensor.HwSensorEnum;
import com.ua.atlas.control.jumptest.baseline.AtlasBaselineContext;
import com.ua.atlas.control.jumptest.communication.AtlasCommunicationBaselineContextCallback;
import com.ua.atlas.control.jumptest.communication.AtlasCommunicationReadCallback;
import com.ua.atlas.control.jumptest.communication.AtlasCommunicationValueAsOfCallback;
import com.ua.atlas.control.jumptest.communication.AtlasJumpTestManager;

import io.uacf.dataseries.sdk.datapoint.generated.JumpTest;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AtlasJumpTestReminderManager {
    private static final String TAG = "AtlasJumpTestReminderManager";

    /**
     * Name of the private preferences file that holds the toggle, the first-reminder flag and the
     * two last-shown timestamps.
     */
    private static final String PREF_TAG = "atlasJumpTestReminder";
    private static final String FIRST_REMINDER_TAG = "firstReminder";
    private static final String ABOUT_TO_EXPIRE_TAG = "aboutToExpireTag";
    private static final String EXPIRED_TAG = "expiredTag";

    /**
     * Preference key for the user toggle; when it is absent, reminders count as enabled.
     */
    private static final String JUMP_TEST_REMINDERS = "jumpTestReminders";

    @ForApplication
    @Inject
    Context context;

    @Inject
    DeviceManagerWrapper deviceManagerWrapper;

    @Inject
    AtlasJumpTestManager atlasJumpTestManager;

    @Inject
    AtlasFirmwareUpdateManager atlasFirmwareUpdateManager;

    /**
     * Opened lazily by getSharedPreferences, so context must already be injected before any method
     * that touches preferences runs.
     */
    private SharedPreferences sharedPreferences;

    @Inject
    public AtlasJumpTestReminderManager() {

    }

    public Boolean isJumpTestRemindersEnabled() {
        return getSharedPreferences().getBoolean(JUMP_TEST_REMINDERS, true);
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so
     * isJumpTestRemindersEnabled sees the new setting immediately.
     */
    public void updateFromJumpTestRemindersToggle(boolean isChecked) {
        getSharedPreferences().edit().putBoolean(JUMP_TEST_REMINDERS, isChecked).apply();
    }

    /**
     * The first-time screen replaces the device query entirely; the baseline chain runs only on
     * calls made after the first-reminder flag exists.
     */
    public void showJumpTestReminder(HostActivity hostActivity) {
        if (!isJumpTestRemindersEnabled()) {
            MmfLogger.debug(TAG + " user has disabled jump test reminders");
        } else if (!isJumpTestDevice()) {
            MmfLogger.debug(TAG + " user not connected to atlas device with jump test capabilities");
        } else if (!getSharedPreferences().contains(FIRST_REMINDER_TAG)) {
            showFirstReminder(hostActivity);
            MmfLogger.debug(TAG + " showing user the first reminder");
        } else {
            // get the baseline context
            atlasJumpTestManager.getBaselineContext(null, new MyAtlasCommunicationBaselineContextCallback(hostActivity));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isJumpTestDevice() {
        // The && short-circuits, so getConnectedAtlas is reached only when an Atlas device reports
        // as connected.
        return deviceManagerWrapper.isConnected(HwSensorEnum.ATLAS) &&
                atlasFirmwareUpdateManager.isVersionJumpTestCompatible(deviceManagerWrapper.getConnectedAtlas().getAddress());
    }

    private void showFirstReminder(HostActivity hostActivity) {
        // The flag is written synchronously before the screen is shown; the caller only checks
        // that the key exists, so the stored value itself does not matter.
        getSharedPreferences().edit().putBoolean(FIRST_REMINDER_TAG, true).commit();
        hostActivity.show(AtlasJumpTestReminderFragment.class,
                AtlasJumpTestReminderFragment.createArgs(AtlasJumpTestReminderFragment.Type.FIRST_TIME_USER));

    }

    /**
     * Only allows this fragment to be shown once a day
     */
    private void showAboutToExpire(HostActivity hostActivity) {
        long lastShowTime = getSharedPreferences().getLong(ABOUT_TO_EXPIRE_TAG, -1L);

        // The window is a rolling 24 hours, not a calendar day. For example, if the screen was
        // shown at 09:00, a call at 08:59 the next day is skipped and one at 09:00 shows it again.
        if(lastShowTime != -1 && ((System.currentTimeMillis() - lastShowTime) < DateUtils.DAY_IN_MILLIS)) {
            MmfLogger.debug(TAG + " already showed the about to expire reminder today. last=" + lastShowTime);
        } else {
            getSharedPreferences().edit().putLong(ABOUT_TO_EXPIRE_TAG, System.currentTimeMillis()).commit();
            hostActivity.show(AtlasJumpTestReminderFragment.class,
                    AtlasJumpTestReminderFragment.createArgs(AtlasJumpTestReminderFragment.Type.ABOUT_TO_EXPIRE));
        }
    }

    /**
     * Only allows this fragment to be shown once a day
     */
    private void showExpired(HostActivity hostActivity) {
        long lastShowTime = getSharedPreferences().getLong(EXPIRED_TAG, -1L);

        if(lastShowTime != -1 && ((System.currentTimeMillis() - lastShowTime) < DateUtils.DAY_IN_MILLIS)) {
            MmfLogger.debug(TAG + " already showed the expired reminder today. last=" + lastShowTime);
        } else {
            getSharedPreferences().edit().putLong(EXPIRED_TAG, System.currentTimeMillis()).commit();
            hostActivity.show(AtlasJumpTestReminderFragment.class,
                    AtlasJumpTestReminderFragment.createArgs(AtlasJumpTestReminderFragment.Type.EXPIRED));
        }
    }


    private int getDaysBetween(Date dateOne, Date dateTwo) {
        // Integer division truncates toward zero. With the jump start as dateOne and now as
        // dateTwo, a jump 23 hours ago gives -23h/24h = 0 and a jump 25 hours ago gives -1.
        return (int)((dateOne.getTime() - dateTwo.getTime()) / TimeUnit.DAYS.toMillis(1));
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            // The instance is created on first use and reused after that.
            sharedPreferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    // **********
    // ** Inner classes
    // **********

    private class MyAtlasCommunicationBaselineContextCallback implements AtlasCommunicationBaselineContextCallback {
        final WeakReference<HostActivity> ref;
        private MyAtlasCommunicationBaselineContextCallback(HostActivity hostActivity) {
            this.ref = new WeakReference<>(hostActivity);
        }

        @Override
        public void onGetBaselineContext(int status, AtlasBaselineContext atlasBaselineContext) {
            // The baseline context is passed on as received, null included; its null check happens
            // only after the latest jump test has been read.
            atlasJumpTestManager.readLatestJumpTest(new MyAtlasCommunicationValueAsOfCallback(ref, atlasBaselineContext));
        }
    }

    private class MyAtlasCommunicationValueAsOfCallback implements AtlasCommunicationValueAsOfCallback<JumpTest> {
        final WeakReference<HostActivity> ref;
        final AtlasBaselineContext atlasBaselineContext;

        private MyAtlasCommunicationValueAsOfCallback(WeakReference<HostActivity> ref, AtlasBaselineContext atlasBaselineContext) {
            this.ref = ref;
            this.atlasBaselineContext = atlasBaselineContext;
        }

        @Override
        public void onValueAsOf(Integer status, JumpTest jumpTest) {
            // With no latest jump test, nothing is shown and the chain stops here.
            if (jumpTest != null) {
                // do a check to see if the jump is from today, if so, don't show anything
                boolean isToday = (getDaysBetween(jumpTest.getStart().asDate(), new Date()) == 0);

                // Because getDaysBetween truncates, "today" here means that the jump started less
                // than 24 hours ago, not that it fell on the same calendar date.
                if (isToday) {
                    // don't do anything
                    MmfLogger.debug(TAG + " user has a jump today.");
                } else {
                    // The activity may have been garbage-collected while the reads were pending,
                    // in which case no screen is shown.
                    HostActivity hostActivity = ref.get();
                    if (hostActivity == null) {
                        MmfLogger.debug(TAG + " activity ref is null.");
                    } else if (atlasBaselineContext == null) {
                        MmfLogger.debug(TAG + " baseline context is null.");
                    } else {
                        int state = atlasBaselineContext.getState();
                        long daysRemaining = atlasBaselineContext.getDaysRemainingInBaseline();

                        // baseline state: 2 = expired, 1 = pending, 3 = active
                        if (state == 2) {
                            showExpired(hostActivity);
                            MmfLogger.debug(TAG + " user jump tests expired.");
                        } else if (state == 1) {
                            // Only one or two remaining days trigger the screen; any other count
                            // for a pending baseline is just logged.
                            if (daysRemaining == 2 || daysRemaining == 1) {
                                showAboutToExpire(hostActivity);
                                MmfLogger.debug(TAG + " user needs to complete baseline, but has " + daysRemaining + " day(s) to do so before re-baseline.");
                            } else {
                                MmfLogger.debug(TAG + " user pending baseline days remaining (" + daysRemaining + ").");
                            }
                        } else if (state == 3) {

                            // The window runs from exactly ten days before now up to the new Date
                            // created at the read call.
                            long tenDaysAgoDate = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 10L);
                            Date tenDaysAgo = new Date();
                            tenDaysAgo.setTime(tenDaysAgoDate);

                            // check for jumps in the last 10 days
                            atlasJumpTestManager.readJumpTests(tenDaysAgo, new Date(),
                                    new MyAtlasCommunicationReadCallback(ref)
                            );

                            MmfLogger.debug(TAG + " user active baseline, checking if jumped twice in the past 10 days.");
                        } else {
                            MmfLogger.debug(TAG + " nothing to remind the user about atlas jump tests state=" + state + " days remaining (" + daysRemaining+").");
                        }
                    }
                }
            }
        }
    }

    private class MyAtlasCommunicationReadCallback implements AtlasCommunicationReadCallback<JumpTest> {
        final WeakReference<HostActivity> ref;

        private MyAtlasCommunicationReadCallback(WeakReference<HostActivity> ref) {
            this.ref = ref;
        }

        @Override
        public void onRead(int status, List<JumpTest> jumpTests) {
            // Both a collected activity and a null list end the chain without showing anything.
            HostActivity hostActivity = ref.get();
            if(hostActivity != null && jumpTests != null) {
                // Exactly two jumps trigger the screen and any other count does not. This screen
                // shares the ABOUT_TO_EXPIRE_TAG once-a-day throttle with the pending-baseline
                // case, so at most one about-to-expire screen is shown per 24 hours across both
                // paths.
                if (jumpTests.size() == 2) {
                    showAboutToExpire(hostActivity);
                    MmfLogger.debug(TAG + " user active baseline, jumped twice in the past 10 days.");
                } else {
                    MmfLogger.debug(TAG + " user active baseline, has " + jumpTests.size() + " jump(s) in the past 10 days.");
                }
            }
        }
    }
}
