package com.velvadex.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.velvadex.android.R;
import com.velvadex.android.activity.WebViewWindow;
import com.velvadex.android.config.AppConfig;
import com.velvadex.android.dal.routes.WorkoutRouteManager;
import com.velvadex.android.dal.user.UserManager;
import com.velvadex.android.dal.user.UserSummary;
import com.velvadex.android.dal.workouts.MetsSpeedInfo;
import com.velvadex.android.dal.workouts.SaveManager;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.dal.workouts.WorkoutManager;
import com.velvadex.android.event.DataEventBus;
import com.velvadex.android.event.type.GpsStatusEvent;
import com.velvadex.android.event.type.RecordStartedEvent;
import com.velvadex.android.event.type.RecordStoppedEvent;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.sensor.gps.GpsStatusService;
import com.velvadex.android.sensor.gps.KalmanFilter;
import com.velvadex.android.socialutils.SocialWorkoutPost;
import com.velvadex.android.storage.UserInfo;
import com.velvadex.android.time.NtpSystemTime;
import com.velvadex.android.voice.VoiceFeedbackManager;

import java.util.List;

/**
 * Helpers to start, stop and recover workout recording.
 */
public class WorkoutUtils {

    /**
     * The main logic for starting a workout. Checks the GPS state and then starts recording.
     *
     */
    public static class StartWorkout {

        /**
         * Reports whether recording was started, since the dialog calls are asynchronous.
         */
        public interface StartWorkoutListener {
            /**
             * Called with true once recording has started and with false when a dialog is
             * cancelled. A button that only closes the dialog or opens another screen makes no
             * call.
             */
            void workoutStarted(boolean started);
        }

        /**
         * Starts recording right away for workouts without routes; for route workouts the GPS state
         * is checked first and a dialog is shown if GPS is unavailable or has no fix.
         *
         * @param activity
         * @param workoutListener
         */
        public static void startWorkout(int requestCode, Activity activity, StartWorkoutListener workoutListener) {
            // The request code is that of the settings or FAQ screen opened from the dialogs.
            WorkoutActivity workoutActivity = WorkoutManager.getSavedWorkoutActivity();

            // Workouts not for routes do not use GPS here, so the GPS service is stopped and
            // recording starts with no dialog.
            if (!workoutActivity.getForRoutes()) {
                GpsManager.getInstance().stopService(activity);
                startRecording(activity, workoutListener);
            } else {
                // Both checks must pass to reach the fix check; a stopped service or GPS
                // unavailable for this activity type leads to the enable-GPS dialog instead.
                if (GpsManager.getInstance().isServiceRunning(activity)
                        && GpsManager.isGpsAvailableForWorkout(workoutActivity)) {
                    GpsStatusService gpsStatusService = GpsStatusService.getInstance();
                    // If no status service instance exists, the fix check is skipped and recording
                    // starts as if a fix were present.
                    if (gpsStatusService != null) {
                        GpsStatusEvent gpsStatus = gpsStatusService.getGpsStatus();
                        // A missing status event counts as no fix.
                        if (gpsStatus == null || !gpsStatus.isGpsFix()) {
                            // The caller learns the outcome later through the listener, from the
                            // dialog callbacks.
                            noGpsFixAlert(requestCode, activity, workoutListener);
                            return;
                        }
                    }
                    startRecording(activity, workoutListener);
                } else {
                    enableGpsAlert(requestCode, activity, workoutListener);
                }
            }
        }

