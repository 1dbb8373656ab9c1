/*
 * Shows the screen after a failed update, whose one button simply closes it. Back, the home button
 * and that button each log an analytics event before the normal handling runs.
 */
package com.velvadex.android.activity.device.atlas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvadex.android.R;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.device.DeviceManagerWrapper;

import javax.inject.Inject;

public class AtlasFirmwareUpdateFailedFragment extends BaseFragment {

    @Inject
    DeviceManagerWrapper deviceManagerWrapper;

    @Override
    public String getAnalyticsKey() {
        return "Firmware Update Failed";
    }

    /**
     * Returns null, so the shown fragment gets no arguments.
     */
    public static Bundle createArgs() {
        return null;
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getHostActivity().setContentTitle(R.string.update);
        View contentView = inflater.inflate(R.layout.fragment_atlas_firmware_update_failed, container, false);

        Button appsAndDevicesBtn = (Button) contentView.findViewById(R.id.appsAndDevices);
        appsAndDevicesBtn.setOnClickListener(new MyOnAppsAndDevicesClickListener());

        return contentView;
    }

    /**
     * Logs the dismissal and returns false without handling the back press itself.
     */
    @Override
    public boolean onBackPressed()
    {
        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_FIRMWARE_FAILED, "Dismiss", null, this.getClass().getName());
        return false;
    }

    @Override
    public boolean onOptionsItemSelectedSafe(MenuItem item)
    {
        switch(item.getItemId()) {
            // Only the home item is logged; every item, home included, is still passed on to the
            // superclass.
            case android.R.id.home:
                analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_FIRMWARE_FAILED, "Dismiss", null, this.getClass().getName());
                break;
        }
        return super.onOptionsItemSelectedSafe(item);
    }

    private class MyOnAppsAndDevicesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tagged with this listener's class name, because this refers to the inner listener,
            // unlike the fragment-level dismiss events.
            analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_FIRMWARE_FAILED, "Reattempt Update", null, this.getClass().getName());

            finish();
        }
    }
}
