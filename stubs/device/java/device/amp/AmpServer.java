package device.amp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Google's AMP viewer (www.google.com/amp/...): a local server that the JVM reaches as
 * its proxy, so the links that the app builds stay as they are. It answers a viewer link
 * /amp/s/HOST/PATH with 302 and Location https://HOST/PATH, /amp/HOST/PATH with 302 and
 * http://HOST/PATH, and any other path with 200 and a small page. http links come to it as an HTTP
 * proxy; https links through a CONNECT tunnel to its HTTPS side, whose key (made for the run, for
 * www.google.com) the JVM's HTTPS connections are set to trust.
 */
public class AmpServer implements HttpHandler {
    private static final char[] PASSWORD = "amp-stand-in".toCharArray();
    /** The one that the proxy properties point at, and the key that it was made with. */
    private static AmpServer current;
    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnels;

    private AmpServer() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this);
        secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secure.createContext("/", this);
        if (tls == null)
            tls = tlsForTheRun();
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        tunnels = new ServerSocket(0, 50, loopback);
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
        Thread accepting = new Thread(amp::acceptTunnels, "AMP server tunnels");
        accepting.setDaemon(true);
        accepting.start();
        System.setProperty("http.proxyHost", amp.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(amp.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", amp.server.getAddress().getHostString());
        System.setProperty("https.proxyPort", String.valueOf(amp.tunnels.getLocalPort()));
        current = amp;
    }

    private void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
        }
    }

    /** A key and certificate for www.google.com, made by the JDK's keytool, trusted by this JVM alone. */
    private static SSLContext tlsForTheRun() throws Exception {
        File store = new File(Files.createTempDirectory("amp-stand-in").toFile(), "amp.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "amp",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=www.google.com", "-ext", "SAN=dns:www.google.com",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** The proxy's CONNECT side: each tunnel leads to the HTTPS side, whatever host it names. */
    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket client = tunnels.accept();
                new Thread(() -> tunnel(client), "AMP server tunnel").start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // the request's head ends with an empty line: CONNECT www.google.com:443 HTTP/1.1 ...
            for (int last = 0, b; (b = in.read()) != -1 && !(b == '\n' && last == '\n'); )
                if (b != '\r') last = b;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> copy(inner, c));
            back.start();
            copy(c, inner);
            back.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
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
