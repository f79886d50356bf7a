/*
 * Replacement server for the outside services the app calls (its backend API, news feeds, YouTube
 * Data API, WordPress, All India Radio feeds, Firebase database). A stand-in written for this
 * project's tests and runs, not any of those services. Plain JDK: HTTPS on port 443 and HTTP on
 * port 80 of the address stubs/hosts gives the hosts, answering each request by its Host header.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Folder of the data files, stubs/server/data, relative to the project. */
    public static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/server/data"));

    /** Sites by host name; one site may serve several hosts. */
    private final Map<String, Site> sites = new HashMap<>();
    public final Backend backend = new Backend();

    private HttpsServer https;
    private HttpServer http;

    /** One service behind one or more host names. */
    public interface Site {
        void handle(Call call) throws IOException;
    }

    public StubServer() {
        site(backend, Backend.HOST);
        site(new AllIndiaRadio(), AllIndiaRadio.DAILY_HOST, AllIndiaRadio.REGIONAL_HOST);
        site(new LectureHub(), "www.lecturehub.example");
        site(new FirebaseDb(), FirebaseDb.HOST);
        site(new News(), News.HOSTS);
        site(new StudyHub(), StudyHub.HOST);
        site(new YouTube(), "www.googleapis.com", "i.ytimg.com");
    }

    /** Serves the given hosts with the site. */
    public void site(Site site, String... hosts) {
        for (String host : hosts) {
            sites.put(host, site);
        }
    }

    public StubServer start() throws Exception {
        InetAddress address = hostsAddress();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            Site site = sites.get(call.host());
            if (site == null) {
                call.reply(404, "text/plain", ("no site for host " + call.host()).getBytes("UTF-8"));
            } else if (!Images.serve(call)) {
                site.handle(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            exchange.close();
        }
    }

    /** The address the hosts file (jdk.net.hosts.file, else stubs/hosts) maps the stubbed hosts to. */
    static InetAddress hostsAddress() throws IOException {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        List<String> lines = Files.readAllLines(hosts);
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length > 1 && !fields[0].startsWith("#")) {
                return InetAddress.getByAddress(InetAddress.getByName(fields[0]).getAddress());
            }
        }
        throw new IOException("no address in " + hosts);
    }

    /** TLS with the self-signed certificate the build makes (target/stub-keystore.p12). */
    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        new StubServer().start();
        System.out.println("stub server listening on " + hostsAddress().getHostAddress() + " ports 443 and 80");
    }
}
