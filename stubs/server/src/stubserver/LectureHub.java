/*
 * Part of the replacement server (see StubServer): the lecture blog's WordPress REST API at
 * www.lecturehub.example, as far as the app calls it: GET /wp-json/wp/v2/posts?page=N[&per_page=M],
 * newest first, with WordPress's X-WP-Total / X-WP-TotalPages headers and its HTTP 400
 * "rest_post_invalid_page_number" reply for a page past the last. Posts come from
 * stubs/server/data/lecturehub/posts.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LectureHub implements StubServer.Site {

    static final Path DATA = StubServer.DATA.resolve("lecturehub");

    @Override
    public void handle(Call call) throws IOException {
        if (!call.method().equals("GET") || !call.path().equals("/wp-json/wp/v2/posts")) {
            error(call, 404, "rest_no_route", "No route was found matching the URL and request method.");
            return;
        }
        // Only page and per_page are read here; WordPress also applies its search, categories,
        // order and orderby filters, which this stub ignores.
        List<JsonElement> posts = new ArrayList<>();
        for (JsonElement post : JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("posts.json")),
                StandardCharsets.UTF_8)).getAsJsonArray()) {
            posts.add(post);
        }
        Collections.sort(posts, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                return b.getAsJsonObject().get("date").getAsString().compareTo(a.getAsJsonObject().get("date").getAsString());
            }
        });
        // A page or per_page that is not a number falls back to its default here, while WordPress
        // answers 400 rest_invalid_param.
        int perPage = call.queryInt("per_page", 10);
        int page = call.queryInt("page", 1);
        if (perPage < 1 || perPage > 100) {
            error(call, 400, "rest_invalid_param", "Invalid parameter(s): per_page");
            return;
        }
        int pages = (posts.size() + perPage - 1) / perPage;
        // A page of 0 or less gets rest_post_invalid_page_number here, while WordPress rejects it
        // as rest_invalid_param.
        if (page < 1 || (page > pages && page > 1)) {
            error(call, 400, "rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.");
            return;
        }
        JsonArray reply = new JsonArray();
        for (int i = (page - 1) * perPage; i < posts.size() && i < page * perPage; i++) {
            reply.add(posts.get(i));
        }
        call.setHeader("X-WP-Total", String.valueOf(posts.size()));
        call.setHeader("X-WP-TotalPages", String.valueOf(pages));
        call.replyJson(200, reply);
    }

    private static void error(Call call, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        error.add("data", data);
        call.replyJson(status, error);
    }
}
