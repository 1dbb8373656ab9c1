/*
 * Creates an empty image entry in the external media store, hands its Uri to the camera app as the
 * output target, and returns that Uri so the caller can find the photo when the result arrives.
 */
package com.velvadex.android.record;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Takes a photo with the camera app for the activity it belongs to. The picture goes to a new
 * entry of the media store, and the result comes to the activity under REQUEST_CAMERA.
 */
public class CameraManager {

	private static final int REQUEST_CAMERA = 2;

	private final Activity activity;

	public CameraManager(Activity activity) {
		this.activity = activity;
	}

	/** Starts the camera and returns where it writes the photo. */
	public Uri openCamera() {
		Uri photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// The result reaches the activity's onActivityResult with requestCode 2.
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri), REQUEST_CAMERA);
		return photoUri;
	}
}
