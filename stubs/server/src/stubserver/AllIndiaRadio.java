/*
 * Part of the replacement server (see StubServer): the All India Radio bulletin feeds, written for
 * this project. Each host serves /bulletins.xml, an RSS feed of its bulletins (title, link to the
 * audio file, description) from stubs/server/data/air, and /audio/<name>.wav, the bulletin's audio:
 * a short tone of the bulletin's length made as a real WAV file, with byte ranges for players.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class AllIndiaRadio implements StubServer.Site {

    static final String DAILY_HOST = "air-daily.example";
    static final String REGIONAL_HOST = "air-regional.example";
    private static final int SAMPLE_RATE = 8000;

    /** Data file of each host's bulletins. */
    private final Map<String, String> files = new HashMap<>();

    AllIndiaRadio() {
        files.put(DAILY_HOST, "daily.json");
        files.put(REGIONAL_HOST, "regional.json");
    }

    @Override
    public void handle(Call call) throws IOException {
        JsonArray bulletins = JsonParser.parseString(new String(Files.readAllBytes(
                StubServer.DATA.resolve("air").resolve(files.get(call.host()))), StandardCharsets.UTF_8)).getAsJsonArray();
        String path = call.path();
        if (path.equals("/bulletins.xml")) {
            call.reply(200, "application/rss+xml; charset=utf-8", feed(call.host(), bulletins).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/audio/") && path.endsWith(".wav")) {
            String name = path.substring("/audio/".length(), path.length() - ".wav".length());
            for (JsonElement element : bulletins) {
                JsonObject bulletin = element.getAsJsonObject();
                if (bulletin.get("audio").getAsString().equals(name)) {
                    audio(call, wav(bulletin.get("seconds").getAsInt()));
                    return;
                }
            }
        }
        call.reply(404, "text/plain", ("no such file " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static String feed(String host, JsonArray bulletins) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>All India Radio bulletins</title><link>https://").append(host).append("/</link>")
                .append("<description>News bulletins</description>\n");
        for (JsonElement element : bulletins) {
            JsonObject bulletin = element.getAsJsonObject();
            xml.append("<item><title>").append(escape(bulletin.get("title").getAsString())).append("</title>")
                    .append("<link>https://").append(host).append("/audio/").append(bulletin.get("audio").getAsString()).append(".wav</link>")
                    .append("<description>").append(escape(bulletin.get("description").getAsString())).append("</description></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The file whole, or the byte range the request asks for ("bytes=a-b", "bytes=a-", "bytes=-n"). */
    private static void audio(Call call, byte[] wav) throws IOException {
        String range = call.header("Range");
        call.setHeader("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            call.reply(200, "audio/wav", wav);
            return;
        }
        String[] ends = range.substring("bytes=".length()).split("-", -1);
        int first;
        int last;
        if (ends[0].isEmpty()) {
            first = Math.max(0, wav.length - Integer.parseInt(ends[1]));
            last = wav.length - 1;
        } else {
            first = Integer.parseInt(ends[0]);
            last = ends[1].isEmpty() ? wav.length - 1 : Math.min(wav.length - 1, Integer.parseInt(ends[1]));
        }
        if (first >= wav.length || first > last) {
            call.setHeader("Content-Range", "bytes */" + wav.length);
            call.reply(416, "text/plain", new byte[0]);
            return;
        }
        call.setHeader("Content-Range", "bytes " + first + "-" + last + "/" + wav.length);
        call.reply(206, "audio/wav", Arrays.copyOfRange(wav, first, last + 1));
    }

    /** A mono 8-bit PCM WAV file of a 440 Hz tone lasting the given seconds. */
    static byte[] wav(int seconds) {
        int samples = SAMPLE_RATE * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        int32(out, 36 + samples);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        int32(out, 16);
        int16(out, 1);              // PCM
        int16(out, 1);              // mono
        int32(out, SAMPLE_RATE);
        int32(out, SAMPLE_RATE);    // bytes per second
        int16(out, 1);              // bytes per frame
        int16(out, 8);              // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        int32(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128 + (int) Math.round(60 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    private static void int16(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        int16(out, value & 0xffff);
        int16(out, (value >> 16) & 0xffff);
    }
}
