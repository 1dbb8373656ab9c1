/*
 * Runs the Atlas shoe connection flow as a parent screen that keeps one child screen (connecting,
 * multiple shoes found, connected, failed) in a single container. onStartSafe registers on the
 * event bus and then either starts a BLE scan or jumps to a screen based on the remembered
 * device's state. Bus events from the scan and connection then choose the next child screen.
 * deviceAddress and isFotaReconnect come from the arguments, change on discovery, and are read by
 * the binders that child screens get through the createBinder overloads.
 */
package com.velvadex.android.activity.device.atlas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvadex.android.R;
import com.velvadex.android.activity.record.RecordFragment;
import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.SystemFeatures;
import com.velvadex.android.config.BaseFragment;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.device.atlas.AtlasDeviceWrapper;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.AtlasFirmwareCheckRequiredEvent;
import com.velvadex.android.event.type.DeviceDiscoveredEvent;
import com.velvadex.android.event.type.DeviceDiscoveryFailedEvent;
import com.velvadex.android.event.type.DeviceStateConnectionChangedEvent;
import com.velvadex.android.event.type.SerialNumberReadEvent;
import com.velvadex.android.sensor.HwSensorEnum;
import com.squareup.otto.Subscribe;
import com.ua.sdk.premium.user.UserManager;

import javax.inject.Inject;

public class AtlasConnectFragment extends BaseFragment implements AtlasConnectingFragment.BinderProvider, AtlasConnectedFragment.BinderProvider, AtlasConnectionFailedFragment.BinderProvider{

    /**
     * Argument keys read back in onCreateSafe; createArgs() with no parameters leaves both absent,
     * so deviceAddress stays null and scans are started with a null address.
     */
    private static final String DEVICE_ADDRESS = "address";
    private static final String IS_FOTA_RECONNECT = "IS_FOTA_RECONNECT";

    @Inject
    EventBus eventBus;
    @Inject
    SystemFeatures systemFeatures;

    private String deviceAddress;
    /**
     * Stays false unless the IS_FOTA_RECONNECT argument is present; it selects the reconnect
     * branch in onStartSafe and is passed to the connected screen once the serial number is read.
     */
    private Boolean isFotaReconnect = false;
    /**
     * Looked up only when an address argument is given, so it is null for a plain connect, and
     * onStartSafe's reconnect branch then does not run.
     */
    private AtlasDeviceWrapper deviceWrapper;

    @Inject
    DeviceManagerWrapper deviceManagerWrapper;

    @Inject
    UserManager userManager;

    public static Bundle createArgs() {
        return new Bundle();
    }

    /**
     * The address picks the remembered device, and true sends onStartSafe down the reconnect
     * branch instead of scanning.
     */
    public static Bundle createArgs(String address, boolean isFotaReconnect){
        Bundle args = new Bundle();
        args.putString(DEVICE_ADDRESS, address);
        args.putBoolean(IS_FOTA_RECONNECT, isFotaReconnect);
        return args;
    }

    @Override
    public String getAnalyticsKey() {
        return null;
    }

    @Override
    public void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSafe(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(DEVICE_ADDRESS)) {
                deviceAddress = args.getString(DEVICE_ADDRESS);
            }

            if(args.containsKey(IS_FOTA_RECONNECT)){
                isFotaReconnect = args.getBoolean(IS_FOTA_RECONNECT);
            }

