package com.ua.dalnelia.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.ua.dalnelia.Defaults;
import com.ua.dalnelia.Device;
import com.ua.dalnelia.DeviceFilter;
import com.ua.dalnelia.DeviceLog;
import com.ua.dalnelia.DeviceScanCallback;
import com.ua.dalnelia.DeviceScanner;
import com.ua.dalnelia.DeviceTypeNotSupportedException;
import com.ua.dalnelia.DiscoveryResult;
import com.ua.dalnelia.ScanFailure;
import com.ua.dalnelia.ScanPower;
import com.ua.dalnelia.ble.BleDevice;
import com.ua.dalnelia.ble.BleScanUtil;
import com.ua.dalnelia.ble.BleUtil;

import java.util.List;

/**
 * Base BLE scanner; subclasses supply the platform scan through setupScanCallbacks, startBleScan
 * and stopBleScan. A callback must be set with setDeviceScanCallback before starting or stopping,
 * because failures are reported through it without a null check.
 */
public abstract class BleScan implements DeviceScanner {

    public static final String TAG = BleScan.class.getSimpleName();
    private final BluetoothAdapter mBluetoothAdapter;
    private boolean mIsScanning = false;
    private DeviceFilter mScanFilter;
    private DeviceScanCallback mDeviceScanCallback;
    private Context mContext;
    private final BleScanUtil scanUtil;

    public static final int MIN_RSSI_THRESHOLD = -127;
    public static final int MAX_RSSI_THRESHOLD = 20;

    public BleScan(Context context, BluetoothAdapter btAdapter, BleScanUtil scanUtil) {
        mBluetoothAdapter = btAdapter;
        mContext = context;
        this.scanUtil = scanUtil;
        // Runs from the constructor, so a subclass override executes before the subclass's own
        // fields are initialised and must not rely on them.
        setupScanCallbacks();
    }

    public BleScan(Context context, BluetoothAdapter btAdapter) {
        this(context, btAdapter, new BleScanUtil());
    }

    /**
     * Callback for when a device is actually found after a scan has been started.
     *
     * @param result - the result of the discovery
     */
    void handleDeviceFound(DiscoveryResult result) {
        // Results are forwarded when startScan stored no filter, or when its filter matches.
        if ( mScanFilter == null || mScanFilter.isMatch(result.getDevice()) ) {
            DeviceLog.debug("%s-%s Name: %s Address: %s RSSI: %s", TAG, "handleDeviceFound", result.getDevice().getName(), result.getDevice().getAddress(), result.getRssi() );
            mDeviceScanCallback.onDeviceFound(result, mScanFilter);
        }
    }

    /**
     * Starts a scan for ble devices.
     * @param filter - a device filter; Can be null.
     *               Using a filter helps keep the device scan
     *               specific to devices that the application is concerned with.
     * @return - true if the scan has started, false otherwise.
     */
    @Override
    public boolean startScan( DeviceFilter filter ) {
        return startScan( filter, Defaults.SCAN_POWER );
    }

    /**
     * Starts a scan for ble devices.
     * @param filter - a device filter; Can be null.
     *               Using a filter helps keep the device scan
     *               specific to devices that the application is concerned with.
     * @param power - the power level of the scan; {@link ScanPower}
     * @return - true if the scan has started, false otherwise.
     */
    @Override
    public boolean startScan(DeviceFilter filter, ScanPower power) {
        // Checks run in this order: BLE support, already scanning, null adapter, adapter enabled.
        // Each failure is reported once through the callback, and the method returns false.
        boolean startedScanning = false;

        if ( !BleUtil.isBleSupported( mContext ) ) {
            mDeviceScanCallback.onScanFailed(ScanFailure.NOT_SUPPORTED);
        } else if (mIsScanning) {
            mDeviceScanCallback.onScanFailed(ScanFailure.ALREADY_SCANNING);
        } else if ( mBluetoothAdapter == null ) {
            DeviceLog.error("%s Cannot start scan. Bluetooth adapter is null.", TAG);
            mDeviceScanCallback.onScanFailed(ScanFailure.UNKNOWN);
        } else if ( !mBluetoothAdapter.isEnabled() ) {
            mDeviceScanCallback.onScanFailed(ScanFailure.NOT_ENABLED);
        } else {
            // The filter is stored only after every check passes, so a rejected call keeps the
            // previous filter.
            mScanFilter = filter;

            startedScanning = startBleScan(mBluetoothAdapter, power);
            if (!startedScanning) {
                DeviceLog.error("%s Scan was unable to start.", TAG);
                mDeviceScanCallback.onScanFailed(ScanFailure.UNKNOWN);
            }

            // Only a successful start sets the flag, so a failed start can be retried at once.
            mIsScanning = startedScanning;
        }

        return startedScanning;
    }

