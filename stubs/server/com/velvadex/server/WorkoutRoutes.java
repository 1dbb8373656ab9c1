// Stand-in for the API server's workout, time series, run rating, route and photo calls: keeps each
// account's workouts and routes in Account.data and answers from what was sent to it.
package com.velvadex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkoutRoutes {

    private static final List<String> NOT_STORED = Arrays.asList("u", "p", "o", "user_key", "noautotrack");
    /** How far (km) a stored route's start may lie from a location to give it its address. */
    private static final double NEAR_KM = 25;

    public static void install(final ApiServer server) {
        server.route("/3.1/workouts/", call -> workouts(server, call));
        server.route("/3.1/routes/", call -> routes(server, call));
        server.route("/4/photo/associate_with_route", call -> associatePhotos(call));
        server.route("/workout/metadata/set/", call -> runRating(call));
    }

    private static void workouts(ApiServer server, ApiServer.Call call) throws IOException {
        if (call.account == null) {
            call.error(401, "not authenticated");
            return;
        }
        String method = call.path.substring("/3.1/workouts/".length());
        Map<String, Map<String, Object>> workouts = data(call.account, "workouts");
        synchronized (call.account) {
            if (method.equals("create_workout") || method.equals("edit_workout")) {
                saveWorkout(server, call, workouts, method.equals("edit_workout"));
            } else if (method.equals("get_workouts")) {
                List<Map<String, Object>> list = new ArrayList<>(workouts.values());
                // Newest first; workouts started in the same second, the one stored last first.
                list.sort(Comparator.comparing((Map<String, Object> w) -> w.get("workout_date") + " " + w.get("workout_start_time"))
                        .thenComparing(w -> Long.valueOf((String) w.get("workout_id"))).reversed());
                int start = Math.min(number(call, "start_record", 0), list.size());
                int end = Math.min(start + number(call, "limit", 10), list.size());
                Map<String, Object> output = new LinkedHashMap<>();
                output.put("count", list.size());
                output.put("workouts", list.subList(start, end));
                call.result(output);
            } else if (!workouts.containsKey(call.params.get("workout_id"))) {
                call.error(404, "no such workout");
            } else if (method.equals("get_workout")) {
                call.result(Collections.singletonMap("workout", workouts.get(call.params.get("workout_id"))));
            } else if (method.equals("delete_workout")) {
                workouts.remove(call.params.get("workout_id"));
                data(call.account, "timeSeries").remove(call.params.get("workout_id"));
                call.result(null);
            } else if (method.equals("add_time_series")) {
                addTimeSeries(call);
            } else {
                call.error(404, "no such method");
            }
        }
    }

    /** Create and edit find the workout by the handset's key, so a repeated create changes the first. */
    private static void saveWorkout(ApiServer server, ApiServer.Call call, Map<String, Map<String, Object>> workouts,
            boolean edit) throws IOException {
        if (!call.method().equals("POST")) {
            call.error(405, "a workout is written with POST"); // its credentials stay out of the URL
            return;
        }
        Map<String, Object> workout = null;
        for (Map<String, Object> stored : workouts.values()) {
            if (call.params.get("workout_key") != null && call.params.get("workout_key").equals(stored.get("workout_key"))) {
                workout = stored;
            }
        }
        if (workout == null && edit) {
            call.error(404, "no such workout");
            return;
        }
        if (workout == null) {
            workout = new LinkedHashMap<>();
            workout.put("workout_id", String.valueOf(server.nextId()));
            workout.put("user_id", String.valueOf(call.account.id));
            workout.put("created_date", OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
            workouts.put((String) workout.get("workout_id"), workout);
        }
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            if (!NOT_STORED.contains(param.getKey())) {
                workout.put(param.getKey(), param.getValue());
            }
        }
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("workout_key", workout.get("workout_key"));
        output.put("workout_id", Long.valueOf((String) workout.get("workout_id")));
        call.result(output);
    }

    /** Keeps the rows of the csv that have every column of its header; "ignored" tells if any had not. */
    private static void addTimeSeries(ApiServer.Call call) throws IOException {
        JsonObject series = JsonParser.parseString(call.params.get("data")).getAsJsonObject();
        JsonObject csv = series.getAsJsonObject("csv");
        int columns = csv.get("header").getAsString().split(",").length;
        JsonArray rows = new JsonArray();
        for (JsonElement row : csv.getAsJsonArray("data")) {
            if (row.getAsString().split(",", -1).length == columns) {
                rows.add(row);
            }
        }
        boolean ignored = rows.size() < csv.getAsJsonArray("data").size();
        csv.add("data", rows);
        WorkoutRoutes.<String>data(call.account, "timeSeries").put(call.params.get("workout_id"), series.toString());
        call.result(Collections.singletonMap("ignored", ignored ? 1 : 0));
    }

    private static void runRating(ApiServer.Call call) throws IOException {
        Map<String, Object> workout = WorkoutRoutes.<Map<String, Object>>data(call.account, "workouts")
                .get(call.params.get("workout"));
        if (workout == null) {
            call.error(404, "no such workout");
            return;
        }
        workout.put("rating", call.params.get("rating"));
        call.result(null);
    }

    private static void routes(ApiServer server, ApiServer.Call call) throws IOException {
        String method = call.path.substring("/3.1/routes/".length());
        if (method.equals("create_route")) {
            if (call.account == null) {
                call.error(401, "not authenticated");
                return;
            }
            Map<String, Object> route = new LinkedHashMap<>();
            route.put("route_id", server.nextId());
            route.put("route_key", call.params.get("route_key"));
            route.put("route_name", call.params.get("route_name"));
            route.put("route_type_id", call.params.get("route_type_id"));
            route.put("privacy_setting", call.params.get("privacy_setting"));
            route.put("distance", call.params.get("total_distance"));
            for (String place : Arrays.asList("city", "state", "country")) {
                route.put(place, call.params.get(place));
            }
            List<Map<String, Double>> points = new ArrayList<>();
            for (String point : call.params.get("route_data").split("\\|")) {
                String[] values = point.split(",");
                Map<String, Double> gps = new LinkedHashMap<>();
                gps.put("lat", Double.valueOf(values[1]));
                gps.put("lng", Double.valueOf(values[0]));
                points.add(gps);
            }
            route.put("points", points);
            route.put("photos", new ArrayList<String>());
            data(call.account, "routes").put(String.valueOf(route.get("route_id")), route);
            Map<String, Object> output = new LinkedHashMap<>();
            output.put("route_key", route.get("route_key"));
            output.put("route_id", route.get("route_id"));
            call.result(output);
        } else if (method.equals("get_route")) {
            Map<String, Object> route = null;
            for (Map<String, Object> stored : allRoutes(server)) {
                if (String.valueOf(stored.get("route_id")).equals(call.params.get("route_id"))
                        && (!"0".equals(stored.get("privacy_setting")) || data(call.account, "routes").containsValue(stored))) {
                    route = stored;
                }
            }
            if (route == null) {
                call.error(404, "no such route");
            } else {
                call.result(route);
            }
        } else if (method.equals("get_routes")) {
            List<Map<String, Object>> list = new ArrayList<>(WorkoutRoutes.<Map<String, Object>>data(call.account, "routes").values());
            list.removeIf(route -> call.params.get("route_type_id") != null && !call.params.get("route_type_id").equals(route.get("route_type_id")));
            call.result(Collections.singletonMap("routes", list));
        } else if (method.equals("get_geolocation")) {
            geolocation(server, call);
        } else {
            call.error(404, "no such method");
        }
    }

    /** The address of the nearest stored route that starts close to the location and has one. */
    private static void geolocation(ApiServer server, ApiServer.Call call) throws IOException {
        double lat = Double.parseDouble(call.params.get("latitude"));
        double lng = Double.parseDouble(call.params.get("longitude"));
        Map<String, Object> nearest = null;
        double best = NEAR_KM;
        for (Map<String, Object> route : allRoutes(server)) {
            @SuppressWarnings("unchecked")
            Map<String, Double> start = ((List<Map<String, Double>>) route.get("points")).get(0);
            double km = distanceKm(lat, lng, start.get("lat"), start.get("lng"));
            if (route.get("city") != null && km <= best) {
                nearest = route;
                best = km;
            }
        }
        if (nearest == null) {
            call.error(404, "no address known for this location");
            return;
        }
        Map<String, Object> output = new LinkedHashMap<>();
        for (String place : Arrays.asList("city", "state", "country")) {
            output.put(place, nearest.get(place));
        }
        call.result(output);
    }

    private static void associatePhotos(ApiServer.Call call) throws IOException {
        Map<String, Object> route = null;
        for (Map<String, Object> stored : WorkoutRoutes.<Map<String, Object>>data(call.account, "routes").values()) {
            if (String.valueOf(stored.get("route_key")).equals(call.params.get("route_key"))) {
                route = stored;
            }
        }
        if (route == null) {
            call.error(404, "no such route");
            return;
        }
        @SuppressWarnings("unchecked")
        List<String> photos = (List<String>) route.get("photos");
        photos.addAll(Arrays.asList(call.params.get("uuids").split(",")));
        call.result(Collections.singletonMap("successful", true));
    }

    private static List<Map<String, Object>> allRoutes(ApiServer server) {
        List<Map<String, Object>> routes = new ArrayList<>();
        synchronized (server.accounts) {
            for (ApiServer.Account account : server.accounts.values()) {
                routes.addAll(WorkoutRoutes.<Map<String, Object>>data(account, "routes").values());
            }
        }
        return routes;
    }

    /** The account's records of one kind (workouts, timeSeries, routes) by id; none for no account. */
    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> data(ApiServer.Account account, String name) {
        if (account == null) {
            return new HashMap<>();
        }
        return (Map<String, T>) account.data.computeIfAbsent(name,
                key -> Collections.synchronizedMap(new LinkedHashMap<String, T>()));
    }

    private static int number(ApiServer.Call call, String name, int fallback) {
        String value = call.params.get(name);
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
