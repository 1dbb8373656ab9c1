/*
 * Draws a status bar inside a host view, with icons for the hardware sensors this device can use,
 * live-tracking and social-posting indicators, and a GPS signal meter that swaps with a spinner.
 * The constructor picks the supported sensors once. setupView inflates the layout and must run
 * before any update method, because each of them looks up children of lSensorBar. setupView also
 * registers a handler on the shared DataEventBus so GPS status events redraw the meter, and
 * tearDownView removes it. updateGpsIcon and the event handler both lead into updateGps; with no
 * event given, it asks GpsStatusService for the current status.
 */
package com.velvadex.android.activity.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvadex.android.R;
import com.velvadex.android.common.FontManager;
import com.velvadex.android.common.Utils;
import com.velvadex.android.event.DataEventBus;
import com.velvadex.android.event.type.GpsStatusEvent;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;
import com.velvadex.android.sensor.gps.GpsManager;
import com.velvadex.android.sensor.gps.GpsStatusService;
import com.velvadex.android.sensor.gps.LocationAccuracyGrade;
import com.velvadex.android.socialutils.SocialConnect;
import com.velvadex.android.socialutils.SocialProviderFactory;
import com.velvadex.android.storage.UserInfo;
import com.wahoofitness.api.WFHardwareConnector;

import java.util.ArrayList;
import java.util.List;

public class MMFSensorBar {
    protected Activity activity = null;

    /**
     * Filled once in the constructor in HwSensorEnum.values() order, which is also the
     * left-to-right order of the sensor icons.
     */
    private List<HwSensorEnum> supportedItems = new ArrayList<HwSensorEnum>();
    private GpsStatusEventHandler gpsStatusEventHandler;

    /**
     * When false, updateSensorIcons draws icons only for active sensors; a change shows only on
     * the next updateSensorIcons call.
     */
    private boolean showAllIcons = true;
    
    private ImageView gpsMeter = null;
    private ProgressBar gpsSpinner = null;
    private RelativeLayout lSensorBar = null;
    private RelativeLayout lSocialIcons = null;

    private DataEventBus eventBus = null;

    public MMFSensorBar(Activity hostActivity) {
        activity = hostActivity;

        boolean isAntSupported = false;
        boolean isBtleSupported = false;
        
        isAntSupported = WFHardwareConnector.hasAntSupport(activity.getApplicationContext());
        isBtleSupported = HwSensorController.hasBTLESupport(activity.getApplicationContext());
        
        // hardware types: 2 = ANT+, 4 = BTLE, 1 = built-in
        for (HwSensorEnum hwSensor : HwSensorEnum.values()) {
            // Because the checks form an else-if chain, each sensor is added at most once even if
            // it supports several hardware types. For example, a sensor that supports both ANT+
            // and built-in is added by the first branch on a device with ANT support.
            if (isAntSupported && hwSensor.isSensorSupported(2)) {
                supportedItems.add(hwSensor);
            } else if (isBtleSupported && hwSensor.isSensorSupported(4)) {
                supportedItems.add(hwSensor);
            } else if (hwSensor.isSensorSupported(1)) {
                supportedItems.add(hwSensor);
            } 
        }

        // Only the bus instance is fetched here; handler registration waits until setupView has
        // found the GPS views.
        eventBus = DataEventBus.getInstance();
    }

    public void setShowAllIcons(boolean showAll) {
        showAllIcons = showAll;
    }
    
    public void setupView(View v) {
        if (v instanceof ViewGroup) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a root passed, inflate attaches the layout to v and returns v itself, so v must
            // be a RelativeLayout for this cast to succeed. Later findViewById calls then search
            // the inflated children.
            lSensorBar = (RelativeLayout)inflater.inflate(R.layout.mmfsensorbar, (ViewGroup)v); 
        } else {
            return;
        }
        
        if (lSensorBar == null) {
            return;
        }

