/*
 * Part of the replacement server (see StubServer): the app's own backend API, written for this
 * project from what the app's callers send and read. Users, sessions and each user's state live in
 * memory; fixed content comes from the files in stubs/server/data/backend.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Backend implements StubServer.Site {

    public static final String HOST = "api.tortarix.example";
    public static final Path DATA = StubServer.DATA.resolve("backend");

    /** Answers one path; returns the reply's data, or throws Failure. */
    public interface Route {
        JsonElement answer(Call call, User user) throws IOException;
    }

    /** A reply other than success, e.g. 401 without a session. */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A signed-up user and everything the backend keeps for them. */
    public static class User {
        public final int id;
        public final String email;
        public String name;
        public final String referralCode;
        /** Per-user state of each part of the app (bookmarks, reports, purchases...), by name. */
        public final JsonObject state = new JsonObject();

        User(int id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.referralCode = "TRX" + (1000 + id);
        }

        /** The state object of the given name, made empty on first use. */
        public JsonObject state(String name) {
            if (!state.has(name)) {
                state.add(name, new JsonObject());
            }
            return state.getAsJsonObject(name);
        }
    }

    private static class Entry {
        final boolean needsUser;
        final Route route;

        Entry(boolean needsUser, Route route) {
            this.needsUser = needsUser;
            this.route = route;
        }
    }

    private final Map<String, Entry> routes = new HashMap<>();
    public final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();

    public Backend() {
        Account.register(this);
        Lectures.register(this);
    }

    /** Serves method + path (path without the leading "/"); needsUser answers 401 without a session. */
    public void route(String method, String path, boolean needsUser, Route route) {
        routes.put(method + " /" + path, new Entry(needsUser, route));
    }

    @Override
    public void handle(Call call) throws IOException {
        Entry entry = routes.get(call.method() + " " + call.path());
        if (entry == null) {
            call.reply(404, "text/plain", ("no route " + call.method() + " " + call.path()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            User user = user(call);
            if (entry.needsUser && user == null) {
                throw new Failure(401, "Please sign in again");
            }
            JsonElement data = entry.route.answer(call, user);
            reply.addProperty("code", 200);
            reply.addProperty("status", "success");
            reply.addProperty("message", "OK");
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Failure failure) {
            reply = new JsonObject();
            reply.addProperty("code", failure.code);
            reply.addProperty("status", "error");
            reply.addProperty("message", failure.getMessage());
        }
        call.replyJson(200, reply);
    }

    /** The user of the request's session cookie, or null. */
    public User user(Call call) {
        String cookie = call.header("cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session")) {
                return sessions.get(pair[1]);
            }
        }
        return null;
    }

    /** Finds or makes the user of this email, and opens a session for them on the reply. */
    User signIn(Call call, String name, String email) {
        User user = usersByEmail.get(email);
        if (user == null) {
            user = new User(usersByEmail.size() + 1, name, email);
            usersByEmail.put(email, user);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        call.setHeader("Set-Cookie", "session=" + token + "; Path=/");
        return user;
    }

    /** A JSON data file of stubs/server/data/backend. */
    public static JsonElement load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    /** Page `page` (from 1) of `rows` items. */
    public static JsonArray page(JsonArray all, int page, int rows) {
        JsonArray part = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < all.size() && i < page * rows; i++) {
            part.add(all.get(i));
        }
        return part;
    }
}
