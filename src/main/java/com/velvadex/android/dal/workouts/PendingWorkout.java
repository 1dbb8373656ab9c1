/*
 * Keeps the photo uris as one comma-separated string: addPhotoInfo builds it up, deletePhotoInfo
 * pares it down, and it is null whenever there are none. The share and ready flags are only set
 * here.
 */
package com.velvadex.android.dal.workouts;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The workout a recording leaves for the finish screen, with the photos and sharing chosen there.
 * Once ready, PendingWorkoutManager saves it through SaveManager, whose PendingSave keeps it until
 * the upload succeeds.
 */
@SuppressWarnings("serial")
public class PendingWorkout implements Serializable {

	private final WorkoutInfo workoutInfo;
	private String photoInfo;
	private String ratingBadgeRef;
	private boolean shareTwitter;
	private boolean shareFacebook;
	private boolean ready;

	public PendingWorkout(WorkoutInfo workoutInfo) {
		this.workoutInfo = workoutInfo;
	}

	public WorkoutInfo getWorkoutInfo() {
		return workoutInfo;
	}

	/** The photo uris, comma separated, or null. */
	public String getPhotoInfo() {
		return photoInfo;
	}

	public void addPhotoInfo(String uri) {
		// For example, null then "a" gives "a", and adding "b" gives "a,b". A uri that contains a
		// comma would later split into two entries.
		photoInfo = photoInfo == null ? uri : photoInfo + "," + uri;
	}

	public void deletePhotoInfo(String uri) {
		// photoInfo must be non-null here. Removing "a" from "a,b" leaves "b", and then removing
		// "b" leaves null, never an empty string. Only the first equal entry is removed, so one
		// copy of a duplicate uri stays.
		List<String> uris = new ArrayList<>(Arrays.asList(photoInfo.split(",")));
		uris.remove(uri);
		photoInfo = uris.isEmpty() ? null : TextUtils.join(",", uris);
	}

	public String getRatingBadgeRef() {
		return ratingBadgeRef;
	}

	public void setRatingBadgeRef(String ratingBadgeRef) {
		this.ratingBadgeRef = ratingBadgeRef;
	}

	public void setShareTwitter(boolean shareTwitter) {
		this.shareTwitter = shareTwitter;
	}

	public void setShareFacebook(boolean shareFacebook) {
		this.shareFacebook = shareFacebook;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
}