    /**
     * Stops an ongoing BLE scan.
     * @return - true if the scan was stopped or was not active, false otherwise.
     */
    @Override
    public boolean stopScan() {
        boolean scanStopped = false;

        // Unlike startScan, a null adapter is checked first here. A failure leaves mIsScanning
        // unchanged, so startScan keeps reporting ALREADY_SCANNING until a stop succeeds.
        if ( mBluetoothAdapter == null ) {
            DeviceLog.error("%s Cannot Stop Scan. Bluetooth adapter is null.", TAG);
            mDeviceScanCallback.onScanFailed(ScanFailure.UNKNOWN);
        } else if ( !BleUtil.isBleSupported( mContext ) ) {
            mDeviceScanCallback.onScanFailed(ScanFailure.NOT_SUPPORTED);
        } else if ( !mBluetoothAdapter.isEnabled() ) {
            mDeviceScanCallback.onScanFailed(ScanFailure.NOT_ENABLED);
        } else if ( mIsScanning ) {
            stopBleScan(mBluetoothAdapter);

            // mScanFilter is not cleared, so results arriving after the stop are still matched
            // against it.
            mIsScanning = false;
            scanStopped = true;
        }else{
            scanStopped = true;
        }

        return scanStopped;
    }

    /**
     * Method for internally binding a ble callback
     */
    public abstract void setupScanCallbacks();

    /**
     * method to start the scan for ble on the given adapter.
     * @param btAdapter the bluetooth adapter
     * @param power the power level of the scan
     * @return true if the scan has started, false otherwise
     */
    public abstract boolean startBleScan( BluetoothAdapter btAdapter, ScanPower power );

    /**
     * method to stop the scan for Ble
     */
    public abstract void stopBleScan( BluetoothAdapter btAdapter );

    /**
     * reports connected peripherals matching
     * a deviceFilter through the scan callback.
     * @param filter - the deviceFilter
     */
    @Override
    public void getConnectedDevices( DeviceFilter filter ) {
        // A null list, when no BluetoothManager is available, reports nothing. Devices are
        // reported only when a non-null filter matches.
        List<BluetoothDevice> devices = getBleConnectedDevices();

        if(devices != null) {
            for (BluetoothDevice btDevice : devices) {
                // May be null for an unsupported device type, and it is passed to isMatch as is.
                Device device = convertToDevice(btDevice);

                if (filter != null && filter.isMatch(device)) {
                    DiscoveryResult result = new DiscoveryResult(device, null);
                    // Marked connected, unlike results that come from a scan.
                    result.setIsConnected(true);

                    mDeviceScanCallback.onDeviceFound(result, filter);
                }
            }
        }
    }

    /**
     * Setter for the device discovery callback
     * @param deviceScanCallback callback to set
     */
    @Override
    public void setDeviceScanCallback( DeviceScanCallback deviceScanCallback ) {
        mDeviceScanCallback = deviceScanCallback;
    }


    /**
     * converts a {@link BluetoothDevice} to a {@link Device}
     * @param btDevice a BluetoothDevice
     * @return a Device
     */
    Device convertToDevice(BluetoothDevice btDevice) {
        BleDevice device;
        try {
            // An unsupported type is logged and returns null instead of throwing.
            device = new BleDevice(btDevice);
        } catch ( DeviceTypeNotSupportedException e ) {
            DeviceLog.error( e.getMessage() );
            device = null;
        }
        return device;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public List<BluetoothDevice> getBleConnectedDevices() {
        BluetoothManager btman = scanUtil.getBtService(mContext);
        // Lists devices connected over GATT, or returns null when the Bluetooth service is
        // unavailable.
        return btman!=null ? btman.getConnectedDevices(BluetoothProfile.GATT) : null;
    }
}
