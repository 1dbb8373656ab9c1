/*
 * Keeps one process-wide LruCache of bitmaps keyed by URL. loadImage serves a cached bitmap at
 * once; otherwise it decodes the image on an ExecutorTask, and when that completes it caches the
 * bitmap and shows it only if the view still carries the same URL in its tag.
 */
package com.velvadex.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.velvadex.android.dal.ExecutorTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images by URL (on the web, or a content: URL on the handset) into ImageViews off the main thread, keeping the loaded images in memory
 * so a URL shown again appears at once.
 */
public class ImageCache {

	private static ImageCache instance = null;

	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// An eighth of the memory the app may use, in kilobytes.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * Shows the image at url in imageView. The view keeps what it shows until the image has
	 * loaded, and a view reused for another URL meanwhile does not get this one.
	 */
	public void loadImage(final ImageView imageView, final String url) {
		// The tag is set before anything else, so the completion check can tell whether the view
		// has since been given another URL.
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new ExecutorTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap onExecute(Void... params) {
				try {
					// A photo picked on the handset has a content: URL, which only the content resolver opens.
					InputStream in = url.startsWith("content:") ? imageView.getContext().getContentResolver().openInputStream(Uri.parse(url))
							: new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					MmfLogger.warn("Could not load image " + url, e);
					// A failed load returns null, so nothing is cached and the view is left as it
					// was; the next loadImage for the same URL tries again.
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					cache.put(url, result);
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(result);
					}
				}
			}
		}.execute();
	}
}
