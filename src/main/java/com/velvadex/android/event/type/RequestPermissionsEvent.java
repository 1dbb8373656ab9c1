/*
 * Holds a request code and the grant results array as given; the array is stored and returned
 * without copying, so every handler shares the same array.
 */
package com.velvadex.android.event.type;

/**
 * The user's answer to a permission request, posted on the EventBus by the HostActivity that asked.
 */
public class RequestPermissionsEvent {

	private final int requestCode;
	private final int[] grantResults;

	public RequestPermissionsEvent(int requestCode, int[] grantResults) {
		this.requestCode = requestCode;
		this.grantResults = grantResults;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int[] getGrantResults() {
		return grantResults;
	}
}