        /**
         * If GPS is disabled, shows a dialog that lets the user start anyway.
         * Otherwise starts recording when hasStartedWorkout is set.
         *
         * @param activity
         * @param workoutListener
         * @param hasStartedWorkout
         */
        public static void verifyGpsSettings(final Activity activity, final StartWorkoutListener workoutListener, boolean hasStartedWorkout)	{
            // With GPS enabled and hasStartedWorkout false, nothing happens and the listener is
            // not called.
            if(GpsManager.isGpsEnabled() == false){

                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            // OK only closes the dialog; the listener is not told.
                            case DialogInterface.BUTTON1:
                                // "OK"
                                break; // do nothing
                            case DialogInterface.BUTTON2:
                                // "Start Anyway"
                                startRecording(activity, workoutListener);
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // backup method: if cancel is pressed

                        workoutListener.workoutStarted(false);
                    }
                };

                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setMessage(activity.getString(R.string.continuedNoLocationSettings));
                alertDialog.setButton(AlertDialog.BUTTON1, activity.getString(R.string.ok), dialogListener);
                alertDialog.setButton(AlertDialog.BUTTON2, activity.getString(R.string.startAnyway), dialogListener);
                // Back or a touch outside cancels the dialog and reports false. A button press
                // dismisses without cancelling, so the cancel listener does not also fire.
                alertDialog.setCancelable(true);
                alertDialog.setOnCancelListener(cancelListener);
                alertDialog.show();
            }
            else if(hasStartedWorkout)
                startRecording(activity, workoutListener);

        }

        /**
         * GPS is not available for a route workout; offers to open the location settings or to start anyway.
         *
         * @param requestCode
         * @param activity
         * @param workoutListener
         */
        private static void enableGpsAlert(final int requestCode, final Activity activity, final StartWorkoutListener workoutListener) {
            // Show accuracy disclaimer
            String noLocationSettings = activity.getString(R.string.noLocationSettingsRoutes);
            String bestAccuracy = activity.getString(R.string.bestAccuracy);
            String gotoLocationSettings = activity.getString(R.string.gotoLocationSettings);

            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON1: // yes
                            // Opens the system location settings. The result comes back to the
                            // activity's onActivityResult under requestCode, and the listener is
                            // not called here.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivityForResult(intent, requestCode);
                            break;

                        case DialogInterface.BUTTON2: // start anyway
                            startRecording(activity, workoutListener);
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // backup method: if cancel is pressed

                    workoutListener.workoutStarted(false);
                }
            };

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getString(R.string.gpsSettingsTitle));
            // The three strings are joined with single spaces into one message.
            alertDialog.setMessage(noLocationSettings + " " + bestAccuracy + " " + gotoLocationSettings);
            alertDialog.setButton(AlertDialog.BUTTON1, activity.getString(R.string.yes), dialogListener);
            alertDialog.setButton(AlertDialog.BUTTON2, activity.getString(R.string.startAnyway), dialogListener);
            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(cancelListener);
            alertDialog.show();
        }

        /**
         * When the user would like to start a route workout but there is no GPS fix yet.
         * Offers the GPS FAQ or to start anyway.
         *
         * @param requestCode
         * @param activity
         * @param workoutListener
         */
        private static void noGpsFixAlert(final int requestCode, final Activity activity, final StartWorkoutListener workoutListener)	{
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case AlertDialog.BUTTON1:
                            // Opens the FAQ with the request code; recording is not started and
                            // the listener is not called.
                            WebViewWindow.showGpsFaq(requestCode, activity);
                            break;

                        case AlertDialog.BUTTON2:
                            startRecording(activity, workoutListener);
                            break;
                    }
                }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // backup method: if cancel is pressed
                    workoutListener.workoutStarted(false);
                }
            };

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(R.string.workoutNoGpsFix));
            alertDialog.setButton(AlertDialog.BUTTON1, activity.getString(R.string.learnMore), dialogListener);
            alertDialog.setButton(AlertDialog.BUTTON2, activity.getString(R.string.startAnyway), dialogListener);
            alertDialog.setCancelable(true);
            alertDialog.setOnCancelListener(cancelListener);
            alertDialog.show();

        }

        /**
         * All pathways eventually call this code.
         *
         * @param activity
         * @param workoutListener
         */
        private static void startRecording(Activity activity, StartWorkoutListener workoutListener) {
            // The log is cleared first, so the log file holds only entries from this recording,
            // starting with the line below.
            MmfLogger.resetLogFile();

            WorkoutActivity workoutActivity = WorkoutManager.getSavedWorkoutActivity();
            List<MetsSpeedInfo> metsSpeedInfos;

            metsSpeedInfos = WorkoutManager.getMetsSpeedByWorkoutActivityType(activity.getApplicationContext(),
                    workoutActivity.getActivityId());

            // get user stats
            UserSummary userSummary = null;
            UserManager userManager = new UserManager();

            String userIdText = UserInfo.getUserId();
            // Without a user id, userSummary stays null and the calculator is given null.
            if (!Utils.isEmpty(userIdText)) {
                // parseLong throws NumberFormatException if the stored id is not a decimal number.
                Long userId = Long.parseLong(UserInfo.getUserId());
                userSummary = userManager.getUserSummaryCached(userId);
            }


            // get calorie info
            CalorieCalculator calorieCalculator = new CalorieCalculator(userSummary,
                    workoutActivity, metsSpeedInfos);

            // log recording start
            MmfLogger.info("START RECORDING: \n"
                    + "  appVersion=" + AppConfig.getVersionName() + " " + AppConfig.getVersionHash()
                    + "\n  workoutActivity=" + workoutActivity
                    + "\n  userSummary=" + userSummary
                    + "\n  ntpTime=" + NtpSystemTime.getInstance().hasNtpTime()
                    + "\n  liveTracking=" + UserInfo.getLiveTracking()
                    + "\n  autoPause=" + UserInfo.getUserInfoDataBoolean("useAutoPause"));

            // initialize the local id
            SaveManager.updateLocalId();

            // reset the kalman filter
            KalmanFilter.getInstance().reset();

            // update all managers with state change
            RecordTimer.getInstance().onStartRoute(calorieCalculator);
            // These run after the local id is set and the Kalman filter is reset, so each manager
            // starts against the new local id and a cleared filter.
            StatsDataManager.getInstance().onStartRoute();
            SensorDataManager.getInstance().onStartRoute();
            WorkoutRouteManager.resetRouteSnapping();
            VoiceFeedbackManager.getInstance().onStartWorkout();
            NotificationManager.getInstance().startNotifications(activity.getApplication());
            new SocialWorkoutPost().checkSocialPostOnStart();

            // The listener hears of the start before event-bus subscribers get RecordStartedEvent.
            workoutListener.workoutStarted(true);

            // dispatch event to event bus for other state changes
            RecordStartedEvent recordStartedEvent = new RecordStartedEvent();
            DataEventBus.getInstance().dispatch(recordStartedEvent);
        }

    }
    public static class SaveWorkout {
    }

    public static class StopWorkout {

        public static void stopWorkout() {
            // This is logged before any manager is stopped.
            MmfLogger.info("STOP RECORDING");

            // stop all external managers recording state
            SensorDataManager.getInstance().onStopRoute();
            RecordTimer.getInstance().onStopRoute();
            NotificationManager.getInstance().stopNotifications();
            StatsDataManager.getInstance().onStopRoute();
            SensorDataManager.getInstance().onStopRoute();
            VoiceFeedbackManager.getInstance().onStopWorkout();

            // dispatch event to event bus for other state changes
            RecordStoppedEvent recordEndedEvent = new RecordStoppedEvent();
            // Dispatched only after every manager above has been stopped.
            DataEventBus.getInstance().dispatch(recordEndedEvent);
        }

    }
    public static class RecoverWorkout {

        /**
         * Reconnects all managers to a recording that is already in progress.
         */
        public static void recoverRecording() {
            // Unlike startRecording, this does not reset the log, update the local id, or reset
            // the Kalman filter or route snapping, so the recording in progress keeps that state.
            MmfLogger.info("RECOVER RECORDING");

            // No activity is involved here, so the application context is used for loading data
            // and reconnecting.
            Context context = MMFApplication.context;
            WorkoutActivity workoutActivity = WorkoutManager.getSavedWorkoutActivity();
            List<MetsSpeedInfo> metsSpeedInfos =
                    WorkoutManager.getMetsSpeedByWorkoutActivityType(context, workoutActivity.getActivityId());

            // get user stats
            UserSummary userSummary = null;
            UserManager userManager = new UserManager();

            String userIdText = UserInfo.getUserId();
            if(!Utils.isEmpty(userIdText)) {
                Long userId = Long.parseLong(UserInfo.getUserId());
                userSummary = userManager.getUserSummaryCached(userId);
            }

            // A fresh calculator is built from the current user and activity and handed to the
            // timer on recovery.
            CalorieCalculator calorieCalculator = new CalorieCalculator(userSummary, workoutActivity, metsSpeedInfos);

            // update all managers with state change
            RecordTimer.getInstance().onRecoverRoute(calorieCalculator);
            StatsDataManager.getInstance().reconnectStats();
            SensorDataManager.getInstance().reconnectSensors(context);
            VoiceFeedbackManager.getInstance().reconnect();
            NotificationManager.getInstance().reconnectNotifications(context);
        }
    }

}
