/*
 * Part of the replacement server (see StubServer): the app's Firebase Realtime Database over its REST
 * convention, read-only: GET /<path>.json answers the JSON at that path of the tree in
 * stubs/server/data/firebase/tortarix-db.json, or null where there is nothing (as Firebase does).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class FirebaseDb implements StubServer.Site {

    static final String HOST = "tortarix-db.firebaseio.example";

    @Override
    public void handle(Call call) throws IOException {
        String path = call.path();
        if (!path.endsWith(".json")) {
            call.reply(404, "text/plain", "Not found: use <path>.json".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!call.method().equals("GET")) {
            call.reply(405, "text/plain", "This database is read-only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement node = JsonParser.parseString(new String(Files.readAllBytes(
                StubServer.DATA.resolve("firebase").resolve("tortarix-db.json")), StandardCharsets.UTF_8));
        for (String key : path.substring(0, path.length() - ".json".length()).split("/")) {
            if (key.isEmpty() || node.isJsonNull()) {
                continue;
            }
            if (node.isJsonObject()) {
                node = node.getAsJsonObject().has(key) ? node.getAsJsonObject().get(key) : JsonNull.INSTANCE;
            } else if (node.isJsonArray() && key.matches("\\d+") && Integer.parseInt(key) < node.getAsJsonArray().size()) {
                node = node.getAsJsonArray().get(Integer.parseInt(key));
            } else {
                node = JsonNull.INSTANCE;
            }
        }
        call.replyJson(200, node);
    }
}
