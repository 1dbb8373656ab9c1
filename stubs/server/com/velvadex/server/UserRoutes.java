// Stand-in for the API server's user calls (part of the server stand-in, see ApiServer): the user
// summary, the premium status of the mobile store, the profile and the check of stored credentials,
// all answered from the account and what was stored on it.
package com.velvadex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserRoutes {

    /** Account.data key of the premium days left (a Number); only a test's own call sets it. */
    public static final String PREMIUM_DAYS = "premiumDaysRemaining";
    /** Account.data key of the profile the app set: birthdate, sex, height, weight (text). */
    static final String PROFILE = "profile";
    /** Account.data key under which the workouts routes keep the account's workouts, if any. */
    static final String WORKOUTS = "workouts";

    private UserRoutes() {
    }

    public static void install(ApiServer server) {
        server.route("/3.1/users/user_summary", call -> {
            if (call.account == null) {
                call.error(401, "Not signed in");
            } else {
                call.result(summary(server, call.account));
            }
        });
        server.route("/mobile/store/user/me/premium_status", call -> {
            if (call.account == null) {
                call.error(401, "Not signed in");
            } else {
                Map<String, Object> status = new LinkedHashMap<>();
                Object days = call.account.data.get(PREMIUM_DAYS);
                status.put("days_remaining", days instanceof Number ? ((Number) days).longValue() : 0L);
                status.put("oauth_key", Collections.emptyList());
                call.result(status);
            }
        });
        server.route("/3.1/users/get_profile", call -> {
            if (call.account == null) {
                call.error(401, "Not signed in");
            } else {
                call.result(profile(call.account));
            }
        });
        server.route("/3.1/users/set_profile", call -> {
            if (call.account == null) {
                call.error(401, "Not signed in");
                return;
            }
            Map<String, String> stored = profileOf(call.account);
            for (String name : new String[] {"birthdate", "sex", "height", "weight"}) {
                String value = call.params.get(name);
                if (value != null && !value.isEmpty()) {
                    try {
                        if (name.equals("birthdate")) {
                            LocalDate.parse(value);
                        } else if (!name.equals("sex") && !Double.isFinite(Double.parseDouble(value))) {
                            throw new NumberFormatException(value);
                        }
                    } catch (RuntimeException e) {
                        call.error(400, "Invalid " + name + ": " + value);
                        return;
                    }
                    stored.put(name, value);
                }
            }
            call.result(profile(call.account));
        });
        server.route("/3.1/users/authenticate", call -> {
            String user = call.params.get("u");
            boolean known = user == null ? call.account != null
                    : call.account != null && user.equalsIgnoreCase(call.account.userName)
                            && call.account.password.equals(call.params.get("p"));
            if (known) {
                call.result(Collections.singletonMap("user_id", call.account.id));
            } else {
                call.error(401, "Wrong user name or password");
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> profileOf(ApiServer.Account account) {
        synchronized (account.data) {
            Object profile = account.data.get(PROFILE);
            if (!(profile instanceof Map)) {
                profile = Collections.synchronizedMap(new LinkedHashMap<String, String>());
                account.data.put(PROFILE, profile);
            }
            return (Map<String, String>) profile;
        }
    }

    private static Map<String, Object> profile(ApiServer.Account account) {
        Map<String, String> stored = profileOf(account);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("user_id", account.id);
        profile.put("username", account.userName);
        profile.put("email", account.email);
        profile.put("birthdate", stored.get("birthdate"));
        profile.put("sex", stored.get("sex"));
        profile.put("height", Math.round(number(stored.get("height"))));
        profile.put("weight", number(stored.get("weight")));
        return profile;
    }

    private static Map<String, Object> summary(ApiServer server, ApiServer.Account account) {
        Map<String, String> stored = profileOf(account);
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("user_id", account.id);
        summary.put("user_key", account.key);
        summary.put("first_name", account.firstName);
        summary.put("last_name", account.lastName);
        summary.put("email", account.email);
        summary.put("sex", stored.get("sex"));
        String birthdate = stored.get("birthdate");
        summary.put("birthdate", birthdate);
        if (birthdate != null) {
            summary.put("age", Period.between(LocalDate.parse(birthdate), LocalDate.now()).getYears());
        }
        if (stored.get("height") != null) {
            summary.put("height", number(stored.get("height")));
        }
        if (stored.get("weight") != null) {
            summary.put("weight", number(stored.get("weight")));
        }

        // The workouts as the workouts routes keep them (a list or a map of them), read by the
        // names the app sends: distance (miles), time_taken (seconds), workout_date, workout_description.
        List<JsonObject> workouts = new ArrayList<>();
        Object kept = account.data.get(WORKOUTS);
        Collection<?> items = kept instanceof Map ? ((Map<?, ?>) kept).values()
                : kept instanceof Collection ? (Collection<?>) kept : Collections.emptyList();
        for (Object item : items.toArray()) {
            JsonElement workout = server.gson.toJsonTree(item);
            if (workout.isJsonObject()) {
                workouts.add(workout.getAsJsonObject());
            }
        }
        double distance = 0;
        double seconds = 0;
        JsonObject last = null;
        for (JsonObject workout : workouts) {
            distance += number(workout, "distance");
            seconds += number(workout, "time_taken");
            if (last == null || startOf(workout).compareTo(startOf(last)) >= 0) {
                last = workout;
            }
        }
        summary.put("workouts_total_number", workouts.size());
        summary.put("workouts_total_distance", distance);
        summary.put("workouts_total_duration", String.valueOf(Math.round(seconds * 1000)));
        if (last != null) {
            Map<String, Object> lastWorkout = new LinkedHashMap<>();
            lastWorkout.put("date", text(last, "workout_date"));
            lastWorkout.put("description", text(last, "workout_description"));
            lastWorkout.put("distance", number(last, "distance"));
            lastWorkout.put("duration", Math.round(number(last, "time_taken")));
            summary.put("last_workout", lastWorkout);
        }
        return summary;
    }

    /** Date and start time as the workouts routes sort them, so the last workout is the latest one. */
    private static String startOf(JsonObject workout) {
        return text(workout, "workout_date") + " " + text(workout, "workout_start_time");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static double number(JsonObject object, String name) {
        return number(text(object, name));
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
