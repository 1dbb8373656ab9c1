/*
 * Forwards every analytics send to AnalyticsLogCache: success appends the value map as given, and
 * failure appends a copy marked with the failure label.
 */
package com.velvadex.android.common;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records what the analytics calls sent, under their key ("event" or "view"), in the
 * AnalyticsLogCache; a failed send is recorded with its value marked "failed".
 */
@Singleton
public class AnalyticsCache {

    private final AnalyticsLogCache logCache;

    @Inject
    public AnalyticsCache(AnalyticsLogCache logCache) {
        this.logCache = logCache;
    }

    public void success(String key, String label, Map<String, Object> value) {
        logCache.append(key, value);
    }

    public void failure(String key, String label, Map<String, Object> value) {
        // Copies the map so the caller's map is left unchanged; an existing "failed" entry is
        // overwritten with the label.
        Map<String, Object> failed = new HashMap<>(value);
        failed.put("failed", label);
        logCache.append(key, failed);
    }
}
