/*
 * Turns screen events into maps and hands each one to AnalyticsCache. mapOf builds the fixed keys,
 * and the trackGenericEvent overloads and the two named trackers merge those keys with any extra
 * properties. track then passes the result on under the event's category. The cache is injected
 * into a dagger singleton, so all screens share one manager.
 */
package com.velvadex.android.analytics;

import com.velvadex.android.common.AnalyticsCache;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The later screens' analytics: each event is recorded as a map under "event" in the
 * AnalyticsCache, with its category under "category" and the screen's class under "screen".
 */
@Singleton
public class AnalyticsManager {

    /** The categories of trackGenericEvent. */
    public static final class EventCategory {
        public static final String ACTIVITY_FEED = "activity_feed";
        public static final String ATLAS_CONNECT = "atlas_connect";
        public static final String ATLAS_FIRMWARE_FAILED = "atlas_firmware_failed";
        public static final String MARKETING = "marketing";
        public static final String RATE_MY_WORKOUT = "rate_my_workout";
        public static final String RECORD_WORKOUT = "record_workout";
        public static final String RECOVERY_UPSELL_LEARN_MORE = "recovery_upsell_learn_more";
        public static final String SELECT_SHOE_MODEL = "select_shoe_model";
        public static final String SOCIAL_ADD_FRIEND = "social_add_friend";

        private EventCategory() {
        }
    }

    private final AnalyticsCache analyticsCache;

    @Inject
    public AnalyticsManager(AnalyticsCache analyticsCache) {
        this.analyticsCache = analyticsCache;
    }

    /** A map of the given keys and values, in pairs: mapOf("a", 1, "b", 2). */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Stops before a lone last element, so mapOf("a", 1, "b") gives {a=1}. A repeated key
        // keeps its later value, and a key that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void trackGenericEvent(String category, String action, String label, String screenClass) {
        track(mapOf("category", category, "action", action, "label", label, "screen", screenClass));
    }

    public void trackGenericEvent(String category, String action, String label, String screenClass, Map<String, Object> properties) {
        // Works on a copy, so the caller's map is left alone. The four fixed keys are put last and
        // win over properties of the same name, and null values are kept.
        Map<String, Object> event = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
        event.putAll(mapOf("category", category, "action", action, "label", label, "screen", screenClass));
        track(event);
    }

    /** A saved recording, with its dimensions ("label", "workout-duration", ...). */
    public void trackRecordWorkout(HashMap<String, Object> dimensions, String screenClass) {
        // dimensions must not be null, since the HashMap copy constructor throws on it; any
        // "category" or "screen" it holds is overwritten.
        Map<String, Object> event = new HashMap<>(dimensions);
        event.putAll(mapOf("category", EventCategory.RECORD_WORKOUT, "screen", screenClass));
        track(event);
    }

    /** A friend invite; the dimensions say where to ("label", "platform-searched"). */
    public void trackSocialAddFriend(Map<String, Object> dimensions, String screenClass) {
        Map<String, Object> event = new HashMap<>(dimensions);
        event.putAll(mapOf("category", EventCategory.SOCIAL_ADD_FRIEND, "screen", screenClass));
        track(event);
    }

    private void track(Map<String, Object> event) {
        // Every tracker puts "category", so the key is always present, though a null category
        // argument passes on as null.
        analyticsCache.success("event", (String) event.get("category"), event);
    }
}