        // The social icons are refreshed only when the layout contains their container.
        lSocialIcons = (RelativeLayout) lSensorBar.findViewById(R.id.lSocialIcons);
        if (lSocialIcons != null) {
            updateLiveIcon();
            updateFacebookIcon();
            updateTwitterIcon();
        }
        
        updateSensorIcons();
        
        TextView gpsText = (TextView) lSensorBar.findViewById(R.id.tvGpsText);
        FontManager.getInstance().setAsRobotoMedium(gpsText);
        
        // gpsMeter and gpsSpinner must be set before updateGpsIcon or any GPS event, since
        // updateGps and setGpsProgress use them with no null check.
        gpsMeter = (ImageView) lSensorBar.findViewById(R.id.ivGpsMeter);
        gpsSpinner = (ProgressBar) lSensorBar.findViewById(R.id.pbGpsSpin);
        
        updateGpsIcon();
        
        // gps event bus registration
        gpsStatusEventHandler = new GpsStatusEventHandler();
        // Registration comes last so no event arrives before the views exist. Each call creates a
        // new handler and overwrites the field, so tearDownView removes only the handler from the
        // latest setupView.
        eventBus.register(gpsStatusEventHandler);
    }

    public void updateGpsIcon() {
        // A null event makes updateGps fetch the current status itself rather than wait for the
        // next bus event.
        updateGps(null);
    }

    public void updateLiveIcon() {
        ImageView liveIconView = (ImageView) lSensorBar.findViewById(R.id.ivMmfLiveIcon);

        // The icon shows whenever live tracking is enabled.
        boolean liveTrackingEnabled = UserInfo.getLiveTracking();
        if (!liveTrackingEnabled && liveIconView != null) {
            liveIconView.setVisibility(View.GONE);
        } else {
            liveIconView.setVisibility(View.VISIBLE);
        }
    }

    public void updateFacebookIcon() {
        ImageView facebookIconView = (ImageView) lSensorBar.findViewById(R.id.ivMmfFacebookIcon);

        // Posting counts as enabled if either on-start or on-interval posting is set. The icon is
        // shown only if the provider is also registered with SocialConnect.
        boolean facebookPostingEnabled = UserInfo.getSocialPostOnStart(SocialProviderFactory.Provider.FACEBOOK)
                || UserInfo.getSocialPostOnInterval(SocialProviderFactory.Provider.FACEBOOK);
        if (!(facebookPostingEnabled && SocialConnect.getInstance().isRegistered(SocialProviderFactory.Provider.FACEBOOK))
                && facebookIconView != null) {
            facebookIconView.setVisibility(View.GONE);
        } else {
            facebookIconView.setVisibility(View.VISIBLE);
        }
    }
    
    public void updateTwitterIcon() {
        ImageView twitterIconView = (ImageView) lSensorBar.findViewById(R.id.ivMmfTwitterIcon);

        // Same rule as the Facebook icon, applied to the Twitter provider.
        boolean twitterPostingEnabled = UserInfo.getSocialPostOnStart(SocialProviderFactory.Provider.TWITTER)
                || UserInfo.getSocialPostOnInterval(SocialProviderFactory.Provider.TWITTER);
        if (!(twitterPostingEnabled && SocialConnect.getInstance().isRegistered(SocialProviderFactory.Provider.TWITTER))
                && twitterIconView != null) {
            twitterIconView.setVisibility(View.GONE);
        } else {
            twitterIconView.setVisibility(View.VISIBLE);
        }
    }

    public void updateSensorIcons() {
        LinearLayout lSensorIcons = (LinearLayout) lSensorBar.findViewById(R.id.lSensorIcons);

        if (lSensorIcons != null) {
            // The icons are rebuilt from scratch on each call, so repeated calls never stack
            // duplicates.
            lSensorIcons.removeAllViews();
            // 2 dp, converted to pixels, goes on each side, so neighbouring icons sit 4 dp apart.
            int margin = Utils.calculateDpiPixels(2);
            for (HwSensorEnum item : supportedItems) {
                // With 3 supported sensors and 1 active: if showAllIcons is true, three icons are
                // drawn (one active, two inactive); if false, only one is drawn.
                if (HwSensorController.isSensorActive(item.getId())) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(item.getResActiveIcon());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(margin, 0, margin, 0);
                    imageView.setLayoutParams(lp);
                    lSensorIcons.addView(imageView);
                } else if (showAllIcons) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(item.getResInactiveIcon());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(margin, 0, margin, 0);
                    imageView.setLayoutParams(lp);
                    lSensorIcons.addView(imageView);
                }
            }
        }
    }

    public void tearDownView() {
        // Must pair with setupView, or the handler stays on the shared bus and keeps updating
        // these views.
        eventBus.remove(gpsStatusEventHandler);
    }

    private void updateGps(GpsStatusEvent event) {
        LocationAccuracyGrade grade;
        // Outcomes by case: GPS disabled shows the off image with no spinner. Enabled but the
        // service is not running shows empty bars with no spinner. Service running with no status
        // or no fix shows the spinner. A fix with a grade picks bars by accuracy.
        if (GpsManager.isGpsEnabled()) {
            if (GpsManager.getInstance().isServiceRunning(activity)) {
                if (event == null) {
                    final GpsStatusService gpsStatusService = GpsStatusService.getInstance();
                    // The service instance can be null, in which case event stays null and the
                    // spinner branch runs.
                    if (gpsStatusService != null) {
                        event = gpsStatusService.getGpsStatus();
                    }
                }
                if (event != null) {
                    grade = event.getGrade();
                    if (event.isGpsFix() && grade != null) {
                        // The thresholds are tested from best to worst, so the first match wins. A
                        // grade at least as accurate as FAIR but not GOOD gets bar03; one below
                        // POOR gets bar01.
                        if (grade.isAtLeastAsAccurateAs(LocationAccuracyGrade.GOOD)) {
                            gpsMeter.setImageResource(R.drawable.gps_bar04);
                        } else if (grade.isAtLeastAsAccurateAs(LocationAccuracyGrade.FAIR)) {
                            gpsMeter.setImageResource(R.drawable.gps_bar03);
                        } else if (grade.isAtLeastAsAccurateAs(LocationAccuracyGrade.POOR)) {
                            gpsMeter.setImageResource(R.drawable.gps_bar02);
                        } else {
                            gpsMeter.setImageResource(R.drawable.gps_bar01);
                        }
                        setGpsProgress(false);
                    } else {
                        setGpsProgress(true);
                        // The meter is hidden while the spinner shows, but it is reset to empty
                        // bars so it does not show a stale reading when it reappears.
                        gpsMeter.setImageResource(R.drawable.gps_bar00);
                    }
                } else {
                    setGpsProgress(true);
                    gpsMeter.setImageResource(R.drawable.gps_bar00);
                }
            } else {
                setGpsProgress(false);
                gpsMeter.setImageResource(R.drawable.gps_bar00);
            }
        } else {
            setGpsProgress(false);
            gpsMeter.setImageResource(R.drawable.gps_bar_off);
        }

    }

    /**
     * Keeps the meter and spinner mutually exclusive: exactly one of them is visible after each
     * call.
     */
    private void setGpsProgress(boolean inProgress) {
        if (inProgress) {
            gpsMeter.setVisibility(View.GONE);
            gpsSpinner.setVisibility(View.VISIBLE);
        } else {
            gpsMeter.setVisibility(View.VISIBLE);
            gpsSpinner.setVisibility(View.GONE);
        }
    }

    private class GpsStatusEventHandler implements DataEventBus.DataEventHandler<GpsStatusEvent> {

        @Override
        public Class<GpsStatusEvent> getEventType() {
            return GpsStatusEvent.class;
        }

        @Override
        public void handleEvent(GpsStatusEvent event) {
            // Routes each bus event into the same logic updateGpsIcon uses, with the event's own
            // status in place of a fetched one.
            updateGps(event);
        }
    }
}
