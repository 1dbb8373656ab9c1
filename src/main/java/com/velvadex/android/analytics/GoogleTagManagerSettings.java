/*
 * Chooses between the debug and production Google Tag Manager container ids and Analytics tracking
 * ids from one stored flag. isDebugContainer reads the flag from private SharedPreferences, opened
 * lazily from the injected context. With no stored flag it falls back to debug when AppConfig
 * reports a non-release build. setDebugContainer stores the flag and returns this for chaining.
 */
package com.velvadex.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvadex.android.config.AppConfig;
import com.velvadex.android.config.qualifier.ForApplication;

import javax.inject.Inject;

public class GoogleTagManagerSettings
{
    private static final String IS_DEBUG_CONTAINER_KEY = "isDebugContainer";
    private static final String PREFS_KEY = "googleTagManagerKey";
    private static final String DEBUG_CONTAINER_ID = "GTM-DEBUG_CONTAINER_ID";
    private static final String PROD_CONTAINER_ID = "GTM-PROD_CONTAINER_ID";
    private static final String DEBUG_TRACKING_ID = "UA-DEBUG_TRACKING_ID";
    private static final String PROD_TRACKING_ID = "UA-PROD_TRACKING_ID";

    @ForApplication
    @Inject
    Context context;

    @Inject
    AppConfig appConfig;

    private SharedPreferences sharedPreferences;

    public static enum Override
    {
        DEBUG,
        PROD
    };

    public String getContainerId()
    {
        return isDebugContainer() ? DEBUG_CONTAINER_ID : PROD_CONTAINER_ID;
    }

    public String getTrackingId()
    {
        return isDebugContainer() ? DEBUG_TRACKING_ID : PROD_TRACKING_ID;
    }

    public String getDebugContainerId()
    {
        return DEBUG_CONTAINER_ID;
    }

    public GoogleTagManagerSettings setDebugContainer(boolean isDebugContainer)
    {
        // apply writes to disk in the background, but later reads through the same
        // SharedPreferences see the new value at once.
        getSharedPreferences().edit().putBoolean(IS_DEBUG_CONTAINER_KEY, isDebugContainer).apply();
        return this; // chainable
    }

    public boolean isDebugContainer()
    {
        // With no stored value, a release build gets false and so the production ids; a stored
        // value takes precedence either way.
        return getSharedPreferences().getBoolean(IS_DEBUG_CONTAINER_KEY, !appConfig.isRelease());
    }

    private SharedPreferences getSharedPreferences()
    {
        if(sharedPreferences == null)
        {
            // Opened on first use because context is injected only after construction.
            sharedPreferences = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }
}
