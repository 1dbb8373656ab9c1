/*
 * Checks that ImageCache loads an image file by URL off the main thread, sets it on the ImageView
 * only once the main looper runs the posted result, and then serves the same URL from memory on a
 * later call. The test writes a 6 by 4 PNG to a temporary file and loads it twice through the
 * shared getInstance cache. It deletes the file between the two loads, so the second view can only
 * be filled from what the first load kept.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void anImageLoadsInTheBackgroundAndIsThenShownFromMemory() throws Exception {
		File file = File.createTempFile("avatar", ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = file.toURI().toString();
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageCache.getInstance(first.getContext()).loadImage(first, url);
		// A first load sets nothing synchronously, so the drawable stays null until the background
		// result is posted and run.
		assertNull(first.getDrawable());
		// The load ends on a background thread, then shows the image on the main thread.
		for (int i = 0; i < 500 && first.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(6, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		file.delete();
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		ImageCache.getInstance(second.getContext()).loadImage(second, url);
		// This is asserted right after the call with no looper idling, so a memory hit must set
		// the drawable synchronously.
		assertEquals(6, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
	}
}
