package com.velvadex.android.sensor.gps;

import com.velvadex.android.event.type.GpsStatusEvent;

import javax.inject.Inject;

/**
 * The later screens' view of GpsManager and GpsStatusService.
 */
public class GpsStatusManager {

	@Inject
	public GpsStatusManager() {
	}

	public boolean isGpsEnabled() {
		return GpsManager.isGpsEnabled();
	}

	/** The last status GpsStatusService reported, or null when it is not running. */
	public GpsStatusEvent getGpsStatus() {
		GpsStatusService service = GpsStatusService.getInstance();
		return service != null ? service.getGpsStatus() : null;
	}
}
