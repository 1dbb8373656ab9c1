/*
 * Reports whether the user has location services or Bluetooth switched on, reading the system
 * services at each call.
 */
package com.velvadex.android.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.velvadex.android.config.qualifier.ForApplication;

import javax.inject.Inject;

/**
 * The device settings the user turns on and off.
 */
public class SystemSettings {

	private final Context context;

	@Inject
	public SystemSettings(@ForApplication Context context) {
		this.context = context;
	}

	public boolean areLocationServicesEnabled() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider counts, so network location alone, with GPS off, still reports location
		// services as enabled.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter, and that reads as disabled.
		return adapter != null && adapter.isEnabled();
	}
}
