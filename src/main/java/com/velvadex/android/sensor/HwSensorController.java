/*
 * Keeps the ids of connected sensors in one static set shared by every instance and guarded by
 * locking on that set. connectSensor checks radio support and range through WFHardwareConnector
 * before adding an id, DeviceManagerWrapper adds and removes its own, and
 * getSensorForDataUpdateType answers from the set in HwSensorEnum declaration order.
 */
package com.velvadex.android.sensor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.wahoofitness.api.WFHardwareConnector;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Which hardware sensors are connected, by sensor id (HwSensorEnum.getId()). Sensors are devices:
 * none is connected until one is paired, and the Bluetooth LE ones need the device's LE support.
 */
public class HwSensorController {

	private static final Set<Integer> activeSensors = new HashSet<Integer>();

	@Inject
	public HwSensorController() {
	}

	/**
	 * Whether the device has Bluetooth LE.
	 */
	public static boolean hasBTLESupport(Context context) {
		// Both the system feature and a default adapter are required; either one missing gives
		// false.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& BluetoothAdapter.getDefaultAdapter() != null;
	}

	public static boolean isSensorActive(int sensorId) {
		synchronized (activeSensors) {
			return activeSensors.contains(sensorId);
		}
	}

	/**
	 * @return the id of a connected sensor that supplies this kind of data, or 0 if none does
	 */
	public static int getSensorForDataUpdateType(HwSensorType type) {
		// Declaration order decides: with HEART_RATE and ARMOUR39 both active, asking for
		// HwSensorType.HEART_RATE returns HEART_RATE's id. 0 cannot clash with a real id, since
		// resource ids are never 0.
		for (HwSensorEnum sensor : HwSensorEnum.values()) {
			if (isSensorActive(sensor.getId()) && sensor.supplies(type)) {
				return sensor.getId();
			}
		}
		return 0;
	}

	/**
	 * Searches for the sensor over the radios it can use and connects it when one answers.
	 *
	 * @return whether the sensor was found and connected
	 */
	public static boolean connectSensor(Context context, int sensorId) {
		for (HwSensorEnum sensor : HwSensorEnum.values()) {
			// An unknown id matches no constant and gives false. Range is asked by the constant's
			// name, for example "HEART_RATE", so renaming a constant changes that key.
			if (sensor.getId() == sensorId
					&& ((sensor.isSensorSupported(HwSensorEnum.ANT) && WFHardwareConnector.hasAntSupport(context))
						|| (sensor.isSensorSupported(HwSensorEnum.BTLE) && hasBTLESupport(context)))
					&& WFHardwareConnector.isSensorInRange(sensor.name())) {
				sensorConnected(sensorId);
				return true;
			}
		}
		return false;
	}

	/** Marks a sensor connected, also one that DeviceManagerWrapper connected (an Atlas shoe). */
	public static void sensorConnected(int sensorId) {
		synchronized (activeSensors) {
			// Adding an id that is already present changes nothing.
			activeSensors.add(sensorId);
		}
	}

	public static void disconnectSensor(int sensorId) {
		synchronized (activeSensors) {
			activeSensors.remove(sensorId);
		}
	}

	public static void diconnectAllSensors() {
		synchronized (activeSensors) {
			activeSensors.clear();
		}
	}
}
