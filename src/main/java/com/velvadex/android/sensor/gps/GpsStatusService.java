/*
 * Registers itself as a LocationListener on the GpsThread's looper in onCreate and removes itself
 * in onDestroy, so every listener callback runs on that thread. Each location becomes a
 * GpsStatusEvent with a grade, which is stored in gpsStatus and dispatched; real listener
 * callbacks are also forwarded to GpsManager, while updateMockStatus only refreshes the status.
 */
package com.velvadex.android.sensor.gps;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.velvadex.android.event.DataEventBus;
import com.velvadex.android.event.type.GpsStatusEvent;
import com.velvadex.android.thread.GpsThread;

/**
 * The service GpsManager starts to listen to the GPS, on the GpsThread. It keeps the GPS status
 * (fix and accuracy grade of the last location), dispatches each change as a GpsStatusEvent on the
 * DataEventBus, and hands the locations on to GpsManager. With mock GPS on it starts
 * MockLocationProvider and listens to its test provider instead. getInstance() is null while the
 * service is not running.
 */
public class GpsStatusService extends Service implements LocationListener {

	private static final long UPDATE_INTERVAL_MS = 1000;

	private static GpsStatusService instance;

	private LocationManager locationManager;
	private MockLocationProvider mockLocationProvider;
	/**
	 * Written on the GpsThread and read by callers of getGpsStatus on other threads.
	 */
	private volatile GpsStatusEvent gpsStatus;

	public static GpsStatusService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		String provider = LocationManager.GPS_PROVIDER;
		// The mock provider is started first, so its test provider is in place when updates are
		// requested from it.
		if (GpsManager.getInstance().isMockGps()) {
			mockLocationProvider = new MockLocationProvider(this);
			mockLocationProvider.startMockProvider();
			provider = MockLocationProvider.MOCK_LOCATION_PROVIDER;
		}
		// Minimum interval of 1000 ms and minimum distance of 0, so only time throttles updates.
		locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, this, GpsThread.getInstance().getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after killing it, which runs onCreate
		// again and re-registers the listener.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Updates are removed before the mock provider stops and before instance is cleared.
		locationManager.removeUpdates(this);
		if (mockLocationProvider != null) {
			mockLocationProvider.stopMockProvider();
			mockLocationProvider = null;
		}
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The last status, or null before the first location.
	 */
	public GpsStatusEvent getGpsStatus() {
		return gpsStatus;
	}

	/**
	 * MockLocationProvider reports each location it plays back.
	 */
	public void updateMockStatus(Location location) {
		updateStatus(location);
	}

	@Override
	public void onLocationChanged(Location location) {
		updateStatus(location);
		GpsManager.getInstance().onLocationChanged(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		setStatus(new GpsStatusEvent(false, null));
	}

	private void updateStatus(Location location) {
		// Example: an accuracy of 18 m gives FAIR; a location without accuracy counts as BAD but
		// still as a fix.
		LocationAccuracyGrade grade = location.hasAccuracy()
				? LocationAccuracyGrade.forAccuracy(location.getAccuracy())
				: LocationAccuracyGrade.BAD;
		setStatus(new GpsStatusEvent(true, grade));
	}

	private void setStatus(GpsStatusEvent status) {
		// Stored before dispatch, so a handler that calls getGpsStatus sees this status.
		gpsStatus = status;
		DataEventBus.getInstance().dispatch(status);
	}
}
