/*
 * Runs a timed Bluetooth LE scan through LeScan, collects results by address in found, and when
 * the main-thread timer fires reports the outcome on the EventBus, connecting a single result when
 * the caller asked. connect keeps one connected device in connectedAtlas, marks its sensor in
 * HwSensorController and stores its address in the "atlasDevices" preferences, which
 * getRememberedAtlasDevices turns into AtlasDeviceWrapper objects. Each beginDeviceScan call
 * cancels the previous scan's timer and clears its results before starting.
 */
package com.velvadex.android.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ua.dalnelia.Device;
import com.ua.dalnelia.DeviceFilter;
import com.ua.dalnelia.DeviceScanCallback;
import com.ua.dalnelia.DeviceScanner;
import com.ua.dalnelia.DiscoveryResult;
import com.ua.dalnelia.ScanFailure;
import com.ua.dalnelia.ble.scan.LeScan;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.device.atlas.AtlasDeviceWrapper;
import com.velvadex.android.event.EventBus;
import com.velvadex.android.event.type.DeviceDiscoveredEvent;
import com.velvadex.android.event.type.DeviceDiscoveryFailedEvent;
import com.velvadex.android.event.type.DeviceStateConnectionChangedEvent;
import com.velvadex.android.event.type.SerialNumberReadEvent;
import com.velvadex.android.sensor.HwSensorController;
import com.velvadex.android.sensor.HwSensorEnum;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Finds, connects and remembers the app's devices. A scan runs for SCAN_TIME and then posts one
 * DeviceDiscoveredEvent for a single device found (and connects it when asked), or a
 * DeviceDiscoveryFailedEvent. Remembered shoes are kept by address with their model.
 */
@Singleton
public class DeviceManagerWrapper {

	/** Atlas shoes: Bluetooth LE devices whose name begins with "Atlas". */
	public static final DeviceFilter FILTER_ATLAS = new DeviceFilter() {
		@Override
		public boolean isMatch(Device device) {
			// A null device or a null name does not match, and the prefix test is case-sensitive.
			return device != null && device.getName() != null && device.getName().startsWith("Atlas");
		}
	};

	/**
	 * In milliseconds, as Handler.postDelayed reads it.
	 */
	static final long SCAN_TIME = 10000;

	private final EventBus eventBus;
	private final SharedPreferences rememberedAtlas;
	private final DeviceScanner scanner;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by address, so repeated reports of one device keep a single entry holding the latest
	 * result, in first-seen order; every access locks found.
	 */
	private final Map<String, DiscoveryResult> found = new LinkedHashMap<String, DiscoveryResult>();
	/**
	 * One shared Runnable instance, because removeCallbacks only cancels the very object that was
	 * posted.
	 */
	private final Runnable endScan = new Runnable() {
		@Override
		public void run() {
			endScan();
		}
	};
	/**
	 * Holds the result of startScan, and stays true when stopScan reports failure so that a later
	 * stop tries again.
	 */
	private boolean scanning;
	/**
	 * Null accepts every address; otherwise only results with exactly this address are kept.
	 */
	private String scanAddress;
	private boolean connectFound;
	private Device connectedAtlas;

	@Inject
	public DeviceManagerWrapper(@ForApplication Context context, EventBus eventBus) {
		this.eventBus = eventBus;
		rememberedAtlas = context.getSharedPreferences("atlasDevices", Context.MODE_PRIVATE);
		scanner = new LeScan(context, BluetoothAdapter.getDefaultAdapter());
		scanner.setDeviceScanCallback(new DeviceScanCallback() {
			@Override
			public void onDeviceFound(DiscoveryResult result, DeviceFilter filter) {
				String address = result.getDevice().getAddress();
				if (scanAddress == null || scanAddress.equals(address)) {
					synchronized (found) {
						found.put(address, result);
					}
				}
			}

			@Override
			public void onScanFailed(ScanFailure failure) {
				// Cancels the pending end, so this reason-0 failure is the only event and no
				// reason 1 or 2 follows.
				handler.removeCallbacks(endScan);
				DeviceManagerWrapper.this.eventBus.post(new DeviceDiscoveryFailedEvent(0));
			}
		});
	}

