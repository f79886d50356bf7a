/*
 * Part of the replacement server (see StubServer): the quizzes of the backend, written for this
 * project from what the app's callers send and read. Tests and questions come from the files in
 * stubs/server/data/quizzes; each user's reports, attempt counts, question bookmarks and referrals
 * are kept in the user's state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

class Quizzes {

    static final Path DATA = StubServer.DATA.resolve("quizzes");
    /** Tests on one page of test/normal. */
    static final int TEST_ROWS = 5;
    /** Bookmarks on one page of bookmark. */
    static final int BOOKMARK_ROWS = 10;
    /** Referrals a user needs before the referral-locked special quizzes open for them. */
    static final int REFERRALS_TO_UNLOCK = 3;

    static void register(final Backend backend) {
        // Special quizzes start and end at their data's hours counted from the server's start.
        final long started = System.currentTimeMillis();
        final AtomicInteger bookmarkIds = new AtomicInteger(500);
        final JsonArray issues = new JsonArray();

        backend.route("GET", "test/normal", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                int subcategory = call.queryInt("subcategory", 0);
                JsonArray listed = new JsonArray();
                for (JsonElement element : load("tests.json")) {
                    JsonObject test = element.getAsJsonObject();
                    // Normal tests, and special quizzes once they have ended, stay open for practice.
                    if (test.get("subcategory").getAsInt() == subcategory
                            && (!isSpecial(test) || hours(started, test, "endsInHours") <= System.currentTimeMillis())) {
                        listed.add(describe(test, user, started));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("data", Backend.page(listed, call.queryInt("page", 1), TEST_ROWS));
                data.addProperty("count", listed.size());
                return data;
            }
        });
        backend.route("GET", "test/special", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                int subcategory = call.queryInt("subcategory", 0);
                JsonArray listed = new JsonArray();
                for (JsonElement element : load("tests.json")) {
                    JsonObject test = element.getAsJsonObject();
                    if (test.get("subcategory").getAsInt() == subcategory && isSpecial(test)
                            && hours(started, test, "endsInHours") > System.currentTimeMillis()) {
                        listed.add(describe(test, user, started));
                    }
                }
                return listed;
            }
        });
        backend.route("POST", "test/questions", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject test = openTest(call.json(), user, started);
                JsonArray questions = new JsonArray();
                for (JsonElement element : load("questions.json")) {
                    if (element.getAsJsonObject().get("test").getAsInt() == test.get("id").getAsInt()) {
                        questions.add(question(element.getAsJsonObject()));
                    }
                }
                return questions;
            }
        });
        backend.route("POST", "test/submit", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                JsonObject test = openTest(body, user, started);
                if (!body.has("report") || !body.get("report").isJsonObject()
                        || !body.getAsJsonObject("report").has("questions")) {
                    throw new Backend.Failure(422, "The report has no questions");
                }
                boolean partial = body.has("partialReport") && body.get("partialReport").getAsBoolean();
                JsonObject taken = taken(user, test.get("id").getAsInt());
                taken.addProperty("attempts", taken.has("attempts") ? taken.get("attempts").getAsInt() + 1 : 1);
                taken.addProperty("partial", partial);
                taken.add("report", body.getAsJsonObject("report"));
                JsonObject data = new JsonObject();
                data.addProperty("testId", test.get("id").getAsInt());
                data.addProperty("userTestAttemptCount", taken.get("attempts").getAsInt());
                return data;
            }
        });
        backend.route("GET", "test/report", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject test = find("tests.json", call.queryInt("test", 0));
                if (test == null) {
                    throw new Backend.Failure(404, "No such test");
                }
                JsonObject taken = taken(user, test.get("id").getAsInt());
                if (!taken.has("report")) {
                    throw new Backend.Failure(404, "You have not taken this test yet");
                }
                JsonObject report = taken.getAsJsonObject("report").deepCopy();
                if (isSpecial(test)) {
                    if (hours(started, test, "endsInHours") > System.currentTimeMillis()) {
                        throw new Backend.Failure(403, "The report is generated when the quiz ends");
                    }
                    // Rank among every user's final report of this quiz, by score.
                    double score = report.has("score") ? report.get("score").getAsDouble() : 0;
                    int rank = 1;
                    int users = 0;
                    for (Backend.User other : backend.usersByEmail.values()) {
                        JsonObject theirs = taken(other, test.get("id").getAsInt());
                        if (theirs.has("report") && !theirs.get("partial").getAsBoolean()) {
                            users++;
                            JsonObject their = theirs.getAsJsonObject("report");
                            if (their.has("score") && their.get("score").getAsDouble() > score) {
                                rank++;
                            }
                        }
                    }
                    report.addProperty("rank", rank);
                    report.addProperty("totalUsers", users);
                }
                return report;
            }
        });
        backend.route("POST", "question/reportIssue", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                if (!body.has("questionId") || find("questions.json", body.get("questionId").getAsInt()) == null) {
                    throw new Backend.Failure(404, "No such question");
                }
                if (!body.has("issue") || body.get("issue").getAsString().trim().isEmpty()) {
                    throw new Backend.Failure(422, "Please choose an issue");
                }
                body.addProperty("user", user.id);
                synchronized (issues) {
                    issues.add(body);
                    body.addProperty("id", issues.size());
                }
                return body;
            }
        });
        backend.route("GET", "bookmark", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                user = sessionUser(call, user);
                JsonArray rows = new JsonArray();
                if (user != null && "question".equals(call.query("type"))) {
                    JsonArray saved = bookmarks(user);
                    // Newest first.
                    for (int i = saved.size() - 1; i >= 0; i--) {
                        JsonObject bookmark = saved.get(i).getAsJsonObject();
                        JsonObject question = question(find("questions.json", bookmark.get("question").getAsInt()));
                        question.add("test", testNames(find("tests.json", question.get("testId").getAsInt())));
                        JsonObject row = new JsonObject();
                        row.add("id", bookmark.get("id"));
                        row.add("question", question);
                        rows.add(row);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("rows", Backend.page(rows, call.queryInt("page", 1), BOOKMARK_ROWS));
                data.addProperty("count", rows.size());
                return data;
            }
        });
        backend.route("POST", "bookmark/add", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                if (!body.has("type") || !"question".equals(body.get("type").getAsString())) {
                    throw new Backend.Failure(422, "Only questions are bookmarked here");
                }
                if (!body.has("bookmark") || find("questions.json", body.get("bookmark").getAsInt()) == null) {
                    throw new Backend.Failure(404, "No such question");
                }
                JsonArray saved = bookmarks(user);
                for (JsonElement element : saved) {
                    // A question is bookmarked once; adding it again answers the same bookmark.
                    if (element.getAsJsonObject().get("question").getAsInt() == body.get("bookmark").getAsInt()) {
                        return element;
                    }
                }
                JsonObject bookmark = new JsonObject();
                bookmark.addProperty("id", bookmarkIds.incrementAndGet());
                bookmark.addProperty("type", "question");
                bookmark.addProperty("question", body.get("bookmark").getAsInt());
                saved.add(bookmark);
                return bookmark;
            }
        });
        backend.route("POST", "bookmark/delete", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                JsonArray saved = bookmarks(user);
                for (int i = 0; i < saved.size(); i++) {
                    if (body.has("bookmarkId") && saved.get(i).getAsJsonObject().get("id").getAsInt() == body.get("bookmarkId").getAsInt()) {
                        return saved.remove(i);
                    }
                }
                throw new Backend.Failure(404, "No such bookmark");
            }
        });
        backend.route("GET", "referral-code", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject data = new JsonObject();
                data.addProperty("referralCode", user.referralCode);
                data.addProperty("referralRegister", referrals(user));
                data.addProperty("referralLeftToRegister", Math.max(0, REFERRALS_TO_UNLOCK - referrals(user)));
                return data;
            }
        });
        backend.route("POST", "referral-code", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                String code = body.has("referralCode") ? body.get("referralCode").getAsString().trim() : "";
                Backend.User owner = null;
                for (Backend.User other : backend.usersByEmail.values()) {
                    if (other.referralCode.equalsIgnoreCase(code)) {
                        owner = other;
                    }
                }
                if (owner == null) {
                    throw new Backend.Failure(404, "Invalid referral code");
                }
                if (owner == user) {
                    throw new Backend.Failure(422, "You can't use your own referral code");
                }
                JsonObject referral = user.state("referral");
                if (referral.has("referredBy")) {
                    throw new Backend.Failure(409, "A referral code was already applied");
                }
                referral.addProperty("referredBy", owner.referralCode);
                referral.add("mac", body.has("mac") ? body.get("mac") : JsonNull.INSTANCE);
                owner.state("referral").addProperty("registered", referrals(owner) + 1);
                JsonObject data = new JsonObject();
                data.addProperty("referralCode", owner.referralCode);
                return data;
            }
        });
        backend.route("GET", "invite-msg", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                return new JsonPrimitive("Join me on the TortaRix app for free lectures, current affairs and All India quizzes. "
                        + "Use my referral code " + user.referralCode + " when you sign in: "
                        + "https://play.google.com/store/apps/details?id=com.tortarix");
            }
        });
    }

    /**
     * The user of a request for the user's own items: null without a session cookie (nothing
     * saved), and 401 for a session cookie this server does not know (it has ended). The quiz lists
     * need no session and treat such a request as one without.
     */
    private static Backend.User sessionUser(Call call, Backend.User user) {
        String cookie = call.header("cookie");
        if (user == null && cookie != null && cookie.contains("session=")) {
            throw new Backend.Failure(401, "Please sign in again");
        }
        return user;
    }

    /** The test of body.testId, refused when it is unknown, not started yet, or locked for the user. */
    private static JsonObject openTest(JsonObject body, Backend.User user, long started) throws IOException {
        JsonObject test = find("tests.json", body.has("testId") ? body.get("testId").getAsInt() : 0);
        if (test == null) {
            throw new Backend.Failure(404, "No such test");
        }
        if (isSpecial(test) && hours(started, test, "startsInHours") > System.currentTimeMillis()) {
            throw new Backend.Failure(403, "This quiz has not started yet");
        }
        if (locked(test, user)) {
            throw new Backend.Failure(403, "Refer friends to unlock this quiz");
        }
        return test;
    }

    /** A test as the quiz lists read it, with the user's attempts, score and lock. */
    private static JsonObject describe(JsonObject test, Backend.User user, long started) throws IOException {
        int id = test.get("id").getAsInt();
        int count = 0;
        for (JsonElement element : load("questions.json")) {
            if (element.getAsJsonObject().get("test").getAsInt() == id) {
                count++;
            }
        }
        JsonObject taken = user == null ? new JsonObject() : taken(user, id);
        JsonObject json = testNames(test);
        json.add("type", test.get("type"));
        JsonObject subject = new JsonObject();
        subject.add("name", test.get("subject"));
        json.add("subject", subject);
        json.add("durationPerQuestion", test.get("durationPerQuestion"));
        json.add("marksPerQuestion", test.get("marksPerQuestion"));
        json.add("negativeMarkPerQuestion", test.get("negativeMarkPerQuestion"));
        json.addProperty("countOfQuestions", count);
        json.addProperty("specialQuiz", isSpecial(test));
        json.addProperty("userTestAttemptCount", taken.has("attempts") ? taken.get("attempts").getAsInt() : 0);
        json.addProperty("partialAttempted", taken.has("partial") && taken.get("partial").getAsBoolean());
        JsonElement score = taken.has("report") ? taken.getAsJsonObject("report").get("score") : null;
        json.add("score", score == null ? JsonNull.INSTANCE : score);
        if (isSpecial(test)) {
            json.addProperty("startedAt", timestamp(hours(started, test, "startsInHours")));
            json.addProperty("endedAt", timestamp(hours(started, test, "endsInHours")));
            json.addProperty("locked", locked(test, user));
        }
        return json;
    }

    /** The test's id and its English and Hindi name, syllabus and instructions. */
    private static JsonObject testNames(JsonObject test) {
        JsonObject json = new JsonObject();
        json.add("id", test.get("id"));
        JsonArray descs = new JsonArray();
        for (String language : new String[]{"en", "hi"}) {
            JsonObject desc = test.getAsJsonObject(language).deepCopy();
            desc.addProperty("language", language.equals("en") ? "ENGLISH" : "HINDI");
            descs.add(desc);
        }
        json.add("testInLangDescs", descs);
        return json;
    }

    /** A question of the data file as the quiz screens read it; option ids are the question's id and 1 to 4. */
    private static JsonObject question(JsonObject data) {
        int id = data.get("id").getAsInt();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.add("testId", data.get("test"));
        json.addProperty("correctOptionId", id * 10 + data.get("answer").getAsInt() + 1);
        JsonArray descs = new JsonArray();
        JsonArray options = new JsonArray();
        for (int k = 0; k < 4; k++) {
            JsonObject option = new JsonObject();
            option.addProperty("id", id * 10 + k + 1);
            option.add("optionInLangDescs", new JsonArray());
            options.add(option);
        }
        for (String language : new String[]{"en", "hi"}) {
            JsonObject text = data.getAsJsonObject(language);
            JsonObject desc = new JsonObject();
            desc.addProperty("language", language.equals("en") ? "ENGLISH" : "HINDI");
            desc.addProperty("name", "<p>" + text.get("q").getAsString() + "</p>");
            desc.addProperty("nameText", text.get("q").getAsString());
            desc.addProperty("explanation", "<p>" + text.get("explanation").getAsString() + "</p>");
            descs.add(desc);
            for (int k = 0; k < 4; k++) {
                JsonObject optionDesc = new JsonObject();
                optionDesc.addProperty("optionId", id * 10 + k + 1);
                optionDesc.addProperty("name", "<p>" + text.getAsJsonArray("options").get(k).getAsString() + "</p>");
                options.get(k).getAsJsonObject().getAsJsonArray("optionInLangDescs").add(optionDesc);
            }
        }
        json.add("questionInLangDescs", descs);
        json.add("options", options);
        return json;
    }

    private static boolean isSpecial(JsonObject test) {
        return test.has("special") && test.get("special").getAsBoolean();
    }

    /** Referral-locked special quizzes stay locked until the user has enough referrals. */
    private static boolean locked(JsonObject test, Backend.User user) {
        return test.has("referralLocked") && test.get("referralLocked").getAsBoolean()
                && (user == null || referrals(user) < REFERRALS_TO_UNLOCK);
    }

    private static int referrals(Backend.User user) {
        JsonObject referral = user.state("referral");
        return referral.has("registered") ? referral.get("registered").getAsInt() : 0;
    }

    /** The user's record of one test (attempts, partial, report), made empty on first use. */
    private static JsonObject taken(Backend.User user, int testId) {
        JsonObject tests = user.state("tests");
        if (!tests.has(String.valueOf(testId))) {
            tests.add(String.valueOf(testId), new JsonObject());
        }
        return tests.getAsJsonObject(String.valueOf(testId));
    }

    private static JsonArray bookmarks(Backend.User user) {
        JsonObject state = user.state("bookmarks");
        if (!state.has("questions")) {
            state.add("questions", new JsonArray());
        }
        return state.getAsJsonArray("questions");
    }

    /** The time of the test's start or end, given in its data as hours from the server's start. */
    private static long hours(long started, JsonObject test, String field) {
        return started + (long) (test.get(field).getAsDouble() * 3600 * 1000);
    }

    /** The pattern the app parses (yyyy-MM-dd'T'HH:mm:ss.SSSZ), with a +hhmm offset. */
    private static String timestamp(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date(millis));
    }

    /** The entry of the given id in a data file, or null. */
    private static JsonObject find(String file, int id) throws IOException {
        for (JsonElement element : load(file)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray load(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8)).getAsJsonArray();
    }
}
