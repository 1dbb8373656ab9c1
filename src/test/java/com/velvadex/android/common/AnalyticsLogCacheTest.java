/*
 * Checks how AnalyticsLogCache files entries: getRoot groups them by the type passed to append,
 * getEvents by an event's "category", and getScreens by a view's "screen-name". Appending the same
 * event map twice counts twice, so duplicates are kept. The text log writes each entry as " -
 * type: map" and separates entries with a blank line.
 */
package com.velvadex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AnalyticsLogCacheTest {

    @Test
    public void eventsAndViewsAreGroupedByTheirNames() {
        AnalyticsLogCache cache = new AnalyticsLogCache();
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("category", "record");
        Map<String, Object> view = new HashMap<String, Object>();
        view.put("screen-name", "home");

        cache.append("event", event);
        cache.append("view", view);
        cache.append("event", event);

        assertEquals(2, cache.getRoot().get("event").size());
        assertEquals(2, cache.getEvents().get("record").size());
        assertEquals(1, cache.getScreens().get("home").size());
        assertTrue(cache.getLastLog().endsWith(" - event: {category=record}"));
        assertTrue(cache.getLogs().contains(" - view: {screen-name=home}\n\n"));
    }
}
