package device.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The device's way out to the stand-in https servers, as a network proxy: the JVM's https proxy
 * (https.proxyHost/https.proxyPort) points at it, and it takes each request for a host that a
 * stand-in serves to that stand-in's local TLS port (CONNECT tunnels, and https URLs asked for in
 * absolute form). The TLS certificate is made for the run (keytool, naming the served hosts) and
 * trusted for the run (the default SSL context and the JVM's trust store properties), so the https
 * URLs in the app's code stay as they are. Any other host is refused: nothing leaves this machine.
 */
public class HttpsProxy {
    /** The hosts that stand-ins serve over https: the certificate names them all. */
    private static final String[] HOSTS = {"apps.example", "files.example", "www.google.com"};
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static HttpsProxy proxy;
    private final Map<String, Integer> ports = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;

    private HttpsProxy() throws IOException {
        sslContext = trusted(HOSTS);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "https-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** The device's one proxy (started, with its certificate made and trusted, on first use), set as the JVM's https proxy. */
    public static synchronized HttpsProxy get() {
        if (proxy == null) {
            try {
                proxy = new HttpsProxy();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("https.proxyHost", proxy.serverSocket.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(proxy.serverSocket.getLocalPort()));
        return proxy;
    }

    private static SSLContext trusted(String... hosts) {
        // One certificate for the JVM: each Robolectric sandbox has its own copy of this class, and
        // the default context and trust store properties that they set are the JVM's.
        Object made = System.getProperties().get(SSLContext.class.getName());
        if (made instanceof SSLContext) return (SSLContext) made;
        try {
            File dir = Files.createTempDirectory("https-stand-in").toFile();
            dir.deleteOnExit();
            File keys = new File(dir, "keys.p12");
            keys.deleteOnExit();
            StringBuilder names = new StringBuilder();
            for (String host : hosts) names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "web", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                    "-dname", "CN=" + hosts[0], "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, PASSWORD);
            }
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("web", keyStore.getCertificate("web"));
            File trust = new File(dir, "trust.p12");
            trust.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trust)) {
                trustStore.store(out, PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trustStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            // Trusted for the run: the default context (HttpURLConnection) and the contexts made anew
            // from the trust store properties (the Apache client's).
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.getProperties().put(SSLContext.class.getName(), context);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("can't make the stand-in's certificate", e);
        }
    }

    /** The TLS context whose certificate names the stand-in hosts, for the stand-in servers. */
    public SSLContext sslContext() {
        return sslContext;
    }

    /** Requests for https://host/ go to the local port from now on. */
    public void route(String host, int localPort) {
        ports.put(host, localPort);
    }

    /** Requests for https://host/ are refused again. */
    public void unroute(String host) {
        ports.remove(host);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                Thread thread = new Thread(() -> serve(client), "https-proxy-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Serves one client: a CONNECT host:443 becomes a tunnel to the host's stand-in; a request for an
     * https URL in absolute form (a client that doesn't tunnel, such as the Apache client on this
     * device) is sent on to the stand-in over TLS, and its answer back.
     */
    private void serve(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            String head = readHead(in);
            String[] words = head.substring(0, Math.max(0, head.indexOf("\r\n"))).split(" ");
            URI uri = words.length == 3 && !words[0].equals("CONNECT") ? URI.create(words[1]) : null;
            String host = uri != null && "https".equals(uri.getScheme()) && uri.getPort() <= 0 ? uri.getHost()
                    : words.length == 3 && words[0].equals("CONNECT") && words[1].endsWith(":443") ? words[1].substring(0, words[1].length() - 4) : null;
            Integer port = host == null ? null : ports.get(host.toLowerCase());
            OutputStream out = from.getOutputStream();
            if (port == null) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            if (uri == null) {
                try (Socket to = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    pipe(from, to);
                }
                return;
            }
            StringBuilder request = new StringBuilder(words[0]).append(' ').append(uri.getRawPath())
                    .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(" HTTP/1.1\r\n");
            int length = 0;
            String[] lines = head.split("\r\n");
            for (String header : Arrays.copyOfRange(lines, 1, lines.length)) {
                String name = header.contains(":") ? header.substring(0, header.indexOf(':')).trim().toLowerCase() : null;
                if (name == null || name.equals("proxy-connection") || name.equals("connection") || name.equals("host")) continue;
                if (name.equals("content-length")) length = Integer.parseInt(header.substring(header.indexOf(':') + 1).trim());
                request.append(header).append("\r\n");
            }
            request.append("Host: ").append(host).append("\r\nConnection: close\r\n\r\n");
            try (Socket to = sslContext.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), port)) {
                OutputStream toServer = to.getOutputStream();
                toServer.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
                toServer.write(in.readNBytes(length));
                toServer.flush();
                to.getInputStream().transferTo(out);
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            // the client or the server went away, or the request made no sense: the connection ends
        }
    }

    /** Copies both ways until both sides are done. */
    private static void pipe(Socket a, Socket b) throws InterruptedException {
        Thread back = new Thread(() -> copy(b, a), "https-proxy-back");
        back.setDaemon(true);
        back.start();
        copy(a, b);
        back.join();
    }

    /** The request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) break;
        }
        return head.toString();
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // closed on the other side
        }
    }
}
