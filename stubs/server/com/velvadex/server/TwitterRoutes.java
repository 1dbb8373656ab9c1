// Stand-in for Twitter's OAuth 1.0a and REST 1.1 endpoints (part of the API server stand-in), under
// /twitter/: the request token, the sign-in page that sends the browser back to the app's callback
// URL, the access token, account/verify_credentials, users/show, friends/ids and statuses/update. It
// answers only tokens and verifiers it issued (signatures are not checked) and keeps each user's posted
// statuses and the users each follows.
package com.velvadex.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterRoutes {

    /** Where the routes sit on the server; the app's Twitter endpoint setting points here. */
    public static final String BASE = "/twitter/";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A Twitter user, made when a screen name first signs in on the sign-in page. */
    public static class User {
        public final long id;
        public final String screenName;
        public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
        /** The ids of the users this one follows. */
        public final List<Long> friends = Collections.synchronizedList(new ArrayList<Long>());

        User(long id, String screenName) {
            this.id = id;
            this.screenName = screenName;
        }
    }

    private static class State {
        final Map<String, User> users = new ConcurrentHashMap<String, User>();
        /** Request token to the callback URL it was issued for. */
        final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
        /** Request token to the verifier and user of its sign-in. */
        final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
        final Map<String, User> signedIn = new ConcurrentHashMap<String, User>();
        final Map<String, User> accessTokens = new ConcurrentHashMap<String, User>();
    }

    private static final Map<ApiServer, State> states = Collections.synchronizedMap(new WeakHashMap<ApiServer, State>());

    public static void install(final ApiServer server) {
        final State state = new State();
        states.put(server, state);

        server.route(BASE + "oauth/request_token", call -> {
            String callback = oauth(call).get("oauth_callback");
            if (callback == null || callback.isEmpty()) {
                fail(call, 401, "oauth_callback is required");
                return;
            }
            String token = "r" + server.nextId();
            state.callbacks.put(token, callback);
            form(call, "oauth_token", token, "oauth_token_secret", "s" + token, "oauth_callback_confirmed", "true");
        });

        // GET oauth/authenticate (or authorize)?oauth_token=T: the sign-in form; with screen_name, the
        // user signs in and the browser goes to the callback with the token and a verifier.
        ApiServer.Route signIn = call -> {
            String token = call.params.get("oauth_token");
            String callback = token == null ? null : state.callbacks.get(token);
            if (callback == null) {
                fail(call, 401, "Invalid request token");
                return;
            }
            // Sign-in here takes only a screen name, with no password, and without one it always
            // shows the form; Twitter asks for credentials, and its authenticate page can send a
            // user who approved the app before straight back.
            String screenName = call.params.get("screen_name");
            if (screenName == null || screenName.isEmpty()) {
                call.send(200, "text/html; charset=utf-8", "<html><body><form method=\"get\">"
                        + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                        + "<input name=\"screen_name\"><input type=\"submit\" value=\"Sign in\"></form></body></html>");
                return;
            }
            User user = state.users.computeIfAbsent(screenName, name -> new User(server.nextId(), name));
            String verifier = "v" + server.nextId();
            state.verifiers.put(token, verifier);
            state.signedIn.put(token, user);
            call.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + encode(token)
                    + "&oauth_verifier=" + encode(verifier));
        };
        server.route(BASE + "oauth/authenticate", signIn);
        server.route(BASE + "oauth/authorize", signIn);

        server.route(BASE + "oauth/access_token", call -> {
            Map<String, String> oauth = oauth(call);
            String token = oauth.get("oauth_token");
            String verifier = oauth.get("oauth_verifier");
            if (token == null || verifier == null || !verifier.equals(state.verifiers.get(token))) {
                fail(call, 401, "Invalid request token or verifier");
                return;
            }
            state.verifiers.remove(token);
            state.callbacks.remove(token);
            User user = state.signedIn.remove(token);
            String access = user.id + "-a" + server.nextId();
            state.accessTokens.put(access, user);
            form(call, "oauth_token", access, "oauth_token_secret", "s" + access, "user_id", String.valueOf(user.id),
                    "screen_name", user.screenName);
        });

        server.route(BASE + "1.1/account/verify_credentials.json", call -> {
            User user = signedInUser(state, call);
            if (user != null) {
                call.json(200, userJson(server, user));
            }
        });

        server.route(BASE + "1.1/users/show.json", call -> {
            if (signedInUser(state, call) == null) {
                return;
            }
            // Looks the user up by screen_name only, so a call naming just user_id, which Twitter
            // also accepts, gets 404 here.
            User shown = call.params.get("screen_name") == null ? null : state.users.get(call.params.get("screen_name"));
            if (shown == null) {
                fail(call, 404, "User not found.");
            } else {
                call.json(200, userJson(server, shown));
            }
        });

        server.route(BASE + "1.1/friends/ids.json", call -> {
            User user = signedInUser(state, call);
            if (user != null) {
                Map<String, Object> ids = new LinkedHashMap<String, Object>();
                // Answers every followed id in one page with both cursors 0 and ignores any cursor
                // or count given, whereas Twitter pages long lists.
                ids.put("ids", new ArrayList<Long>(user.friends));
                ids.put("next_cursor", 0);
                ids.put("previous_cursor", 0);
                call.json(200, ids);
            }
        });

        server.route(BASE + "1.1/statuses/update.json", call -> {
            User user = signedInUser(state, call);
            if (user == null) {
                return;
            }
            String text = call.params.get("status");
            if (!"POST".equals(call.method()) || text == null || text.isEmpty()) {
                fail(call, 403, "Missing status.");
                return;
            }
            // A repeat of the same text is kept as a new status, while Twitter refuses a duplicate
            // status.
            user.statuses.add(text);
            Map<String, Object> status = new LinkedHashMap<String, Object>();
            // The id goes out as a number only, without the id_str string Twitter also sends with
            // a status.
            status.put("id", server.nextId());
            status.put("text", text);
            status.put("user", userJson(server, user));
            call.json(200, status);
        });
    }

    /** The user of screenName follows the one of friendScreenName; either is made if new. */
    public static void follow(ApiServer server, String screenName, String friendScreenName) {
        State state = states.get(server);
        User friend = state.users.computeIfAbsent(friendScreenName, name -> new User(server.nextId(), name));
        state.users.computeIfAbsent(screenName, name -> new User(server.nextId(), name)).friends.add(friend.id);
    }

    /** What the user of this screen name has posted, oldest first; empty for an unknown name. */
    public static List<String> statuses(ApiServer server, String screenName) {
        User user = states.get(server).users.get(screenName);
        return user == null ? Collections.<String>emptyList() : new ArrayList<String>(user.statuses);
    }

    /** The oauth_ parameters of the Authorization header, then those of the query and form body. */
    private static Map<String, String> oauth(ApiServer.Call call) {
        Map<String, String> oauth = new HashMap<String, String>(call.params);
        String header = call.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return oauth;
    }

    /** The user whose access token signs the call; answers 401 and gives null for none. */
    private static User signedInUser(State state, ApiServer.Call call) throws IOException {
        String token = oauth(call).get("oauth_token");
        User user = token == null ? null : state.accessTokens.get(token);
        if (user == null) {
            fail(call, 401, "Invalid or expired token.");
        }
        return user;
    }

    private static Map<String, Object> userJson(ApiServer server, User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", user.id);
        json.put("id_str", String.valueOf(user.id));
        json.put("screen_name", user.screenName);
        // The display name is the screen name here, while on Twitter it is a separate field the
        // user sets.
        json.put("name", user.screenName);
        json.put("profile_image_url", server.url() + "twitter/profile_images/" + user.id + ".png");
        return json;
    }

    private static void form(ApiServer.Call call, String... namesAndValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(encode(namesAndValues[i + 1]));
        }
        call.send(200, "application/x-www-form-urlencoded", body.toString());
    }

    /**
     * Puts the HTTP status in "code", while Twitter puts its own error numbers there, which need
     * not match the status.
     */
    private static void fail(ApiServer.Call call, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", message);
        error.put("code", code);
        call.json(code, Collections.singletonMap("errors", Collections.singletonList(error)));
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
