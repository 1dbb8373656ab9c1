/*
 * Shares one static, unsynchronized list of photos across the app; callers add to the list that
 * getPhotoInfo returns, and resetPhotoInfo empties it in place.
 */
package com.velvadex.android.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo uploaded during the current recording, known to the server by its uuid. The static list
 * holds the recording's photos until the workout is saved or discarded.
 */
public class PhotoInfo {

	private static final List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	public String uuid;

	/**
	 * Returns the live list rather than a copy, so additions made through it are seen by every
	 * later caller.
	 */
	public static List<PhotoInfo> getPhotoInfo() {
		return photos;
	}

	public static void resetPhotoInfo() {
		photos.clear();
	}
}
