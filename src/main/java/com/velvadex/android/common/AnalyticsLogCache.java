/*
 * Keeps an in-memory record of analytics calls for inspection. Each append writes a time-stamped
 * text line to a running log and files a copy of the value under its category. "event" values are
 * also grouped by their "category" entry, and "view" values by their "screen-name" entry. The
 * getters return the live maps and the accumulated text.
 */
package com.velvadex.android.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsLogCache {
    private String lastLog = null;
    private final MyLogHashMap root = new MyLogHashMap();
    private final MyLogHashMap events = new MyLogHashMap();
    private final MyLogHashMap screens = new MyLogHashMap();
    private final StringBuilder logs = new StringBuilder();

    @Inject
    public AnalyticsLogCache() {
    }

    /**
     * Every value must be a Map, because MyLogHashMap.put casts it; a non-null non-map value
     * throws ClassCastException after the text line is already written. A null value throws at
     * toString before anything is stored.
     */
    public void append(String category, Object value) {
        lastLog = (new SimpleDateFormat("HH:mm:ss")).format(new Date()) + " - " + category + ": " + value.toString();

        logs.append(lastLog).append("\n\n");
        root.put(category, value);

        // The match ignores case, so "Event" also counts. A value with no "category" entry is
        // grouped under a null key.
        if (category.equalsIgnoreCase("event")) {
            Map<String, Object> nestedCategory = (Map) value;
            String eventName = (String) nestedCategory.get("category");
            events.put(eventName, value);
        }

        if (category.equalsIgnoreCase("view")) {
            Map<String, Object> nestedCategory = (Map) value;
            String screenName = (String) nestedCategory.get("screen-name");
            screens.put(screenName, value);
        }
    }

    public String getLastLog() {
        return lastLog;
    }

    public String getLogs() {
        return logs.toString();
    }

    public Map<String, List<Object>> getRoot() {
        return root;
    }

    public Map<String, List<Object>> getEvents() {
        return events;
    }

    public Map<String, List<Object>> getScreens() {
        return screens;
    }

    /**
     * Map from key to every value appended under it, oldest first; put adds to the list instead of
     * replacing it.
     */
    private class MyLogHashMap extends HashMap<String, List<Object>> {
        @SuppressWarnings("unchecked")
        public List<Object> put(String key, Object value) {
            List<Object> logList = get(key);
            if (logList == null) {
                logList = new ArrayList<>();
            }

            // Copying the map before stamping it leaves the caller's map unchanged and gives each
            // list entry its own timestamp.
            Map<String, Object> valueWithTime = new HashMap<>((Map) value);
            valueWithTime.put("timestamp", System.currentTimeMillis());

            logList.add(valueWithTime);
            return super.put(key, logList);
        }
    }
}
