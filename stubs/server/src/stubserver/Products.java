/*
 * Part of the replacement server (see StubServer): the paid products of the backend ("mentorship
 * programs"), their courses with per-user locks, the cart with coupons and wallet, purchases and
 * orders. The billing side never receives money: an order stays unpaid until test code marks it
 * paid in the user's state (user.state("orders").<orderId>.paid = true). Data in
 * stubs/server/data/products.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Each route rereads the product and coupon files and keeps what a purchase changes only in the
 * user's state objects (wallet, purchases, orders). A purchase whose total after coupon and wallet
 * is zero or less completes at once; any other stays STARTED until its order is marked paid and
 * order/payment is called.
 */
class Products {

    static final Path DATA = StubServer.DATA.resolve("products");

    static void register(final Backend backend) {
        backend.route("GET", "product/detail", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                return describe(product(call.queryInt("product", 0)), user, true);
            }
        });
        backend.route("GET", "purchase/products", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonArray products = new JsonArray();
                for (JsonElement product : load("products.json").getAsJsonArray()) {
                    products.add(describe(product.getAsJsonObject(), user, false));
                }
                JsonObject data = new JsonObject();
                data.add("products", products);
                data.addProperty("latestOffer", text("offer.html"));
                data.addProperty("walletBalance", user == null ? 0 : walletBalance(user));
                return data;
            }
        });
        // Checks a coupon against the chosen products.
        backend.route("POST", "purchase/products", false, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                int total = total(chosen(body, user));
                int discount = couponDiscount(body.has("coupon") ? body.get("coupon").getAsString() : "", total);
                JsonObject data = new JsonObject();
                data.addProperty("couponApplied", discount > 0);
                data.addProperty("couponDiscount", Math.max(discount, 0));
                call.setMessage(discount > 0 ? "Coupon applied" : total == 0 ? "Please select a product first" : "Invalid coupon code");
                return data;
            }
        });
        // Makes an order for what is left to pay after coupon and wallet, or completes at once.
        backend.route("POST", "purchase", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                JsonArray products = chosen(body, user);
                if (products.size() == 0) {
                    throw new Backend.Failure(422, "Please select one or more product to continue");
                }
                int total = total(products);
                int coupon = 0;
                if (body.has("coupon") && !body.get("coupon").getAsString().isEmpty()) {
                    coupon = couponDiscount(body.get("coupon").getAsString(), total);
                    if (coupon <= 0) {
                        throw new Backend.Failure(422, "Invalid coupon code");
                    }
                }
                boolean redeem = body.has("redeemWallet") && body.get("redeemWallet").getAsBoolean();
                int wallet = redeem ? Math.min(walletBalance(user), total - coupon) : 0;
                JsonObject order = new JsonObject();
                order.addProperty("purchaseId", "purchase_" + UUID.randomUUID().toString().substring(0, 8));
                order.add("products", products);
                order.addProperty("couponDiscount", coupon);
                order.addProperty("walletRedeem", wallet);
                order.addProperty("amount", total - coupon - wallet);
                JsonObject data = new JsonObject();
                data.addProperty("purchaseId", order.get("purchaseId").getAsString());
                if (total - coupon - wallet <= 0) {
                    complete(user, order);
                    data.addProperty("purchaseStatus", "COMPLETED");
                    return data;
                }
                String orderId = "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
                order.addProperty("orderId", orderId);
                order.addProperty("paid", false);
                order.addProperty("purchaseStatus", "STARTED");
                user.state("orders").add(orderId, order);
                data.addProperty("purchaseStatus", "STARTED");
                data.addProperty("orderId", orderId);
                data.addProperty("amount", total - coupon - wallet);
                return data;
            }
        });
        // What the checkout reported; only an order marked paid completes the purchase.
        backend.route("POST", "order/payment", true, new Backend.Route() {
            @Override
            public JsonElement answer(Call call, Backend.User user) throws IOException {
                JsonObject body = call.json();
                String orderId = body.has("orderId") && !body.get("orderId").isJsonNull() ? body.get("orderId").getAsString() : "";
                JsonObject order = user.state("orders").getAsJsonObject(orderId);
                if (order == null) {
                    throw new Backend.Failure(404, "No such order");
                }
                if (order.get("paid").getAsBoolean()) {
                    if (!order.get("purchaseStatus").getAsString().equals("COMPLETED")) {
                        complete(user, order);
                    }
                    call.setMessage("Payment Success");
                } else {
                    call.setMessage(body.has("paymentId") && !body.get("paymentId").isJsonNull()
                            ? "Payment not received" : "Payment failed");
                }
                JsonObject data = new JsonObject();
                data.addProperty("orderId", orderId);
                data.addProperty("purchaseStatus", order.get("purchaseStatus").getAsString());
                return data;
            }
        });
    }

    /** The user's wallet cash (state "wallet", "balance"), 0 when none. */
    static int walletBalance(Backend.User user) {
        JsonObject wallet = user.state("wallet");
        return wallet.has("balance") ? wallet.get("balance").getAsInt() : 0;
    }

    /** Takes the wallet cash and gives the user each product of the order for its validity. */
    private static void complete(Backend.User user, JsonObject order) throws IOException {
        user.state("wallet").addProperty("balance", walletBalance(user) - order.get("walletRedeem").getAsInt());
        for (JsonElement id : order.getAsJsonArray("products")) {
            Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            expiry.add(Calendar.MONTH, product(id.getAsInt()).get("validity").getAsInt());
            JsonObject purchase = new JsonObject();
            purchase.addProperty("purchaseId", order.get("purchaseId").getAsString());
            purchase.addProperty("expiredAt", date(expiry));
            user.state("purchases").add(id.getAsString(), purchase);
        }
        order.addProperty("purchaseStatus", "COMPLETED");
    }

    /** The product as the app reads it, its course's rows locked unless free or bought. */
    private static JsonObject describe(JsonObject product, Backend.User user, boolean withRows) {
        JsonObject course = product.getAsJsonObject("course");
        JsonObject bought = owned(user, product.get("id").getAsInt());
        JsonObject served = new JsonObject();
        for (String key : new String[]{"id", "name", "thumbnail", "markedPrice", "discountPrice", "validity"}) {
            served.add(key, product.get(key));
        }
        if (withRows) {
            served.add("faq", product.get("faq"));
        }
        JsonArray purchases = new JsonArray();
        if (bought != null) {
            purchases.add(bought);
        }
        served.add("purchaseProducts", purchases);

        JsonObject servedCourse = new JsonObject();
        servedCourse.add("id", course.get("id"));
        servedCourse.add("thumbnail", course.get("thumbnail"));
        servedCourse.add("courseLangWises", langWise(course.getAsJsonArray("names"), null, null));
        JsonArray rows = new JsonArray();
        int topics = 0;
        int tests = 0;
        for (JsonElement element : course.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", item.get("id"));
            row.add("courseId", course.get("id"));
            row.addProperty("locked", !item.get("free").getAsBoolean() && bought == null);
            if (item.has("topic")) {
                topics++;
                JsonObject topic = item.getAsJsonObject("topic");
                JsonObject servedTopic = new JsonObject();
                for (String key : new String[]{"id", "isVideo", "isContent", "thumbnail", "startedAt", "startedAtUnknownText"}) {
                    servedTopic.add(key, topic.get(key));
                }
                servedTopic.add("topicLangWises", langWise(topic.getAsJsonArray("names"), null, null));
                row.add("topic", servedTopic);
            } else {
                tests++;
                JsonObject test = item.getAsJsonObject("test");
                JsonObject servedTest = new JsonObject();
                for (String key : new String[]{"id", "durationPerQuestion", "marksPerQuestion", "negativeMarkPerQuestion",
                        "countOfQuestions", "specialQuiz", "startedAt", "endedAt", "startedAtUnknownText"}) {
                    servedTest.add(key, test.get(key));
                }
                servedTest.add("testInLangDescs", langWise(test.getAsJsonArray("names"), test.getAsJsonArray("syllabus"), test.getAsJsonArray("info")));
                servedTest.addProperty("partialAttempted", false);
                servedTest.addProperty("userTestAttemptCount", 0);
                servedTest.add("score", JsonNull.INSTANCE);
                row.add("test", servedTest);
            }
            rows.add(row);
        }
        servedCourse.addProperty("topicCount", topics);
        servedCourse.addProperty("testCount", tests);
        if (withRows) {
            servedCourse.add("courseTopicQuizzes", rows);
        }
        JsonArray courses = new JsonArray();
        JsonObject productCourse = new JsonObject();
        productCourse.add("course", servedCourse);
        courses.add(productCourse);
        served.add("productCourseQuizzes", courses);
        return served;
    }

    /** [{name, syllabus, info}] in English then Hindi. */
    private static JsonArray langWise(JsonArray names, JsonArray syllabus, JsonArray info) {
        JsonArray langs = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject lang = new JsonObject();
            lang.add("name", names.get(i));
            if (syllabus != null) {
                lang.add("syllabus", syllabus.get(i));
                lang.add("info", info.get(i));
            }
            langs.add(lang);
        }
        return langs;
    }

    /** The user's unexpired purchase of the product, or null. */
    private static JsonObject owned(Backend.User user, int productId) {
        if (user == null || !user.state("purchases").has(String.valueOf(productId))) {
            return null;
        }
        JsonObject purchase = user.state("purchases").getAsJsonObject(String.valueOf(productId));
        return purchase.get("expiredAt").getAsString().compareTo(date(Calendar.getInstance(TimeZone.getTimeZone("UTC")))) > 0
                ? purchase : null;
    }

    /** The ids of the body's "products" that exist and the user does not own yet. */
    private static JsonArray chosen(JsonObject body, Backend.User user) throws IOException {
        JsonArray ids = new JsonArray();
        if (body.has("products")) {
            for (JsonElement id : body.getAsJsonArray("products")) {
                product(id.getAsInt());
                if (owned(user, id.getAsInt()) == null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private static int total(JsonArray ids) throws IOException {
        int total = 0;
        for (JsonElement id : ids) {
            total += product(id.getAsInt()).get("discountPrice").getAsInt();
        }
        return total;
    }

    /** The coupon's discount on the total (a percent, or an amount above a minimum), 0 when none. */
    private static int couponDiscount(String code, int total) throws IOException {
        for (JsonElement element : load("coupons.json").getAsJsonArray()) {
            JsonObject coupon = element.getAsJsonObject();
            if (total > 0 && coupon.get("code").getAsString().equalsIgnoreCase(code.trim())) {
                if (coupon.has("percent")) {
                    return total * coupon.get("percent").getAsInt() / 100;
                }
                return total >= coupon.get("minAmount").getAsInt() ? Math.min(total, coupon.get("amount").getAsInt()) : 0;
            }
        }
        return 0;
    }

    private static JsonObject product(int id) throws IOException {
        for (JsonElement product : load("products.json").getAsJsonArray()) {
            if (product.getAsJsonObject().get("id").getAsInt() == id) {
                return product.getAsJsonObject();
            }
        }
        throw new Backend.Failure(404, "No such product");
    }

    /** ISO time with milliseconds and a numeric offset, which the app parses on Android and the JVM. */
    private static String date(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    private static String text(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8).trim();
    }

    private static JsonElement load(String name) throws IOException {
        return JsonParser.parseString(text(name));
    }
}
