package device.amp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import device.web.HttpsProxy;

/**
 * Stand-in for Google's AMP viewer (www.google.com/amp/...): a local server that the JVM reaches as
 * its proxy, so the links that the app builds stay as they are. It answers a viewer link
 * /amp/s/HOST/PATH with 302 and Location https://HOST/PATH, /amp/HOST/PATH with 302 and
 * http://HOST/PATH, and any other path with 200 and a small page. http links come to it as an HTTP
 * proxy; https links through the device's https proxy (device.web.HttpsProxy) to its HTTPS side,
 * with the key that the proxy made for the run and that the JVM's HTTPS connections trust.
 */
public class AmpServer implements HttpHandler {
    /** The one that the proxies lead to. */
    private static AmpServer current;
    private final HttpServer server;
    private final HttpsServer secure;

    private AmpServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this);
        secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secure.createContext("/", this);
        secure.setHttpsConfigurator(new HttpsConfigurator(HttpsProxy.get().sslContext()));
    }

    /** Starts the server (in place of one started before) and points the JVM's HTTP and HTTPS proxies at it. */
    public static void install() {
        if (current != null)
            current.stop();
        AmpServer amp;
        try {
            amp = new AmpServer();
        } catch (Exception e) {
            throw new IllegalStateException("the AMP server stand-in doesn't start", e);
        }
        amp.server.start();
        amp.secure.start();
        System.setProperty("http.proxyHost", amp.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(amp.server.getAddress().getPort()));
        HttpsProxy.get().route("www.google.com", amp.secure.getAddress().getPort());
        current = amp;
    }

    private void stop() {
        server.stop(0);
        secure.stop(0);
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
