/*
 * Carries a firmware check's outcome for the shoe at deviceAddress: the success flag and a
 * FirmwareVersion whose only state is whether an update is required. All fields are final and set
 * in the constructor; it does not extend AbstractEvent, the base of DataEventBus events.
 */
package com.velvadex.android.event.type;

/**
 * The result of checking a shoe's firmware: whether the check worked, and the version found.
 */
public class AtlasFirmwareCheckRequiredEvent {

	private final boolean success;
	private final FirmwareVersion deviceFirmwareVersion;
	private final String deviceAddress;

	public AtlasFirmwareCheckRequiredEvent(boolean success, FirmwareVersion deviceFirmwareVersion, String deviceAddress) {
		this.success = success;
		this.deviceFirmwareVersion = deviceFirmwareVersion;
		this.deviceAddress = deviceAddress;
	}

	public boolean isSuccess() {
		return success;
	}

	public FirmwareVersion getDeviceFirmwareVersion() {
		return deviceFirmwareVersion;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	/** A firmware version, and whether updating to it is required. */
	public static class FirmwareVersion {

		private final boolean required;

		public FirmwareVersion(boolean required) {
			this.required = required;
		}

		public boolean isRequired() {
			return required;
		}
	}
}
