package com.velvadex.android.api.courseLeaderboard;

import android.content.Context;

import com.velvadex.android.config.UacfSdkConfig;
import com.velvadex.android.config.qualifier.ForApplication;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class CourseLeaderboardRequestBodyHelper {

    private static final String DEVICE_PLATFORM = "android";

    @ForApplication
    @Inject
    Context context;

    @Inject
    UacfSdkConfig uacfSdkConfig;

    /**
     * Generates the appropriate map required by our service to be used as the params
     */
    public Map<String, String> generateRequestBody(
            String activityTypeId,
            int year,
            int month,
            String gender,
            int minAge,
            int maxAge) {

        // create map of all params
        Map<String, String> map = new HashMap<>();

        // add standard params
        map.put("output", "json");
        // The value is stored as given. A null activityTypeId becomes a null map value.
        map.put("activity_type_id", activityTypeId);
        map.put("year", Integer.toString(year));
        map.put("month", Integer.toString(month));

        // gender is optional unless not all
        if (gender != null && !gender.equals("all")) {
            // A null gender or exactly "all" omits the filter. The check is case-sensitive, so
            // "All" is sent as-is.
            map.put("people", gender);
        }

        // min age is optional unless provided
        if (minAge != 0) {
            // Zero means "no bound", so an age of 0 can never be requested. Negative values are
            // still sent.
            map.put("min_age", Integer.toString(minAge));
        }

        // max age is optional unless provided
        if (maxAge != 0) {
            map.put("max_age", Integer.toString(maxAge));
        }

        return map;
    }
}
