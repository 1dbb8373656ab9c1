/*
 * Reads handset facts at the moment of each call, from Build, the default Locale and the
 * TelephonyManager; nothing is cached, so a locale change shows on the next call. Only the carrier
 * lookup can fail, and it falls back to UNKNOWN_CARRIER.
 */
package com.velvadex.android.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Facts about the handset for reports, tracking and ads: maker, model, mobile carrier, locale.
 * Not com.ua.dalnelia.Device, which is a Bluetooth device.
 */
public final class Device {

	/** The carrier's name when there is none (no SIM, no telephony, a tablet). */
	public static final String UNKNOWN_CARRIER = "unknown";

	private Device() {
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** Name of the mobile network the handset is on, or "unknown". */
	public static String getCarrier(Context context) {
		String name = null;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null) {
				name = telephony.getNetworkOperatorName();
			}
		} catch (RuntimeException e) {
			// A handset without telephony, or a permission refused: the carrier is unknown.
			name = null;
		}
		// A null or empty operator name, as on a handset with no network, also gives "unknown".
		return name == null || name.length() == 0 ? UNKNOWN_CARRIER : name;
	}

	/** The locale's code, for example "en_US". */
	public static String getLocal() {
		return Locale.getDefault().toString();
	}

	/** The locale's name, for example "English (United States)". */
	public static String getLocalName() {
		return Locale.getDefault().getDisplayName();
	}

	/** True when the handset's locale is set to the United States. */
	public static boolean inTheUS() {
		// Looks only at the locale's country, not at the SIM or the network, so a handset in the
		// US set to another country returns false.
		return "US".equals(Locale.getDefault().getCountry());
	}
}
