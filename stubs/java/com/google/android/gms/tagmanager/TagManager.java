// Stand-in for Play services Tag Manager: no container is fetched from anywhere; a load answers, on the
// main thread, with an empty container holding no values, and the data layer keeps pushes in memory.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

public class TagManager {

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();
	private boolean verboseLogging;

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	public void setVerboseLoggingEnabled(boolean enable) {
		verboseLogging = enable;
	}

	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
		final ContainerHolder holder = new ContainerHolder(new Container(containerId));
		return new PendingResult<ContainerHolder>() {
			@Override
			public void setResultCallback(final ResultCallback<ContainerHolder> callback, long maxWaitTime, TimeUnit unit) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(holder);
					}
				});
			}
		};
	}
}