            if (deviceAddress != null) {
                deviceWrapper = deviceManagerWrapper.getRememberedAtlasDevice(deviceAddress);
            }
        }
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getHostActivity().setContentTitle(R.string.connect);
        return inflater.inflate(R.layout.fragment_atlas_connect, container, false);
    }

    @Override
    public void onResumeSafe() {

        Fragment currentFragment = getCurrentFragment();

        // only show the connecting screen if no child screen is shown yet, so an ongoing pairing screen is kept
        if(currentFragment == null) {

            navigateToFragment(new AtlasConnectingFragment());

        }
    }

    @Override
    public void onStartSafe() {
        // Registered before any scan or connect is started below so their events are received;
        // onStopSafe unregisters.
        eventBus.register(this);

        // Without BLE, no scan or connect starts here, but onResumeSafe still shows a child
        // screen.
        if(systemFeatures.hasBleSupport()) {

            // Reconnect branch follows the device's live state: a device that is still connecting
            // gets the connecting screen with no new connect call, while a disconnected one gets
            // one connect attempt first.
            if(isFotaReconnect && deviceWrapper != null) {

                if(deviceWrapper.isConnecting()) {
                    navigateToFragment(new AtlasConnectingFragment());
                } else if(deviceWrapper.isConnected()) {
                    // Created without arguments, so this connected screen keeps isFotaReconnect
                    // false and shows the plain connected wording.
                    navigateToFragment(new AtlasConnectedFragment());
                } else {
                    deviceManagerWrapper.connect(HwSensorEnum.ATLAS, deviceWrapper.getDevice()); //try to connect to the device once more
                    navigateToFragment(new AtlasConnectingFragment());
                }
            } else {

                // If we are already connected to a shoe, jump to connected fragment. Otherwise, begin scanning
                if (deviceAddress != null) {

                    AtlasDeviceWrapper atlasDevice = deviceManagerWrapper.getRememberedAtlasDevice(deviceAddress);

                    // Only a device that is connected and not still connecting counts; returning
                    // here skips both the scan and its analytics event.
                    if (atlasDevice != null && atlasDevice.isConnected() && !atlasDevice.isConnecting()) {
                        navigateToFragment(new AtlasConnectedFragment());
                        return;
                    }
                }

                deviceManagerWrapper.beginDeviceScan(DeviceManagerWrapper.FILTER_ATLAS, deviceAddress, true);

                analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Start Scan", null, this.getClass().getName());

            }
        }
    }

    @Override
    public void onStopSafe() {
        eventBus.unregister(this);
        if(systemFeatures.hasBleSupport()) {
            deviceManagerWrapper.stopDeviceScan();
        }
    }

    /**
     * Reason 0 or 1 shows the failed screen unless it is already showing, and 0 and 1 are logged
     * with different messages. Reason 2 first shows the multiple-shoes screen and rescans; if a
     * second reason 2 arrives while that screen is still current, the failed screen replaces it
     * and a connect timeout is logged. A reason 2 that arrives while the failed screen is showing
     * goes back to the multiple-shoes screen. Any other reason changes nothing.
     */
    @Subscribe
    public void onDeviceDiscoveryFailed(DeviceDiscoveryFailedEvent event) {
        int reason = event.getReason();
        Fragment currentFragment = getCurrentFragment();
        boolean isFailedFragment = currentFragment instanceof AtlasConnectionFailedFragment;
        boolean isMultipleFoundFragment = currentFragment instanceof AtlasConnectingMultipleShoesFragment;

        // Firstly, we see if we are already on a failed fragment. If so, we only show a failed fragment if it's for multiple devices. 
        // Otherwise, since we're already showing a failed fragment, we don't push it again to the view. 
        if((reason == 1 || reason == 0) && !isFailedFragment) {

            // show the failed fragment.
            navigateToFragment(new AtlasConnectionFailedFragment());

            switch (reason) {
                case 0:
                    analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Scan Error", "unknown problem while trying to scan for devices.", this.getClass().getName());
                    break;
                case 1:
                    analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Scan Error", "no devices found. try again", this.getClass().getName());
                    break;
            }

        } else if(reason == 2) { // Multiple devices found

            analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Scan Error", "multiple devices found, please bring a device closer to your phone.", this.getClass().getName());

            if(!isMultipleFoundFragment) {

                navigateToFragment(new AtlasConnectingMultipleShoesFragment());

                // Rescans with the same filter and address, so a repeat reason 2 lands in the else
                // branch below.
                deviceManagerWrapper.beginDeviceScan(DeviceManagerWrapper.FILTER_ATLAS, deviceAddress, true);

            } else { // We've already shown the 'multiple found shoes' fragment and timed out. Show the connection failed fragment
                navigateToFragment(new AtlasConnectionFailedFragment());

                analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Connect Timeout", null, this.getClass().getName());

            }

        }
    }

    /**
     * Statuses 0 and 4 both lead to the failed screen, shown only once; only 4 is logged as a
     * connect timeout, and other statuses leave the screen as it is.
     */
    @Subscribe
    public void onDeviceConnectionStateChangedEvent(DeviceStateConnectionChangedEvent event) {

        boolean isFailedFragment = getCurrentFragment() instanceof AtlasConnectionFailedFragment;

        if (event.getStatus() == 0 || event.getStatus() == 4) {

            if (!isFailedFragment) {

                navigateToFragment(new AtlasConnectionFailedFragment());

                if (event.getStatus() == 4) {
                    analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Connect Timeout", null, this.getClass().getName());
                }

            }
        }
    }

    /**
     * Stores the found device's address without changing the screen, so later rescans, the retry
     * and the binders use it; both analytics events are logged even when the result or its device
     * is null.
     */
    @Subscribe
    public void onDeviceDiscoveredEvent(DeviceDiscoveredEvent event) {
        if (event.getDiscoveryResult() != null && event.getDiscoveryResult().getDevice() != null) {
            deviceAddress = event.getDiscoveryResult().getDevice().getAddress();
        }
        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Scan Complete", null, this.getClass().getName());
        analytics.trackGenericEvent(AnalyticsManager.EventCategory.ATLAS_CONNECT, "Start First Connect", null, this.getClass().getName());
    }

    @Subscribe
    public void onSerialNumberReadEvent(SerialNumberReadEvent event) {
        // a serial number means the device is connected
        if(event.getSerialNumber() != null) {

            // The flag is forwarded so the connected screen picks its reconnect wording and button
            // action.
            Fragment fragment = new AtlasConnectedFragment();
            fragment.setArguments(AtlasConnectedFragment.createArgs(isFotaReconnect));
            navigateToFragment(fragment);

        } else { // Something went wrong and we haven't returned the serial number
            navigateToFragment(new AtlasConnectionFailedFragment());
        }
    }

    @Subscribe
    public void onAtlasFirmwareCheckRequiredEvent(AtlasFirmwareCheckRequiredEvent event) {
        // Hands over to the update-required screen only when the check succeeded and reports a
        // required version; anything else is ignored. The isRequired value passed on is therefore
        // always true.
        if (event.isSuccess() && event.getDeviceFirmwareVersion() != null && event.getDeviceFirmwareVersion().isRequired()) {
            getHostActivity().show(AtlasFirmwareUpdateRequiredFragment.class, AtlasFirmwareUpdateRequiredFragment.createArgs(event.getDeviceAddress(), event.getDeviceFirmwareVersion().isRequired()));
        }
    }

    /**
     * Every child goes in under the single tag "connectFragment", replacing the previous one, so
     * getCurrentFragment can find it; commit schedules the change instead of running it at once.
     */
    private void navigateToFragment(Fragment fragment){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "connectFragment");
        fragmentTransaction.commit();
    }

    /**
     * Returns null before the first navigateToFragment, and onResumeSafe relies on that null to
     * show the first screen.
     */
    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentByTag("connectFragment");
    }

    private class MyAtlasConnectedFragmentBinder implements AtlasConnectedFragment.Binder {

        @Override
        public void onGettingStartedGuide() {
            // Reads deviceAddress at click time, so an address learned from discovery is passed on
            // instead of the one from the arguments.
            getHostActivity().show(AtlasSelectModelFragment.class, AtlasSelectModelFragment.createArgs(deviceAddress), false);
        }

        @Override
        public String getDeviceAddress() {
            return deviceAddress;
        }

        @Override
        public void onFinished() {
            getHostActivity().show(RecordFragment.class, RecordFragment.createArgs(), true);
        }
    }

    private class MyAtlasConnectingFragmentBinder implements AtlasConnectingFragment.Binder {

    }

    private class MyAtlasConnectionFailedFragmentBinder implements AtlasConnectionFailedFragment.Binder {

        @Override
        public void onRetryConnection() {
            // if we are already connected, just jump to connected. Otherwise, begin discovery. We need
            // this to handle the case where a user forces an error between connecting and serial being read
            if (deviceManagerWrapper.isConnected(HwSensorEnum.ATLAS) && !deviceManagerWrapper.isConnecting(HwSensorEnum.ATLAS)) {

                navigateToFragment(new AtlasConnectedFragment());

            } else {

                navigateToFragment(new AtlasConnectingFragment());

                deviceManagerWrapper.beginDeviceScan(DeviceManagerWrapper.FILTER_ATLAS, deviceAddress, true);
            }
        }
    }

    /**
     * Each child calls its createBinder from onAttachSafe; a new inner-class binder is returned
     * every time, and it reads this fragment's current fields.
     */
    @Override
    public AtlasConnectedFragment.Binder createBinder(AtlasConnectedFragment fragment) {
        return new MyAtlasConnectedFragmentBinder();
    }

    @Override
    public AtlasConnectingFragment.Binder createBinder(AtlasConnectingFragment fragment) {
        return new MyAtlasConnectingFragmentBinder();
    }

    @Override
    public AtlasConnectionFailedFragment.Binder createBinder(AtlasConnectionFailedFragment fragment) {
        return new MyAtlasConnectionFailedFragmentBinder();
    }
}
