/*
 * Creates the application-wide object graph once at startup and publishes the app's Resources
 * statically; activities read the graph through getObjectGraph.
 */
package com.velvadex.android.config;

import android.app.Application;
import android.content.res.Resources;

import dagger.ObjectGraph;

/**
 * The application object of the later screens: it fills the static resources they read and holds
 * the application's object graph, which each HostActivity extends with its own module.
 */
public class BaseApplication extends Application {

	public static Resources res = null;

	private ObjectGraph objectGraph;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the graph is built, so anything created while building it can already read
		// res; before onCreate it is null.
		res = getResources();
		objectGraph = ObjectGraph.create(new ApplicationModule(this));
	}

	public ObjectGraph getObjectGraph() {
		return objectGraph;
	}
}
