/*
 * Part of the replacement server (see StubServer): the newspaper sites the news tabs read (The
 * Hindu, The Indian Express, Down To Earth, Frontline, PIB), written for this project. Each feed
 * URL the app names is answered with an RSS document built from stubs/server/data/news: the
 * articles of that feed's section, newest first, dated relative to today (an article's "age" in
 * days and "time" of day, in this machine's time zone). Article pages carry the description and
 * og:image meta tags the list rows scrape, and the images are served too.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request rereads feeds.json, articles.json or article.html from the data folder and answers
 * from them, so feeds and article pages always follow those files and today's date, never the live
 * sites' own content.
 */
public class News implements StubServer.Site {

    public static final String[] HOSTS = {"www.thehindu.com", "indianexpress.com", "www.downtoearth.org.in", "www.frontline.in", "pib.nic.in"};
    public static final Path DATA = StubServer.DATA.resolve("news");

    /** RFC 822 dates as the feeds write them. */
    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    private static final Pattern INDIAN_EXPRESS_FEED = Pattern.compile("/section/(.+)/feed/?");
    private static final Pattern DOWN_TO_EARTH_FEED = Pattern.compile("/rss/(.+)");
    private static final Pattern FRONTLINE_FEED = Pattern.compile("/(.+)/feeder/default\\.rss");

    @Override
    public void handle(Call call) throws IOException {
        String host = call.host();
        String path = call.path();
        if (path.startsWith("/images/")) {
            Path image = DATA.resolve("images").resolve(path.substring("/images/".length())).normalize();
            if (!image.startsWith(DATA.resolve("images")) || !Files.isRegularFile(image)) {
                notFound(call);
                return;
            }
            call.reply(200, "image/png", Files.readAllBytes(image));
            return;
        }
        String section = feedSection(call, host, path);
        if (section != null) {
            JsonObject feed = find(load("feeds.json"), host, "section", section);
            if (feed == null) {
                notFound(call);
                return;
            }
            call.reply(200, "application/rss+xml; charset=UTF-8", rss(host, feed).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject article = find(load("articles.json"), host, "path", articlePath(call, host, path));
        if (article == null) {
            notFound(call);
            return;
        }
        call.reply(200, "text/html; charset=UTF-8", page(host, article).getBytes(StandardCharsets.UTF_8));
    }

    /** The section a feed URL of the host asks for, in each site's own URL scheme; null when the URL is no feed. */
    private static String feedSection(Call call, String host, String path) {
        Matcher matcher;
        switch (host) {
            case "www.thehindu.com":
                return "rss".equals(call.query("service")) && path.length() > 2 && path.endsWith("/")
                        ? path.substring(1, path.length() - 1) : null;
            case "indianexpress.com":
                matcher = INDIAN_EXPRESS_FEED.matcher(path);
                return matcher.matches() ? matcher.group(1) : null;
            case "www.downtoearth.org.in":
                matcher = DOWN_TO_EARTH_FEED.matcher(path);
                return matcher.matches() ? matcher.group(1) : null;
            case "www.frontline.in":
                matcher = FRONTLINE_FEED.matcher(path);
                return matcher.matches() ? matcher.group(1) : null;
            case "pib.nic.in":
                return path.equalsIgnoreCase("/RssMain.aspx")
                        ? "ModId=" + call.query("ModId") + "&Lang=" + call.query("Lang") + "&Regid=" + call.query("Regid") : null;
            default:
                return null;
        }
    }

    /** The path an article is stored under; PIB's release pages, full or shareable, go by their PRID. */
    private static String articlePath(Call call, String host, String path) {
        if (host.equals("pib.nic.in") && (path.equalsIgnoreCase("/PressReleseDetail.aspx") || path.equalsIgnoreCase("/PressReleaseShare.aspx"))) {
            return "/PressReleseDetail.aspx?PRID=" + call.query("PRID");
        }
        return path;
    }

    private String rss(String host, JsonObject feed) throws IOException {
        boolean pib = host.equals("pib.nic.in");
        boolean indianExpress = host.equals("indianexpress.com");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : load("articles.json").getAsJsonArray()) {
            JsonObject article = element.getAsJsonObject();
            if (article.get("host").getAsString().equals(host) && article.get("section").getAsString().equals(feed.get("section").getAsString())) {
                items.add(article);
            }
        }
        // newest first, as the sites list them
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return date(b).compareTo(date(a));
            }
        });
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
        xml.append("<title>").append(escape(feed.get("title").getAsString())).append("</title>\n");
        xml.append("<link>").append(site(host)).append("</link>\n");
        xml.append("<description>").append(escape(feed.get("description").getAsString())).append("</description>\n");
        xml.append("<language>en</language>\n");
        for (JsonObject article : items) {
            xml.append("<item>\n");
            // PIB's feed carries no dates
            if (!pib) {
                xml.append("  <pubDate>").append(RFC822.format(date(article))).append("</pubDate>\n");
            }
            xml.append("  <title>").append(escape(article.get("title").getAsString())).append("</title>\n");
            xml.append("  <link>").append(escape(site(host) + article.get("path").getAsString().substring(1))).append("</link>\n");
            xml.append("  <description>").append(escape(article.get("description").getAsString())).append("</description>\n");
            if (indianExpress) {
                xml.append("  <media:thumbnail url=\"").append(escape(image(host, article))).append("\"/>\n");
            }
            xml.append("</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        return xml.toString();
    }

    private String page(String host, JsonObject article) throws IOException {
        String template = new String(Files.readAllBytes(DATA.resolve("article.html")), StandardCharsets.UTF_8);
        return template.replace("{{title}}", escape(article.get("title").getAsString()))
                .replace("{{description}}", escape(article.get("description").getAsString()))
                .replace("{{url}}", escape(site(host) + article.get("path").getAsString().substring(1)))
                .replace("{{image}}", escape(image(host, article)))
                .replace("{{date}}", RFC822.format(date(article)));
    }

    /** Today minus the article's age in days, at its time of day. */
    private static ZonedDateTime date(JsonObject article) {
        return LocalDate.now().minusDays(article.get("age").getAsInt())
                .atTime(LocalTime.parse(article.get("time").getAsString()))
                .atZone(ZoneId.systemDefault());
    }

    private static String site(String host) {
        return (host.equals("pib.nic.in") ? "http://" : "https://") + host + "/";
    }

    private static String image(String host, JsonObject article) {
        return site(host) + "images/" + article.get("image").getAsString();
    }

    private static JsonObject find(JsonElement list, String host, String field, String value) {
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject object = element.getAsJsonObject();
            if (object.get("host").getAsString().equals(host) && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    private static JsonElement load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void notFound(Call call) throws IOException {
        call.reply(404, "text/html; charset=UTF-8", "<html><body><h1>Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
    }
}
