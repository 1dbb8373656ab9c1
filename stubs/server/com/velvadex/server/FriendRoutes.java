// Stand-in for the API server's friend routes: friend list and pending requests, accepting or denying a
// request, the user search, avatar images (a small PNG drawn per user), the live sessions that recordings
// with live tracking on send, and the friends recording live.
// Friendships, requests and live sessions are kept per account in Account.data under the keys below.
package com.velvadex.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class FriendRoutes {

    /** Account.data key: the ids of the account's friends (a Set of Long, see ids). */
    public static final String FRIENDS = "friends";
    /** Account.data key: the ids of the accounts whose friend request waits for this account's answer. */
    public static final String REQUESTS = "friendRequests";
    /**
     * Account.data key: the account's live session while it records with live tracking on, a Map with
     * "track_key" (String), "route_id" (Number, 0 for none) and "points" (a List of {"lat","lng"});
     * absent when it is not live.
     */
    public static final String LIVE = "liveSession";

    public static void install(final ApiServer server) {
        server.route("/3.1/friends/get_friends", call -> friendList(server, call));
        server.route("/3.1/friends/process_friend_request", call -> processRequest(server, call));
        server.route("/people/friends/api/users/", call -> search(server, call));
        server.route("/3.1/users/get_avatar", call -> avatar(server, call));
        server.route("/3.1/tracking/get_live_friends", call -> liveFriends(server, call));
        server.route("/3.1/tracking/get_live_track", call -> liveTrack(server, call));
        server.route("/3.1/tracking/start_live_track", call -> sendLive(server, call));
        server.route("/3.1/tracking/add_live_point", call -> sendLive(server, call));
        server.route("/3.1/tracking/end_live_track", call -> sendLive(server, call));
    }

    /** The live set of ids kept under FRIENDS or REQUESTS for the account. */
    @SuppressWarnings("unchecked")
    public static Set<Long> ids(ApiServer.Account account, String key) {
        synchronized (account.data) {
            Set<Long> ids = (Set<Long>) account.data.get(key);
            if (ids == null) {
                ids = Collections.synchronizedSet(new LinkedHashSet<Long>());
                account.data.put(key, ids);
            }
            return ids;
        }
    }

    private static void friendList(ApiServer server, ApiServer.Call call) throws IOException {
        if (call.account == null) {
            call.error(401, "Not logged in");
            return;
        }
        int limit = number(call.params.get("limit"), Integer.MAX_VALUE);
        List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
        Set<Long> friendIds = ids(call.account, FRIENDS);
        for (ApiServer.Account friend : accounts(server, friendIds)) {
            if (friends.size() < limit) {
                friends.add(friendEntry(friend));
            }
        }
        for (ApiServer.Account friend : accounts(server, ids(call.account, REQUESTS))) {
            requests.add(friendEntry(friend));
        }
        Map<String, Object> output = new LinkedHashMap<String, Object>();
        output.put("count", friendIds.size());
        output.put("friends", friends);
        output.put("friend_requests", requests);
        call.result(output);
    }

    /** Answers the request of friend_user_id (approve=true makes both friends), then lists the friends. */
    private static void processRequest(ApiServer server, ApiServer.Call call) throws IOException {
        ApiServer.Account friend = byId(server, call.params.get("friend_user_id"));
        if (call.account == null || friend == null || !ids(call.account, REQUESTS).remove(friend.id)) {
            call.error(404, "No such friend request");
            return;
        }
        if ("true".equals(call.params.get("approve"))) {
            ids(call.account, FRIENDS).add(friend.id);
            ids(friend, FRIENDS).add(call.account.id);
        }
        friendList(server, call);
    }

    /** The users other than the caller whose name or user name holds the keyword, offset/limit paged. */
    private static void search(ApiServer server, ApiServer.Call call) throws IOException {
        String keyword = call.params.getOrDefault("keyword", "").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        synchronized (server.accounts) {
            for (ApiServer.Account a : server.accounts.values()) {
                if (a != call.account && (name(a) + " " + a.userName).toLowerCase().contains(keyword)) {
                    Map<String, Object> user = new LinkedHashMap<String, Object>();
                    user.put("user_key", a.key);
                    user.put("first_name", a.firstName);
                    user.put("last_name", a.lastName);
                    user.put("user_id", String.valueOf(a.id));
                    found.add(user);
                }
            }
        }
        int offset = Math.min(number(call.params.get("offset"), 0), found.size());
        call.result(found.subList(offset, Math.min(found.size(), offset + number(call.params.get("limit"), 10))));
    }

    private static void avatar(ApiServer server, ApiServer.Call call) throws IOException {
        ApiServer.Account account = byId(server, call.params.get("uid"));
        if (account == null) {
            call.send(404, "text/plain", "No such user");
            return;
        }
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Long.hashCode(account.id * 2654435761L) & 0xFFFFFF));
        g.fillOval(0, 0, 50, 50);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.exchange.getResponseHeaders().set("Content-Type", "image/png");
        call.exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = call.exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The friends of user_id that have a live session, as user_id, track_key and route_id. */
    private static void liveFriends(ApiServer server, ApiServer.Call call) throws IOException {
        ApiServer.Account account = byId(server, call.params.get("user_id"));
        if (account == null) {
            call.error(404, "No such user");
            return;
        }
        List<Map<String, Object>> live = new ArrayList<Map<String, Object>>();
        for (ApiServer.Account friend : accounts(server, ids(account, FRIENDS))) {
            Map<?, ?> session = (Map<?, ?>) friend.data.get(LIVE);
            if (session != null) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("user_id", String.valueOf(friend.id));
                info.put("track_key", session.get("track_key"));
                info.put("route_id", session.get("route_id"));
                live.add(info);
            }
        }
        call.result(live);
    }

    /** The points ({"lat","lng"}) of the live session with track_key, kept under its "points". */
    private static void liveTrack(ApiServer server, ApiServer.Call call) throws IOException {
        synchronized (server.accounts) {
            for (ApiServer.Account account : server.accounts.values()) {
                Map<?, ?> session = (Map<?, ?>) account.data.get(LIVE);
                if (session != null && String.valueOf(session.get("track_key")).equals(call.params.get("track_key"))) {
                    Object points = session.get("points");
                    call.result(points == null ? new ArrayList<Object>() : points);
                    return;
                }
            }
        }
        call.error(404, "No such live session");
    }

    /**
     * The caller's live session: start_live_track begins a new one on route_id, add_live_point adds
     * lat/lng to it, end_live_track ends it. Answers with the session's points.
     */
    @SuppressWarnings("unchecked")
    private static void sendLive(ApiServer server, ApiServer.Call call) throws IOException {
        if (call.account == null) {
            call.error(401, "Not logged in");
            return;
        }
        Map<String, Object> session = (Map<String, Object>) call.account.data.get(LIVE);
        if (call.path.endsWith("start_live_track")) {
            session = new LinkedHashMap<String, Object>();
            session.put("track_key", "t" + server.nextId());
            session.put("route_id", number(call.params.get("route_id"), 0));
            session.put("points", new CopyOnWriteArrayList<Object>());
            call.account.data.put(LIVE, session);
        } else if (session == null) {
            call.error(404, "No live session");
            return;
        } else if (call.path.endsWith("add_live_point")) {
            Map<String, Double> point = new LinkedHashMap<String, Double>();
            point.put("lat", Double.valueOf(call.params.get("lat")));
            point.put("lng", Double.valueOf(call.params.get("lng")));
            ((List<Object>) session.get("points")).add(point);
        } else {
            call.account.data.remove(LIVE);
        }
        call.result(session.get("points"));
    }

    private static Map<String, Object> friendEntry(ApiServer.Account friend) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("friend_key", friend.key);
        entry.put("friend_user_id", String.valueOf(friend.id));
        entry.put("friend_name", name(friend));
        entry.put("first_name", friend.firstName);
        entry.put("last_name", friend.lastName);
        return entry;
    }

    static String name(ApiServer.Account a) {
        String name = ((a.firstName == null ? "" : a.firstName) + " " + (a.lastName == null ? "" : a.lastName)).trim();
        return name.isEmpty() ? a.userName : name;
    }

    static List<ApiServer.Account> accounts(ApiServer server, Set<Long> ids) {
        List<ApiServer.Account> accounts = new ArrayList<ApiServer.Account>();
        synchronized (ids) {
            for (Long id : ids) {
                accounts.add(byId(server, id));
            }
        }
        return accounts;
    }

    static ApiServer.Account byId(ApiServer server, Object id) {
        synchronized (server.accounts) {
            for (ApiServer.Account a : server.accounts.values()) {
                if (String.valueOf(a.id).equals(String.valueOf(id))) {
                    return a;
                }
            }
        }
        return null;
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
