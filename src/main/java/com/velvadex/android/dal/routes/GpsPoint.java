/*
 * Gson fills lat and lng by their field names, which match the JSON keys. The fixed
 * serialVersionUID keeps serialized points readable while the fields stay the same.
 */
package com.velvadex.android.dal.routes;

import java.io.Serializable;

/**
 * One point of a route as the server sends it in "points": {"lat": ..., "lng": ...}.
 */
public class GpsPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
