/*
 * Binds the objects the whole application shares, built from the application instance it is given.
 * The application creates the graph from this module once, and each activity's graph extends it,
 * so everything provided here is reachable from every screen.
 */
package com.velvadex.android.config;

import android.content.Context;
import android.content.res.Resources;

import com.velvadex.android.analytics.AnalyticsManager;
import com.velvadex.android.common.AnalyticsLogCache;
import com.velvadex.android.common.ImageCache;
import com.velvadex.android.common.StatsDataManager;
import com.velvadex.android.config.qualifier.ForApplication;
import com.velvadex.android.device.DeviceManagerWrapper;
import com.velvadex.android.event.EventBus;

import dagger.Module;
import dagger.Provides;

/**
 * The application-wide bindings. The singletons listed in injects are linked in the application
 * graph, so every activity graph shares them. Its adapter is ApplicationModule$$ModuleAdapter.
 */
@Module(injects = {EventBus.class, AnalyticsManager.class, AnalyticsLogCache.class, AppConfig.class, DeviceManagerWrapper.class}, library = true)
public class ApplicationModule {

	private final BaseApplication application;

	public ApplicationModule(BaseApplication application) {
		this.application = application;
	}

	// Qualified so it never mixes with the activity Context that activity modules bind.
	@Provides
	@ForApplication
	Context provideApplicationContext() {
		return application.getApplicationContext();
	}

	@Provides
	Resources provideResources() {
		return application.getResources();
	}

	/** The recording's running totals, the one instance the recording writes. */
	@Provides
	StatsDataManager provideStatsDataManager() {
		// Returns the instance held by getInstance, so every injection gets that same object even
		// though the binding itself is not scoped.
		return StatsDataManager.getInstance();
	}

	@Provides
	ImageCache provideImageCache() {
		// Passes the application, not an activity, as the cache's context.
		return ImageCache.getInstance(application);
	}
}
