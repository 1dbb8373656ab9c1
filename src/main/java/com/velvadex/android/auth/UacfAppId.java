/*
 * Picks the SDK app identifier that matches the build's product flavor.
 */
package com.velvadex.android.auth;

import com.velvadex.android.BuildConfig;

public class UacfAppId {

    public static io.uacf.core.app.UacfAppId getUacfAppId() {
        // Each flavor string maps to exactly one enum constant, and any flavor not listed falls
        // through to the exception.
        switch (BuildConfig.FLAVOR) {
            case "velvadex":
                return io.uacf.core.app.UacfAppId.VELVADEX;

            case "mapmyfitnessplus":
                return io.uacf.core.app.UacfAppId.VELVADEX_PLUS;

            case "mapmyhike":
                return io.uacf.core.app.UacfAppId.MAPMYHIKE;

            case "mapmyhikeplus":
                return io.uacf.core.app.UacfAppId.MAPMYHIKE_PLUS;

            case "mapmyride":
                return io.uacf.core.app.UacfAppId.MAPMYRIDE;

            case "mapmyrideplus":
                return io.uacf.core.app.UacfAppId.MAPMYRIDE_PLUS;

            case "mapmyrun":
                return io.uacf.core.app.UacfAppId.MAPMYRUN;

            case "mapmyrunplus":
                return io.uacf.core.app.UacfAppId.MAPMYRUN_PLUS;

            case "mapmywalk":
                return io.uacf.core.app.UacfAppId.MAPMYWALK;

            case "mapmywalkplus":
                return io.uacf.core.app.UacfAppId.MAPMYWALK_PLUS;

            // Thrown at call time, not at build time, so a flavor missing from this switch only
            // shows up when the method runs.
            default:
                throw new IllegalStateException("UacfAppId unknown product flavor. fail.");
        }
    }
}
