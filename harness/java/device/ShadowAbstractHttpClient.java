package device;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The device's Apache HTTP client routes its requests as Android's own copy of it does: through the
 * proxy that the system's proxy settings name (the JVM's http.proxyHost, https.proxyHost, ...), which
 * the library's plain DefaultHttpClient (its route planner is AbstractHttpClient's) ignores. So the app's https requests reach the stand-in web
 * servers (device.web) with their URLs as the code writes them. Registered in robolectric.properties.
 */
@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowAbstractHttpClient {
    @RealObject
    private AbstractHttpClient client;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null);
    }
}
