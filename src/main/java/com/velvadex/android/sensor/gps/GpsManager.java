/*
 * Holds process-wide GPS state in a lazily created singleton: the mock flag that GpsStatusService
 * reads when it is created, and the last location the service passes in through onLocationChanged,
 * which is also forwarded to SensorDataManager. getBestLocation merges that location with the
 * providers' last known ones, getLastZip geocodes the result and caches the postal code in
 * UserInfo, and clearGpsCache drops both the GPS aiding data and the held location.
 */
package com.velvadex.android.sensor.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.velvadex.android.common.MMFApplication;
import com.velvadex.android.common.MmfLogger;
import com.velvadex.android.common.SensorDataManager;
import com.velvadex.android.common.Utils;
import com.velvadex.android.dal.workouts.WorkoutActivity;
import com.velvadex.android.storage.UserInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Starts and stops GpsStatusService, the service that listens to the GPS (or, with mock GPS on,
 * to MockLocationProvider's test provider), and hands each location it gets on to the
 * SensorDataManager. Also knows the best location there is and the postal code around it.
 */
public class GpsManager {

	private static final String LAST_ZIP_KEY = "lastZip";

	private static GpsManager instance;

	private boolean mockGps = false;
	/**
	 * Written on the service's listener thread and read by getBestLocation on any thread, hence
	 * volatile.
	 */
	private volatile Location lastLocation;

	public static synchronized GpsManager getInstance() {
		if (instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}

	private static LocationManager getLocationManager() {
		return (LocationManager) UserInfo.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Whether the user has the GPS turned on in the location settings.
	 */
	public static boolean isGpsEnabled() {
		return getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Whether a workout of this type can be tracked: types without routes need no GPS; the others
	 * need the GPS turned on, or mock GPS.
	 */
	public static boolean isGpsAvailableForWorkout(WorkoutActivity workoutActivity) {
		// Short-circuits: a type without routes is accepted without querying the LocationManager.
		return !workoutActivity.getForRoutes() || isGpsEnabled() || getInstance().isMockGps();
	}

	public void startService(Context context) {
		context.startService(new Intent(context, GpsStatusService.class));
	}

	public void stopService(Context context) {
		context.stopService(new Intent(context, GpsStatusService.class));
	}

	public boolean isServiceRunning(Context context) {
		return MMFApplication.isServiceRunning(GpsStatusService.class);
	}

	public boolean isMockGps() {
		return mockGps;
	}

	/**
	 * Takes effect the next time the service starts.
	 */
	public void setMockGps(boolean mockGps) {
		this.mockGps = mockGps;
	}

	/**
	 * Called by GpsStatusService with each location it receives.
	 */
	void onLocationChanged(Location location) {
		lastLocation = location;
		// Stored before forwarding, so getBestLocation already sees it while SensorDataManager
		// handles it.
		SensorDataManager.getInstance().onLocationChanged(location);
	}

	/**
	 * The newest of the last location the service received and the last ones the GPS and network
	 * providers know; null if there is none.
	 */
	public Location getBestLocation() {
		Location best = lastLocation;
		LocationManager locationManager = getLocationManager();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location known = locationManager.getLastKnownLocation(provider);
			// The newer fix time wins, and on a tie the location already held stays. Example: a
			// service location at time 1000, GPS at 1500 and network at 1200 give the GPS
			// location.
			if (known != null && (best == null || known.getTime() > best.getTime())) {
				best = known;
			}
		}
		return best;
	}

	/**
	 * The postal code at the best location, looked up with the Geocoder and kept; the one kept
	 * from an earlier lookup when there is no location or the lookup finds none.
	 */
	public String getLastZip() {
		Location location = getBestLocation();
		// Where no geocoding backend exists, Geocoder.isPresent is false and the cached code is
		// returned unchanged.
		if (location != null && Geocoder.isPresent()) {
			try {
				// The lookup runs synchronously on the calling thread and asks for at most one
				// address.
				List<Address> addresses = new Geocoder(UserInfo.getContext(), Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && !Utils.isEmpty(addresses.get(0).getPostalCode())) {
					// Only a non-empty code is stored, so a lookup without one keeps the earlier
					// value.
					UserInfo.setUserInfoDataString(LAST_ZIP_KEY, addresses.get(0).getPostalCode());
				}
			} catch (IOException e) {
				// A failed lookup is only logged; the cached value is still returned.
				MmfLogger.warn("GpsManager postal code lookup failed: " + e.getMessage());
			}
		}
		return UserInfo.getUserInfoDataString(LAST_ZIP_KEY);
	}

	/**
	 * Deletes the GPS's aiding data and forgets the last location. With warmStart the assistance
	 * data (XTRA and time) is injected again at once, for a quick new fix; without, the GPS starts
	 * cold.
	 */
	public void clearGpsCache(boolean warmStart) {
		// Without the held location, getBestLocation falls back to the providers' last known
		// locations.
		lastLocation = null;
		LocationManager locationManager = getLocationManager();
		locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
		if (warmStart) {
			locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
			locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);
		}
	}
}
