/*
 * Part of the replacement server (see StubServer): sign-in, profile and CMS pages of the backend.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class Account {

    static void register(final Backend backend) {
        backend.route("POST", "social-login", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User ignored) throws IOException {
                JsonObject body = call.json();
                String email = body.has("email") ? body.get("email").getAsString().trim() : "";
                if (email.isEmpty()) {
                    throw new Backend.Failure(422, "email is required");
                }
                boolean isNew = !backend.usersByEmail.containsKey(email);
                Backend.User user = backend.signIn(call, body.has("name") ? body.get("name").getAsString() : email, email);
                JsonObject data = new JsonObject();
                data.add("user", describe(user));
                // A new user who was not referred yet is offered to enter a referral code.
                data.addProperty("showReferralCode", isNew && !user.state("referral").has("referredBy"));
                return data;
            }
        });
        backend.route("GET", "profile", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject profile = user.state("profile");
                JsonObject data = new JsonObject();
                data.addProperty("name", user.name);
                data.addProperty("email", user.email);
                data.add("dob", profile.has("dob") ? profile.get("dob") : null);
                data.add("pincode", profile.has("pincode") ? profile.get("pincode") : new JsonPrimitive(""));
                data.add("educationDegrees", named(profile.getAsJsonArray("educationDegrees"), "education_degrees.json"));
                data.add("targetExams", named(profile.getAsJsonArray("targetExams"), "target_exams.json"));
                return data;
            }
        });
        backend.route("POST", "profile", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                JsonObject profile = user.state("profile");
                if (body.has("name")) {
                    user.name = body.get("name").getAsString();
                }
                for (String key : new String[]{"dob", "pincode", "educationDegrees", "targetExams"}) {
                    if (body.has(key)) {
                        profile.add(key, body.get(key));
                    }
                }
                return describe(user);
            }
        });
        backend.route("GET", "educationDegree", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                return Backend.load("education_degrees.json");
            }
        });
        backend.route("GET", "targetExam", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                return Backend.load("target_exams.json");
            }
        });
        backend.route("GET", "pages/detail", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                Path page = Backend.DATA.resolve("pages").resolve(call.queryInt("pageId", 0) + ".html");
                if (!Files.exists(page)) {
                    throw new Backend.Failure(404, "No such page");
                }
                return new JsonPrimitive(new String(Files.readAllBytes(page), StandardCharsets.UTF_8));
            }
        });
    }

    static JsonObject describe(Backend.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("email", user.email);
        json.addProperty("referralRegister", user.state("referral").has("registered")
                ? user.state("referral").get("registered").getAsInt() : 0);
        json.addProperty("walletBalance", Products.walletBalance(user));
        return json;
    }

    /** The {id, name} entries of the given file whose ids are listed. */
    private static JsonArray named(JsonArray ids, String file) throws IOException {
        JsonArray chosen = new JsonArray();
        if (ids == null) {
            return chosen;
        }
        for (JsonElement entry : Backend.load(file).getAsJsonArray()) {
            if (ids.contains(entry.getAsJsonObject().get("id"))) {
                chosen.add(entry);
            }
        }
        return chosen;
    }
}