	/** Scans for the devices filter matches, only for address when it is given. */
	public void beginDeviceScan(DeviceFilter filter, String address, boolean connect) {
		// Stopping first also cancels an earlier scan's timer, which could otherwise end this scan
		// early.
		stopDeviceScan();
		synchronized (found) {
			found.clear();
		}
		// Set before startScan, since results may arrive as soon as the scan runs.
		scanAddress = address;
		connectFound = connect;
		scanning = scanner.startScan(filter);
		// When startScan returns false no timer is set, so endScan does not run for this call.
		if (scanning) {
			handler.postDelayed(endScan, SCAN_TIME);
		}
	}

	public void stopDeviceScan() {
		handler.removeCallbacks(endScan);
		if (scanning) {
			scanning = !scanner.stopScan();
		}
	}

	private void endScan() {
		// The scanner is stopped before counting. Example: 0 results give reason 1, 3 results give
		// reason 2, and exactly 1 gives a DeviceDiscoveredEvent.
		stopDeviceScan();
		DiscoveryResult single;
		int count;
		synchronized (found) {
			count = found.size();
			single = count == 1 ? found.values().iterator().next() : null;
		}
		if (single == null) {
			eventBus.post(new DeviceDiscoveryFailedEvent(count == 0 ? 1 : 2));
			return;
		}
		eventBus.post(new DeviceDiscoveredEvent(single));
		if (connectFound) {
			// Always connects as ATLAS, whatever filter started the scan.
			connect(HwSensorEnum.ATLAS, single.getDevice());
		}
	}

	/** Connects the device and remembers it; its address is the serial number it reports. */
	public void connect(HwSensorEnum sensor, Device device) {
		if (device == null) {
			// A null device changes nothing stored and reports status 0.
			eventBus.post(new DeviceStateConnectionChangedEvent(0));
			return;
		}
		// Set before any event is posted, so handlers asking isConnected or getConnectedAtlas
		// already see this device; a later connect with any sensor replaces it.
		connectedAtlas = device;
		HwSensorController.sensorConnected(sensor.getId());
		// Only a new address is stored with an empty model, so a model chosen earlier is kept.
		if (!rememberedAtlas.contains(device.getAddress())) {
			rememberAtlas(device.getAddress(), "");
		}
		eventBus.post(new DeviceStateConnectionChangedEvent(2));
		eventBus.post(new SerialNumberReadEvent(device.getAddress()));
	}

	/** The counterpart of connect: the shoe is no longer connected and stays remembered. */
	public void disconnect(HwSensorEnum sensor) {
		connectedAtlas = null;
		HwSensorController.disconnectSensor(sensor.getId());
	}

	public boolean isConnected(HwSensorEnum sensor) {
		// Only ATLAS can report connected; every other sensor gives false here.
		return sensor == HwSensorEnum.ATLAS && connectedAtlas != null;
	}

	/** The connection is made at once, so no device is ever still connecting. */
	public boolean isConnecting(HwSensorEnum sensor) {
		return false;
	}

	public Device getConnectedAtlas() {
		return connectedAtlas;
	}

	public AtlasDeviceWrapper getRememberedAtlasDevice(String address) {
		// Null for an address never remembered; each call builds a new wrapper, which holds
		// nothing but the address.
		return rememberedAtlas.contains(address) ? new AtlasDeviceWrapper(this, address) : null;
	}

	public Map<String, AtlasDeviceWrapper> getRememberedAtlasDevices() {
		Map<String, AtlasDeviceWrapper> devices = new LinkedHashMap<String, AtlasDeviceWrapper>();
		// The LinkedHashMap keeps whatever order getAll's key set yields.
		for (String address : rememberedAtlas.getAll().keySet()) {
			devices.put(address, new AtlasDeviceWrapper(this, address));
		}
		return devices;
	}

	/** Remembers the shoe at address with its model name ("" while none is chosen). */
	public void rememberAtlas(String address, String model) {
		// commit writes synchronously, so the model is readable as soon as this returns; an
		// existing entry is overwritten.
		rememberedAtlas.edit().putString(address, model).commit();
	}

	public EventBus getEventBus() {
		return eventBus;
	}
}
