/*
 * Part of the replacement server (see StubServer): a stand-in for the two YouTube Data API v3 calls
 * the app makes (www.googleapis.com youtube/v3/playlists by channel and youtube/v3/playlistItems by
 * playlist) and for the video thumbnails (i.ytimg.com/vi/<id>/<size>.jpg). Written for this project,
 * not the service itself. Playlists and videos come from stubs/server/data/youtube; pages follow
 * maxResults and pageToken as the API's do, and only the requested parts are given.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers channel playlist lists and playlist item lists from JSON files read once at
 * construction, and draws the thumbnail pictures when they are asked for. Each list is built
 * whole, then cut into a page by the pageToken offset and maxResults. Only the parts named in the
 * part query are filled in.
 */
class YouTube implements StubServer.Site {

    static final Path DATA = StubServer.DATA.resolve("youtube");

    /** Thumbnail sizes by file name, as the API names them in snippet.thumbnails. */
    private static final String[][] SIZES = {
            {"default", "default.jpg", "120", "90"},
            {"medium", "mqdefault.jpg", "320", "180"},
            {"high", "hqdefault.jpg", "480", "360"}};
    private static final Pattern THUMBNAIL = Pattern.compile("/vi/([A-Za-z0-9_-]{11})/(default|mqdefault|hqdefault)\\.jpg");

    private final JsonArray playlists;
    private final JsonObject videos;

