// Stand-in for the mobile web pages the app shows in WebViewWindow (part of the server stand-in, see
// ApiServer): the lead-in, login, registration and social-login merge pages, whose success sends the app
// the client:login link with the account it signed in, and the friends, add-friends, nutrition and profile pages of the
// account named by user_key, answered from what is stored on it. Plain HTML, no scripts.
package com.velvadex.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class WebRoutes {

    /** Account.data key of the social account ("facebook:<id>") a merge tied to the account. */
    public static final String SOCIAL = "social";

    private interface Body {
        String html(ApiServer.Account account);
    }

    private WebRoutes() {
    }

    public static void install(final ApiServer server) {
        server.route("/mobile/leadin", call -> page(call, 200, "Welcome",
                "<p><a href=\"login\">Log in</a></p><p><a href=\"registration.html\">Sign up</a></p>"));
        server.route("/mobile/login", call -> login(server, call));
        server.route("/mobile/registration.html", call -> register(server, call));
        server.route("/mobile/merge", call -> merge(server, call));
        server.route("/mobile/friends", call -> userPage(call, "Friends", account -> friends(server, account)
                + "<p><a href=\"friends/add?user_key=" + enc(account.key) + "\">Add friends</a></p>"));
        server.route("/mobile/friends/add", call -> userPage(call, "Add friends", account -> addFriends(server, call, account)));
        server.route("/mobile/nutrition", call -> userPage(call, "Nutrition", account -> {
            double calories = 0;
            Object workouts = account.data.get(UserRoutes.WORKOUTS);
            for (Object workout : workouts instanceof Map ? ((Map<?, ?>) workouts).values().toArray() : new Object[0]) {
                Object burned = workout instanceof Map ? ((Map<?, ?>) workout).get("calories_burned") : null;
                calories += burned == null ? 0 : Double.parseDouble(burned.toString());
            }
            return "<p>Calories burned in your workouts: " + Math.round(calories) + "</p>";
        }));
        server.route("/mobile/profile", call -> userPage(call, "Profile", account -> "<p>" + esc(FriendRoutes.name(account))
                + "</p><p>" + esc(account.userName) + "</p><p>" + esc(account.email) + "</p>"));
    }

    /** GET shows the form (user name from username, for a relogin); POST checks it. */
    private static void login(ApiServer server, ApiServer.Call call) throws IOException {
        String user = call.params.getOrDefault("username", "");
        String error = "";
        if (call.method().equals("POST")) {
            ApiServer.Account account = server.accountFor(Map.of("u", user, "p", call.params.getOrDefault("password", "")));
            if (account != null) {
                signedIn(call, account, "");
                return;
            }
            error = "<p class=\"error\">Wrong user name or password</p>";
        }
        page(call, 200, "Log in", error + form("login", user, "", "Log in") + "<p><a href=\"registration.html\">Sign up</a></p>"
                + "<p><a href=\"client:sociallogin\">Log in with Facebook</a></p>");
    }

    /** GET shows the form; POST creates the account unless the user name is taken or a field is empty. */
    private static void register(ApiServer server, ApiServer.Call call) throws IOException {
        String user = call.params.getOrDefault("username", "").trim();
        String password = call.params.getOrDefault("password", "");
        String error = "";
        if (call.method().equals("POST")) {
            ApiServer.Account account = null;
            synchronized (server.accounts) {
                if (user.isEmpty() || password.isEmpty()) {
                    error = "Enter a user name and a password";
                } else if (server.accounts.values().stream().anyMatch(a -> a.userName.equalsIgnoreCase(user))) {
                    error = "The user name " + user + " is taken";
                } else {
                    account = server.addAccount(user, password);
                    account.email = call.params.get("email");
                    account.firstName = call.params.get("first_name");
                    account.lastName = call.params.get("last_name");
                    if (call.params.get(SOCIAL) != null) {
                        account.data.put(SOCIAL, call.params.get(SOCIAL));
                    }
                }
            }
            if (account != null) {
                signedIn(call, account, "&new_account=y");
                return;
            }
            error = "<p class=\"error\">" + esc(error) + "</p>";
        }
        page(call, 200, "Sign up", error + signUpForm(call.params) + "<p><a href=\"login\">Log in</a></p>");
    }

    /**
     * After a social login: signs in the account that the social account was tied to, else shows the
     * sign-up form, filled from the network's profile, whose account it is then tied to.
     */
    private static void merge(ApiServer server, ApiServer.Call call) throws IOException {
        String social = call.params.get("socialname") + ":" + call.params.get("socialid");
        synchronized (server.accounts) {
            for (ApiServer.Account account : server.accounts.values()) {
                if (social.equals(account.data.get(SOCIAL))) {
                    signedIn(call, account, "");
                    return;
                }
            }
        }
        call.params.put(SOCIAL, social);
        page(call, 200, "Sign up", signUpForm(call.params));
    }

    private static String signUpForm(Map<String, String> params) {
        String social = params.get(SOCIAL) == null ? "" : "<input type=\"hidden\" name=\"" + SOCIAL + "\" value=\"" + esc(params.get(SOCIAL)) + "\">";
        return form("registration.html", params.getOrDefault("username", ""), field("E-mail", "email", params) + field("First name", "first_name", params)
                + field("Last name", "last_name", params) + social, "Sign up");
    }

    private static String field(String label, String name, Map<String, String> params) {
        return label + " <input name=\"" + name + "\" value=\"" + esc(params.getOrDefault(name, "")) + "\"><br>";
    }

    /** The client:login link the app's Login command reads. */
    private static void signedIn(ApiServer.Call call, ApiServer.Account account, String extra) throws IOException {
        call.redirect("client:login?user_id=" + account.id + "&username=" + enc(account.userName)
                + "&user_key=" + enc(account.key) + "&password=" + enc(account.password) + extra);
    }

    private static String form(String action, String user, String fields, String submit) {
        return "<form method=\"post\" action=\"" + action + "\">User name <input name=\"username\" value=\"" + esc(user)
                + "\"><br>Password <input name=\"password\" type=\"password\"><br>" + fields
                + "<input type=\"submit\" value=\"" + submit + "\"></form>";
    }

    /** Search by name with q; add=id sends that user a friend request. */
    private static String addFriends(ApiServer server, ApiServer.Call call, ApiServer.Account account) {
        ApiServer.Account friend = FriendRoutes.byId(server, call.params.get("add"));
        String sent = "";
        if (friend != null && friend != account) {
            FriendRoutes.ids(friend, FriendRoutes.REQUESTS).add(account.id);
            sent = "<p>Friend request sent to " + esc(FriendRoutes.name(friend)) + "</p>";
        }
        String q = call.params.getOrDefault("q", "").toLowerCase();
        StringBuilder found = new StringBuilder();
        synchronized (server.accounts) {
            for (ApiServer.Account a : server.accounts.values()) {
                if (!q.isEmpty() && a != account && (FriendRoutes.name(a) + " " + a.userName).toLowerCase().contains(q)) {
                    found.append("<li>").append(esc(FriendRoutes.name(a))).append(" <a href=\"add?user_key=").append(enc(account.key))
                            .append("&amp;add=").append(a.id).append("\">Add</a></li>");
                }
            }
        }
        return sent + "<form action=\"add\"><input type=\"hidden\" name=\"user_key\" value=\"" + esc(account.key)
                + "\"><input name=\"q\" value=\"" + esc(q) + "\"><input type=\"submit\" value=\"Search\"></form><ul>" + found + "</ul>";
    }

    private static String friends(ApiServer server, ApiServer.Account account) {
        StringBuilder items = new StringBuilder();
        for (ApiServer.Account friend : FriendRoutes.accounts(server, FriendRoutes.ids(account, FriendRoutes.FRIENDS))) {
            items.append("<li>").append(esc(FriendRoutes.name(friend))).append("</li>");
        }
        return items.length() == 0 ? "<p>No friends yet</p>" : "<ul>" + items + "</ul>";
    }

    /** A page of the account that user_key names; without one, a 401 page that links to the login. */
    private static void userPage(ApiServer.Call call, String title, Body body) throws IOException {
        if (call.account == null) {
            page(call, 401, title, "<p>Log in first</p><p><a href=\"/mobile/login\">Log in</a></p>");
        } else {
            page(call, 200, title, body.html(call.account));
        }
    }

    private static void page(ApiServer.Call call, int code, String title, String body) throws IOException {
        call.send(code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                + "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + title + "</h1>"
                + body + "</body></html>");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
