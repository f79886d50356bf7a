/*
 * Part of the replacement server (see StubServer): lecture topics and courses of the backend
 * (topic/listing, topic/detail, topic/download-pdf, course/listing, course/topics), from the files
 * in stubs/server/data/lectures. A topic lists the ids of its courses; a course belongs to one
 * subcategory, and a topic is listed under the subcategories of its courses.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Each route rereads courses.json or topics.json from disk on every request and builds its answer
 * from them; nothing is written back, so the answers change only when those files change.
 */
class Lectures {

    static final Path DATA = StubServer.DATA.resolve("lectures");
    /** Rows per page when the request names none. */
    static final int ROWS = 10;

    static void register(Backend backend) {
        backend.route("GET", "topic/listing", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonArray courses = load("courses.json");
                int subcategory = call.queryInt("subcategory", 0);
                JsonArray rows = new JsonArray();
                for (JsonElement element : load("topics.json")) {
                    JsonObject topic = element.getAsJsonObject();
                    JsonArray ofTopic = coursesOf(topic, courses, subcategory);
                    if (ofTopic.size() > 0) {
                        JsonObject row = summary(topic);
                        row.add("courses", ofTopic);
                        rows.add(row);
                    }
                }
                return page(call, rows);
            }
        });
        backend.route("GET", "topic/detail", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject topic = topic(call.queryInt("topic", 0));
                JsonObject detail = summary(topic);
                detail.add("topicLangWises", topic.get("topicLangWises"));
                detail.add("video", topic.get("video"));
                detail.add("courses", coursesOf(topic, load("courses.json"), 0));
                return detail;
            }
        });
        backend.route("GET", "topic/download-pdf", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject topic = topic(call.queryInt("topic", 0));
                String lang = call.query("lang") == null ? "ENGLISH" : call.query("lang").toUpperCase();
                for (JsonElement entry : topic.getAsJsonArray("topicLangWises")) {
                    JsonObject langWise = entry.getAsJsonObject();
                    if (langWise.get("lang").getAsString().equals(lang)) {
                        byte[] pdf = pdf(langWise.get("name").getAsString(), langWise.get("content").getAsString());
                        return new JsonPrimitive(Base64.getEncoder().encodeToString(pdf));
                    }
                }
                throw new Backend.Failure(422, "No " + lang + " version of this topic");
            }
        });
        backend.route("GET", "course/listing", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                int subcategory = call.queryInt("subcategory", 0);
                JsonArray topics = load("topics.json");
                JsonArray rows = new JsonArray();
                for (JsonElement element : load("courses.json")) {
                    JsonObject course = element.getAsJsonObject();
                    if (subcategory <= 0 || course.get("subcategory").getAsInt() == subcategory) {
                        JsonObject row = courseRow(course);
                        row.addProperty("topicCount", topicsOf(course.get("id").getAsInt(), topics).size());
                        rows.add(row);
                    }
                }
                return page(call, rows);
            }
        });
        backend.route("GET", "course/topics", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                int id = call.queryInt("course", 0);
                for (JsonElement course : load("courses.json")) {
                    if (course.getAsJsonObject().get("id").getAsInt() == id) {
                        JsonArray rows = new JsonArray();
                        for (JsonObject topic : topicsOf(id, load("topics.json"))) {
                            rows.add(summary(topic));
                        }
                        return rows;
                    }
                }
                throw new Backend.Failure(404, "No such course");
            }
        });
    }

    static JsonArray load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static JsonObject topic(int id) throws IOException {
        for (JsonElement element : load("topics.json")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new Backend.Failure(404, "No such topic");
    }

    /** {count, rows} of the requested page (page from 1, rows per page, default ROWS). */
    static JsonObject page(Call call, JsonArray all) {
        JsonObject data = new JsonObject();
        data.addProperty("count", all.size());
        data.add("rows", Backend.page(all, call.queryInt("page", 1), call.queryInt("rows", ROWS)));
        return data;
    }

    /** A topic as lists show it: flags, thumbnail and the names (no content) in each language. */
    static JsonObject summary(JsonObject topic) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "isVideo", "isContent", "thumbnail"}) {
            row.add(key, topic.get(key));
        }
        JsonArray names = new JsonArray();
        for (JsonElement entry : topic.getAsJsonArray("topicLangWises")) {
            JsonObject name = new JsonObject();
            name.add("lang", entry.getAsJsonObject().get("lang"));
            name.add("name", entry.getAsJsonObject().get("name"));
            names.add(name);
        }
        row.add("topicLangWises", names);
        return row;
    }

    static JsonObject courseRow(JsonObject course) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "thumbnail", "courseLangWises"}) {
            row.add(key, course.get(key));
        }
        return row;
    }

    /** The topic's courses (in the given subcategory when it is positive), in the topic's order. */
    static JsonArray coursesOf(JsonObject topic, JsonArray courses, int subcategory) {
        JsonArray chosen = new JsonArray();
        for (JsonElement id : topic.getAsJsonArray("courses")) {
            for (JsonElement element : courses) {
                JsonObject course = element.getAsJsonObject();
                if (course.get("id").equals(id)
                        && (subcategory <= 0 || course.get("subcategory").getAsInt() == subcategory)) {
                    chosen.add(courseRow(course));
                }
            }
        }
        return chosen;
    }

    static List<JsonObject> topicsOf(int courseId, JsonArray topics) {
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement element : topics) {
            if (element.getAsJsonObject().getAsJsonArray("courses").contains(new JsonPrimitive(courseId))) {
                chosen.add(element.getAsJsonObject());
            }
        }
        return chosen;
    }

    /**
     * A one-page PDF of the topic: its title in the document information, and the content's text
     * (tags dropped; characters outside Latin-1 as '?', which the standard font cannot draw).
     */
    static byte[] pdf(String title, String html) throws IOException {
        String text = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        StringBuilder stream = new StringBuilder("BT /F1 12 Tf 50 780 Td 14 TL");
        for (int start = 0; start < text.length(); start += 80) {
            stream.append(" (").append(literal(text.substring(start, Math.min(text.length(), start + 80)))).append(") '");
        }
        stream.append(" ET");
        StringBuilder hexTitle = new StringBuilder("<FEFF");
        for (char c : title.toCharArray()) {
            hexTitle.append(String.format("%04X", (int) c));
        }
        hexTitle.append('>');
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Title " + hexTitle + " >>",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Info 6 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    private static String literal(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else {
                out.append(c < 256 ? c : '?');
            }
        }
        return out.toString();
    }
}
