/*
 * Plain data holder with public city, state and country fields and no logic.
 */
package com.velvadex.android.api.data;

/**
 * The place a location lies in, as the server's geolocation answers it.
 */
public class AddressInfo {
	public String city;
	public String state;
	public String country;
}
