package com.velvadex.android.activity.device.atlas;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.activity.WebViewFragment;
import com.velvadex.android.activity.dialog.LocationPermissionsDialogWrapper;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.PermissionsManager;
import com.velvadex.android.common.SystemSettings;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.event.type.RequestPermissionsEvent;
import com.squareup.otto.Subscribe;
import com.ua.dalnelia.ui.connection.BluetoothConnectivityUtil;
import com.ua.sdk.premium.user.UserManager;

import javax.inject.Inject;

/**
 * Entry screen. It opens the scan screen only once location services, Bluetooth and location
 * permission are all in place, checked in that order.
 */
public class AtlasConnectIntroFragment extends BaseFragment{

    private boolean showDialog;
    /**
     * Request to enable bluetooth
     */
    static final public int REQUEST_BLUETOOTH_SETTINGS = 1;


    @Inject
    UserManager userManager;

    @Inject
    LocationPermissionsDialogWrapper locationPermissionsDialogWrapper;

    @Inject
    SystemSettings systemSettings;

    @Inject
    PermissionsManager permissionsManager;

    /**
     * Returns no bundle; this fragment reads no arguments.
     */
    public static Bundle createArgs() {
        return null;
    }

    @Inject
    public AtlasConnectIntroFragment() {
    }

    private BluetoothConnectivityUtil bluetoothConnectivityUtil;

    @Override
    public String getAnalyticsKey() {
        return "atlas_connect";
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getHostActivity().setContentTitle(com.velvadex.android.R.string.connected_footwear);
        View view = inflater.inflate(com.velvadex.android.R.layout.fragment_atlas_connect_intro, container, false);
        view.findViewById(com.velvadex.android.R.id.connect_shoes).setOnClickListener(new MyOnConnectListener());
        view.findViewById(com.velvadex.android.R.id.learn_more).setOnClickListener(new MyOnLearnMoreClickListener());

        // Exists only after the view is created. onResumeSafe and showBluetoothError both use it.
        bluetoothConnectivityUtil = new BluetoothConnectivityUtil.Builder(getHostActivity())
                .setNegativeListener(new MyCancelDialogOnClickListener()).build();

        return view;
    }

    @Override
    public void onResumeSafe() {
        super.onResumeSafe();
        // The flag is cleared first, so a deferred dialog is shown at most once per request.
        if(showDialog) {
            showDialog = false;
            bluetoothConnectivityUtil.showIfNotAlreadyShown(getHostActivity());
        }
    }

    @Override
    public void onStartSafe() {
        eventBus.register(this);
    }

    @Override
    public void onStopSafe() {
        eventBus.unregister(this);
    }

    @Subscribe
    public void onRequestPermissionsEvent(RequestPermissionsEvent event){

        // Only granted results for the location request move on to the scan screen. A denial or any
        // other code leaves the user here to tap connect again.
        if(permissionsManager.areResultsGranted(event.getGrantResults())) {
            switch (event.getRequestCode()) {
               case PermissionsManager.REQUEST_LOCATION: {
                    // The empty bundle means the scan screen starts without an address and not as
                    // a reconnect.
                    getHostActivity().show(AtlasConnectFragment.class, AtlasConnectFragment.createArgs());
                    finish();
                    break;
               }
            }
        }

    }

    private class MyOnConnectListener implements View.OnClickListener{


        @Override
        public void onClick(View v) {

            analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Connect Atlas Device", null, this.getClass().getName());

            // 1) Check if location services ON, if not show dialog that sends them to settings
            // 2) Check if Bluetooth ON, if not show dialog that sends them to settings
            // 3) Only then check if we have permission to access location, if not show grant permission dialog
			if (!systemSettings.areLocationServicesEnabled()) {
                locationPermissionsDialogWrapper.show();
            } else if (!systemSettings.isBluetoothEnabled()) {
                showBluetoothError();
            } else if (!permissionsManager.areLocationPermissionsGranted()) {
                permissionsManager.requestLocationPermissions(getActivity());
			} else {
                // Otherwise we've met all the requirements, no other dialogs, bring us to the scanning Fragment
                getHostActivity().show(AtlasConnectFragment.class, AtlasConnectFragment.createArgs());
                finish();
            }
        }
    }


    private class MyOnLearnMoreClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            WebViewFragment.showLearnMoreAtlasShoes(getHostActivity());
        }
    }

    /**
     * OnClickListener for the dialog shown when Bluetooth is off.
     */
    private class MyCancelDialogOnClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the negative button is handled. Other buttons reach this listener with no
            // effect.
            switch(which){
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Dismiss Bluetooth Off", null, this.getClass().getName());
                    break;
            }
        }
    }

    /**
     * Prompts the user to enable Bluetooth; if the fragment isn't added yet, the dialog is shown on resume.
     */
    private void showBluetoothError(){
        if(isAdded()){
            bluetoothConnectivityUtil.showIfNotAlreadyShown(getHostActivity());
        } else {
            showDialog = true;
        }

        // Logged whether the dialog is shown now or deferred to resume.
        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Display Bluetooth Off", null, this.getClass().getName());
    }

}
