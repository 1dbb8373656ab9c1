// Stand-in for the app's API and mobile web server: a small JDK HTTP server on 127.0.0.1 and a free
// port, started in-process by the tests and by the start command. It keeps accounts and what the app
// sends in memory and answers from them; each area of the API adds its routes in its own class.
package com.velvadex.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApiServer {

    /** One user of the service, with what the app stored for it. */
    public static class Account {
        public long id;
        public String key;
        public String userName;
        public String password;
        public String firstName;
        public String lastName;
        public String email;
        /** Per-area data (workouts, routes, profile, friends ...), keyed by the area's own names. */
        public final Map<String, Object> data = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /** One request, with its query and form parameters and the account they name. */
    public class Call {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params;
        public final Account account;

        Call(HttpExchange exchange, Map<String, String> params) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.params = params;
            this.account = accountFor(params);
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public void send(int code, String contentType, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        public void json(int code, Object body) throws IOException {
            send(code, "application/json; charset=utf-8", gson.toJson(body));
        }

        /** Answers in the API's {"result":{"status":1,"output":...,"errors":[]}} shape. */
        public void result(Object output) throws IOException {
            json(200, resultBody(1, output, new ArrayList<String>()));
        }

        /** Answers a failed call in the same shape: status 0 and the error text. */
        public void error(int code, String message) throws IOException {
            List<String> errors = new ArrayList<String>();
            errors.add(message);
            json(code, resultBody(0, null, errors));
        }

        public void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    public interface Route {
        void handle(Call call) throws IOException;
    }

    public final Gson gson = new Gson();
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    private final AtomicLong ids = new AtomicLong(1000);
    private final HttpServer http;

    public ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** A server with every area's routes, as the tests and the start command use it. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        UserRoutes.install(server);
        WorkoutRoutes.install(server);
        FriendRoutes.install(server);
        VersionRoutes.install(server);
        WebRoutes.install(server);
        TwitterRoutes.install(server);
        return server;
    }

    /** The server's base URL, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public Account addAccount(String userName, String password) {
        Account account = new Account();
        account.id = nextId();
        account.key = "k" + account.id;
        account.userName = userName;
        account.password = password;
        accounts.put(account.key, account);
        return account;
    }

    /** The account a request names by user_key, user_id or u/p; null for none. */
    public Account accountFor(Map<String, String> params) {
        Account account = params.get("user_key") == null ? null : accounts.get(params.get("user_key"));
        synchronized (accounts) {
            for (Account a : accounts.values()) {
                if (account != null) {
                    break;
                }
                if (params.get("u") != null && a.userName.equalsIgnoreCase(params.get("u"))
                        && a.password.equals(params.get("p"))) {
                    account = a;
                }
            }
        }
        return account;
    }

    /** Registers a route for every path that starts with the given one. */
    public void route(String path, final Route route) {
        http.createContext(path, exchange -> {
            try {
                route.handle(new Call(exchange, parameters(exchange)));
            } catch (RuntimeException | IOException e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    static Map<String, Object> resultBody(int status, Object output, List<String> errors) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("status", status);
        result.put("output", output);
        result.put("errors", errors);
        return Collections.<String, Object>singletonMap("result", result);
    }

    private static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain")) {
            parse(read(exchange.getRequestBody()), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (!name.isEmpty()) {
                into.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