    YouTube() {
        try {
            playlists = read("playlists.json").getAsJsonArray();
            videos = read("videos.json").getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    @Override
    public void handle(Call call) throws IOException {
        if (call.host().equals("i.ytimg.com")) {
            thumbnail(call);
            return;
        }
        if (!call.method().equals("GET")) {
            error(call, 405, "Method not allowed");
            return;
        }
        // Any non-empty key is accepted, while the real API rejects keys it does not know.
        if (call.query("key") == null || call.query("key").isEmpty()) {
            error(call, 403, "The request is missing a valid API key.");
            return;
        }
        String part = call.query("part");
        if (part == null || part.isEmpty()) {
            error(call, 400, "No filter selected. Expected one of: part");
            return;
        }
        int maxResults = call.queryInt("maxResults", 5);
        if (maxResults < 0 || maxResults > 50) {
            error(call, 400, "Invalid value '" + call.query("maxResults") + "'. Values must be within the range: [0, 50]");
            return;
        }
        List<String> parts = Arrays.asList(part.split(","));
        String path = call.path();
        JsonArray all = new JsonArray();
        String kind;
        if (path.equals("/youtube/v3/playlists")) {
            kind = "youtube#playlistListResponse";
            String channelId = call.query("channelId");
            if (channelId == null) {
                error(call, 400, "No filter selected. Expected one of: channelId, id, mine");
                return;
            }
            for (JsonElement element : playlists) {
                JsonObject playlist = element.getAsJsonObject();
                if (playlist.get("channelId").getAsString().equals(channelId) && !playlist.has("uploads")) {
                    all.add(describePlaylist(playlist, parts));
                }
            }
        } else if (path.equals("/youtube/v3/playlistItems")) {
            kind = "youtube#playlistItemListResponse";
            JsonObject playlist = playlist(call.query("playlistId"));
            if (playlist == null) {
                error(call, 404, "The playlist identified with the request's playlistId parameter cannot be found.");
                return;
            }
            JsonArray ids = playlist.getAsJsonArray("videos");
            for (int i = 0; i < ids.size(); i++) {
                all.add(describeItem(playlist, i, ids.get(i).getAsString(), parts));
            }
        } else {
            error(call, 404, "Not Found");
            return;
        }

        int offset = 0;
        String token = call.query("pageToken");
        if (token != null && !token.isEmpty()) {
            // The token here is decoded to a plain item offset, so a page of maxResults 5 after
            // the first has offset 5; an offset beyond the list size is refused.
            offset = offset(token);
            if (offset < 0 || offset > all.size()) {
                error(call, 400, "The request specifies an invalid page token.");
                return;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", kind);
        if (offset + maxResults < all.size()) {
            reply.addProperty("nextPageToken", token(offset + maxResults));
        }
        if (offset > 0) {
            reply.addProperty("prevPageToken", token(Math.max(0, offset - maxResults)));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", all.size());
        pageInfo.addProperty("resultsPerPage", maxResults);
        reply.add("pageInfo", pageInfo);
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + maxResults; i++) {
            items.add(all.get(i));
        }
        reply.add("items", items);
        call.replyJson(200, reply);
    }

    private JsonObject playlist(String id) {
        for (JsonElement element : playlists) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject describePlaylist(JsonObject playlist, List<String> parts) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#playlist");
        item.addProperty("id", playlist.get("id").getAsString());
        JsonArray ids = playlist.getAsJsonArray("videos");
        if (parts.contains("snippet")) {
            JsonObject snippet = new JsonObject();
            snippet.addProperty("channelId", playlist.get("channelId").getAsString());
            snippet.addProperty("title", playlist.get("title").getAsString());
            snippet.addProperty("description", playlist.get("description").getAsString());
            // A playlist shows its first video's picture.
            if (ids.size() > 0) {
                snippet.add("thumbnails", thumbnails(ids.get(0).getAsString()));
            }
            item.add("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("itemCount", ids.size());
            item.add("contentDetails", details);
        }
        return item;
    }

    private JsonObject describeItem(JsonObject playlist, int position, String videoId, List<String> parts) {
        JsonObject video = videos.getAsJsonObject(videoId);
        boolean isPrivate = video.get("title").getAsString().equals("Private video");
        JsonObject item = new JsonObject();
        item.addProperty("kind", "youtube#playlistItem");
        item.addProperty("id", Base64.getUrlEncoder().withoutPadding().encodeToString(
                (playlist.get("id").getAsString() + "." + videoId).getBytes(StandardCharsets.UTF_8)));
        if (parts.contains("snippet")) {
            JsonObject snippet = new JsonObject();
            if (video.has("publishedAt")) {
                snippet.addProperty("publishedAt", video.get("publishedAt").getAsString());
            }
            snippet.addProperty("channelId", playlist.get("channelId").getAsString());
            snippet.addProperty("title", video.get("title").getAsString());
            snippet.addProperty("description", video.get("description").getAsString());
            // Private videos come without pictures.
            if (!isPrivate) {
                snippet.add("thumbnails", thumbnails(videoId));
            }
            snippet.addProperty("playlistId", playlist.get("id").getAsString());
            snippet.addProperty("position", position);
            JsonObject resource = new JsonObject();
            resource.addProperty("kind", "youtube#video");
            resource.addProperty("videoId", videoId);
            snippet.add("resourceId", resource);
            item.add("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("videoId", videoId);
            if (video.has("publishedAt")) {
                details.addProperty("videoPublishedAt", video.get("publishedAt").getAsString());
            }
            item.add("contentDetails", details);
        }
        return item;
    }

    /**
     * Only the default, medium and high sizes are given, while the real API may also list standard
     * and maxres.
     */
    private static JsonObject thumbnails(String videoId) {
        JsonObject thumbnails = new JsonObject();
        for (String[] size : SIZES) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", "https://i.ytimg.com/vi/" + videoId + "/" + size[1]);
            thumbnail.addProperty("width", Integer.parseInt(size[2]));
            thumbnail.addProperty("height", Integer.parseInt(size[3]));
            thumbnails.add(size[0], thumbnail);
        }
        return thumbnails;
    }

    /** Page tokens are opaque to the app; here they carry the offset of the page's first item. */
    private static String token(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    private static int offset(String token) {
        try {
            String text = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            return text.startsWith("offset:") ? Integer.parseInt(text.substring(7)) : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** A picture of the video's size, in a colour of its own, for each known public video. */
    private void thumbnail(Call call) throws IOException {
        Matcher matcher = THUMBNAIL.matcher(call.path());
        JsonObject video = matcher.matches() ? videos.getAsJsonObject(matcher.group(1)) : null;
        if (video == null || video.get("title").getAsString().equals("Private video")) {
            call.reply(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int width = 120;
        int height = 90;
        for (String[] size : SIZES) {
            if (size[1].equals(matcher.group(2) + ".jpg")) {
                width = Integer.parseInt(size[2]);
                height = Integer.parseInt(size[3]);
            }
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // The picture is one flat colour taken from the id's hash, not a frame of the video.
        graphics.setColor(new Color(matcher.group(1).hashCode() & 0xffffff));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        call.reply(200, "image/jpeg", out.toByteArray());
    }

    /**
     * The error carries only code and message, while the real API's error object also holds an
     * errors array and a status.
     */
    private static void error(Call call, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        call.replyJson(code, reply);
    }
}
