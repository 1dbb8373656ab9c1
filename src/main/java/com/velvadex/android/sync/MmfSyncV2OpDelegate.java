/*
 * Tells Sync V2 which server resources this app handles, which handler serves each one, and in
 * what order imports run. Notification support depends on the notification inbox feature check,
 * while "synced_write" is always present. Handlers are created or bound lazily on first request
 * and cached in fields for later calls.
 */
package com.velvadex.android.sync;

import android.content.SharedPreferences;

import com.velvadex.android.checker.FeatureChecker;
import com.uacf.core.util.Strings;
import com.uacf.sync.provider.internal.model.SyncV2OpDelegateBase;
import com.uacf.sync.provider.sdk.model.SyncV2ItemHandler;
import com.uacf.sync.provider.sdk.model.SyncV2Mode;

import io.uacf.dataseries.sdk.UacfDataseriesStore;
import io.uacf.inbox.sdk.UacfNotificationSdkFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles synchronization of the app's data models
 * using Sync V2.
 */
public class MmfSyncV2OpDelegate extends SyncV2OpDelegateBase {

    private final FeatureChecker featureChecker;
    private final SharedPreferences prefs;

    public UacfDataseriesStore uacfDataseriesStore;
    private SyncV2ItemHandler notificationSdk;
    private SyncV2ItemHandler dataSeriesSdk;

    public MmfSyncV2OpDelegate(FeatureChecker featureChecker,
                               SharedPreferences prefs,
                               UacfDataseriesStore uacfDataseriesStore) {


        this.uacfDataseriesStore = uacfDataseriesStore;
        this.featureChecker = featureChecker;
        this.prefs = prefs;
    }

    /**
     * Gets a list of the names of the server resources
     * your SDK supports
     *
     * @return your supported resource names
     */
    @Override
    public Collection<String> getSupportedResourceNames() {
        // Resource names here must match the cases in getHandlerForResource, or the engine gets a
        // null handler for them.
        List<String> resourceNames = new ArrayList<>();
        // With the feature on the result is ["notification", "synced_write"]; with it off, only
        // ["synced_write"].
        if (featureChecker.hasNotificationInboxFeature()) {
            resourceNames.add("notification");
        }

        resourceNames.add("synced_write");

        return resourceNames;
    }

    /**
     * Gets the item handler for a particular server resource
     *
     * @param resourceName name of server resource
     * @return item handler
     */
    @Override
    public SyncV2ItemHandler getHandlerForResource(String resourceName) {

        // A null or empty name skips the switch and returns null.
        if(Strings.notEmpty(resourceName)) {
            switch (resourceName) {
                case "notification":
                    if (notificationSdk == null) {
                        // Built on first request and kept, so later calls return the same
                        // instance.
                        notificationSdk = new UacfNotificationSdkFactory().newSdkInstance();
                    }
                    return notificationSdk;
                case "synced_write":
                    if (dataSeriesSdk == null) {
                        // Caches the store held at first request; reassigning the public
                        // uacfDataseriesStore afterward does not change the handler returned.
                        dataSeriesSdk = uacfDataseriesStore;
                    }
                    return dataSeriesSdk;
                // Names outside the two cases fall through to the null return.
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public Collection<SyncV2Mode> getOrderedListOfImportModes() {
        List<SyncV2Mode> modes = new ArrayList<>();
        // Notifications import before data series when enabled, giving [ImportNotification,
        // ImportDataSeries]; otherwise only [ImportDataSeries].
        if (featureChecker.hasNotificationInboxFeature()) {
            modes.add(MmfSyncModes.ImportNotification);
        }

        modes.add(MmfSyncModes.ImportDataSeries);

        return modes;
    }

    @Override
    public SharedPreferences getPrefs() {
        // Returns the preferences passed to the constructor.
        return prefs;
    }
}
