/*
 * Part of the replacement server (see StubServer): the pictures the data files name, written for
 * this project. Every image URL (.png, .jpg, .jpeg) that a data file in stubs/server/data writes out
 * in full (thumbnails of products, courses and topics, WordPress posts' featured_image_src...) is
 * answered on its own host with the plain placeholder of its format, data/images/placeholder.png
 * or placeholder.jpg; any other path goes to the host's site as before, which answers 404.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

class Images {

    static final Path DATA = StubServer.DATA.resolve("images");

    /** An image URL as the data files write it: host, then path. */
    private static final Pattern URL = Pattern.compile("https?://([^/\"\\s]+)(/[^\"\\s?#<>]*\\.(?:png|jpe?g))", Pattern.CASE_INSENSITIVE);

    /** Every https://host/path (or http://) image URL a JSON or HTML data file names, read once. */
    private static Set<String> named;

    /** Answers the call with the placeholder when a data file names its URL; false when none does. */
    static boolean serve(Call call) throws IOException {
        String path = call.path();
        String lower = path.toLowerCase();
        boolean png = lower.endsWith(".png");
        if (!png && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg") || !named().contains(call.host().toLowerCase() + path)) {
            return false;
        }
        call.reply(200, png ? "image/png" : "image/jpeg", Files.readAllBytes(DATA.resolve(png ? "placeholder.png" : "placeholder.jpg")));
        return true;
    }

    /** The named image URLs as lower-case host followed by path. */
    private static synchronized Set<String> named() throws IOException {
        if (named != null) {
            return named;
        }
        Set<String> urls = new HashSet<>();
        try (Stream<Path> files = Files.walk(StubServer.DATA)) {
            for (Iterator<Path> i = files.iterator(); i.hasNext(); ) {
                Path file = i.next();
                String name = file.getFileName().toString();
                if (!name.endsWith(".json") && !name.endsWith(".html")) {
                    continue;
                }
                Matcher matcher = URL.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    urls.add(matcher.group(1).toLowerCase() + matcher.group(2));
                }
            }
        }
        named = urls;
        return named;
    }
}
