package device.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the web server of apps.example and files.example (the maker's site, which can't be had
 * here), reached over https through HttpsProxy. It serves what the app fetches from it:
 * - apps.example/AutoApps/Ads/ads.json: the "Example Apps" list, whose icons are on files.example/ads/;
 * - apps.example/AutoApps/Help/Info/PACKAGE/CLASS.html: the help page of a screen;
 * - apps.example/AppUpdates/PACKAGE/version and .../content: the update notices' version and the
 *   pending actions (a notification that opens the app's screen, then one that opens a page of news);
 * - files.example/ads/NAME.png: an app's icon, a plain coloured circle.
 * Anything else is 404. Each request is logged.
 */
public class WebServer {
    public static final String APPS = "apps.example";
    public static final String FILES = "files.example";
    private static final Pattern HELP = Pattern.compile("/AutoApps/Help/Info/([\\w.]+)/([\\w.$]+)\\.html");
    private static final Pattern UPDATES = Pattern.compile("/AppUpdates/([\\w.]+)/(version|content)");
    private static final Pattern ICON = Pattern.compile("/ads/(\\w+)\\.png");
    private static final String[][] ADS = {
            {"Example Clock", "Alarms and timers that your tasks can set.", "com.example.clock", "clock"},
            {"Example Notes", "Notes that your tasks can read and write.", "com.example.notes", "notes"},
            {"Example Maps", "Places and routes for your tasks.", "com.example.maps", "maps"},
    };

    private final HttpsServer server;
    private final HttpsProxy proxy;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Consumer<String> log;

    private WebServer(Consumer<String> log) throws IOException {
        this.log = log;
        proxy = HttpsProxy.get();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(proxy.sslContext()));
        server.createContext("/", this::handle);
        server.start();
        proxy.route(APPS, server.getAddress().getPort());
        proxy.route(FILES, server.getAddress().getPort());
    }

    /** Starts the server and points the JVM's https proxy at it; each request is told to log. */
    public static WebServer install(Consumer<String> log) {
        try {
            return new WebServer(log);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The requests answered so far, as "GET https://host/path 200". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        proxy.unroute(APPS);
        proxy.unroute(FILES);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        Matcher m;
        if (host.equals(APPS) && path.equals("/AutoApps/Ads/ads.json")) {
            body = adsJson().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (host.equals(APPS) && (m = HELP.matcher(path)).matches()) {
            body = helpPage(m.group(1), m.group(2)).getBytes(StandardCharsets.UTF_8);
        } else if (host.equals(APPS) && (m = UPDATES.matcher(path)).matches()) {
            body = (m.group(2).equals("version") ? "2" : updateContent()).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else if (host.equals(APPS) && path.equals("/news.html")) {
            body = "<html><body><h3>What's new</h3><p>News from the stand-in web server.</p></body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (host.equals(FILES) && (m = ICON.matcher(path)).matches()) {
            body = icon(m.group(1));
            type = "image/png";
        }
        int code = body == null ? 404 : 200;
        if (body == null) body = "not found".getBytes(StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " https://" + host + exchange.getRequestURI() + " " + code;
        requests.add(line);
        log.accept("web: " + line);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String adsJson() {
        StringBuilder ads = new StringBuilder();
        for (String[] ad : ADS) {
            if (ads.length() > 0) ads.append(",");
            ads.append(String.format("{\"name\": \"%s\", \"desc\": \"%s\", \"package\": \"%s\", \"icon\": \"https://%s/ads/%s.png\"}",
                    ad[0], ad[1], ad[2], FILES, ad[3]));
        }
        return "{\"header\": \"Apps that work well with this one.\", \"ads\": [" + ads + "]}";
    }

    private static String helpPage(String packageName, String className) {
        String screen = className.substring(className.lastIndexOf('.') + 1);
        return "<html><body><h3>" + screen + "</h3><p>How to use this screen of " + packageName
                + ".</p><p>%EXTRA_TEXT%</p></body></html>";
    }

    /** Version 1 opens the app's log screen, version 2 (the newest) a page of news. */
    private static String updateContent() {
        return "{\"dispatcher\": {\"actions\": ["
                + "{\"type\": \"activitynotification\", \"version\": 1, \"target\": \"See your logs\", \"label\": \"The log screen shows what the app did\","
                + " \"extras\": {\"activity\": \"com.fenvolia.log.ActivityLogTabs\"}},"
                + "{\"type\": \"urlnotification\", \"version\": 2, \"target\": \"What's new\", \"label\": \"Touch to read the news\","
                + " \"extras\": {\"url\": \"https://" + APPS + "/news.html\"}}"
                + "]}}";
    }

    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
