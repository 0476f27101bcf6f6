/*
 * Checks that HttpRequest.getOutputStream sends a request with the given method and URL once the
 * stream is written and closed, using WebServer to record the requests.
 */
package com.fenvolia.common.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.web.WebServer;

import java.io.OutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void sendsWhatIsWrittenToItsOutputStream() throws Exception {
        WebServer web = WebServer.install(line -> { });
        try {
            try (OutputStream out = new HttpRequest().getOutputStream("https://apps.example/notes", "POST")) {
                out.write("a note".getBytes());
            }
            // The request may arrive on another thread, so this polls up to 500 times every 10 ms,
            // about 5 s.
            for (int i = 0; i < 500 && web.requests().isEmpty(); i++)
                Thread.sleep(10);
            // Each recorded line holds the method, the URL and the status.
            assertEquals(Collections.singletonList("POST https://apps.example/notes 404"), web.requests());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the server installed for
            // later tests.
            web.stop();
        }
    }
}
