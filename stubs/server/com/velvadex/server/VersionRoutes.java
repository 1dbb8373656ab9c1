// Stand-in for the server's version status (part of the API server stand-in): tells an app whether
// a newer version than the one it names has been released.
package com.velvadex.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class VersionRoutes {

    private static final Map<ApiServer, Integer> released = Collections.synchronizedMap(new WeakHashMap<ApiServer, Integer>());

    /** GET 3.1/version/status?version_code=N: {"outdated": a newer version was released}. */
    public static void install(final ApiServer server) {
        server.route("/3.1/version/status", call -> {
            String code = call.params.get("version_code");
            if (code == null || !code.matches("\\d+")) {
                call.error(400, "version_code is required");
                return;
            }
            Integer latest = released.get(server);
            Map<String, Object> output = new LinkedHashMap<String, Object>();
            output.put("outdated", latest != null && latest > Integer.parseInt(code));
            output.put("latest_version_code", latest);
            call.result(output);
        });
    }

    /** Records the release of a version: apps with a lower version code are outdated from now on. */
    public static void release(ApiServer server, int versionCode) {
        released.put(server, versionCode);
    }
}
