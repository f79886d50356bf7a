/*
 * Part of the replacement server (see StubServer): lecture topics of the backend. Only the
 * topic/detail lookup that the video player needs (a topic's "video" link) is here.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.io.IOException;

class Lectures {

    static void register(final Backend backend) {
        backend.route("GET", "topic/detail", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                int topic = call.queryInt("topic", 0);
                for (JsonElement entry : Backend.load("topic_videos.json").getAsJsonArray()) {
                    if (entry.getAsJsonObject().get("id").getAsInt() == topic) {
                        return entry;
                    }
                }
                throw new Backend.Failure(404, "No such topic");
            }
        });
    }
}
