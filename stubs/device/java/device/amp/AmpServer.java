package device.amp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google's AMP viewer (www.google.com/amp/...): a local HTTP server that the JVM reaches
 * as its HTTP proxy, so the links that the app builds stay as they are. It answers a viewer link
 * /amp/s/HOST/PATH with 302 and Location https://HOST/PATH, /amp/HOST/PATH with 302 and
 * http://HOST/PATH, and any other path with 200 and a small page.
 */
public class AmpServer implements HttpHandler {
    private final HttpServer server;

    private AmpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public static AmpServer install() {
        AmpServer amp;
        try {
            amp = new AmpServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        amp.server.start();
        System.setProperty("http.proxyHost", amp.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(amp.server.getAddress().getPort()));
        return amp;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Where the viewer link sends its reader, or null when the path is no viewer link. */
    static String realPage(URI uri) {
        String path = uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        if (path.startsWith("/amp/s/"))
            return "https://" + path.substring("/amp/s/".length()) + query;
        if (path.startsWith("/amp/"))
            return "http://" + path.substring("/amp/".length()) + query;
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String location = realPage(exchange.getRequestURI());
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        } else {
            byte[] body = ("<html><body>" + exchange.getRequestURI() + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
