/*
 * Part of the replacement server (see StubServer): the WordPress REST API of www.studyhub.example
 * that the post screen (Post) reads, written for this project. GET /wp-json/wp/v2/posts/{id} looks
 * the post up in stubs/server/data/studyhub/posts.json and answers it in WordPress's shape (title
 * and content as {rendered}); an unknown id gets WordPress's 404 error object.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET reads of single WordPress posts from posts.json, which is read again on each
 * request, matching posts by their numeric id; any other path or method gets WordPress's no-route
 * error.
 */
public class StudyHub implements StubServer.Site {

    public static final String HOST = "www.studyhub.example";
    public static final Path DATA = StubServer.DATA.resolve("studyhub");

    private static final Pattern POST = Pattern.compile("/wp-json/wp/v2/posts/(\\d+)/?");

    @Override
    public void handle(Call call) throws IOException {
        Matcher matcher = POST.matcher(call.path());
        if (!call.method().equals("GET") || !matcher.matches()) {
            call.replyJson(404, error("rest_no_route", "No route was found matching the URL and request method.", 404));
            return;
        }
        int id = Integer.parseInt(matcher.group(1));
        JsonElement posts = JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve("posts.json")), StandardCharsets.UTF_8));
        for (JsonElement element : posts.getAsJsonArray()) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("id").getAsInt() == id) {
                call.replyJson(200, describe(post));
                return;
            }
        }
        call.replyJson(404, error("rest_post_invalid_id", "Invalid post ID.", 404));
    }

    /**
     * Only part of WordPress's post fields is given here, and status is always publish; WordPress
     * itself also sends fields such as excerpt, author and guid.
     */
    private static JsonObject describe(JsonObject post) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", post.get("id").getAsInt());
        reply.addProperty("date", post.get("date").getAsString());
        reply.addProperty("slug", post.get("slug").getAsString());
        reply.addProperty("status", "publish");
        reply.addProperty("type", "post");
        reply.addProperty("link", "https://" + HOST + "/" + post.get("slug").getAsString() + "/");
        reply.add("title", rendered(post.get("title").getAsString()));
        JsonObject content = rendered(post.get("content").getAsString());
        content.addProperty("protected", false);
        reply.add("content", content);
        return reply;
    }

    private static JsonObject rendered(String html) {
        JsonObject object = new JsonObject();
        object.addProperty("rendered", html);
        return object;
    }

    private static JsonObject error(String code, String message, int status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("data", data);
        return error;
    }
}
