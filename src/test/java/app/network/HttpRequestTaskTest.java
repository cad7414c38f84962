/*
 * Checks that HttpRequestTask treats a response body made up of exactly the text REQUEST_CANCEL as
 * a cancelled request, not as a success. A loopback HttpServer answers 200 with that body,
 * postRequest sends a JSON body to it, and the listener records each callback into a list. The
 * test waits for the first callback and expects onError with the message "Request cancel".
 */
package app.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppTestCase;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {
    @Test
    public void cancelMarkerAsTheWholeBodyIsReportedAsAnError() throws Exception {
        // Port 0 lets the system pick a free port; getAddress().getPort() reads the chosen port
        // back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "REQUEST_CANCEL".getBytes(StandardCharsets.UTF_8);
            // Passing the exact body length sends a fixed Content-Length rather than a chunked
            // body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<String> heard = new ArrayList<>();
        try {
            new HttpRequestTask(new RequestListener() {
                @Override
                public void onStart(int mId) {
                }

                @Override
                public void onSuccess(int mId, String m) {
                    heard.add("success " + m);
                }

                @Override
                public void onError(int mId, String m) {
                    heard.add("error " + m);
                }
            }).postRequest(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/", "{}");
            // Polls until any callback has arrived, because the request completes off the test
            // thread; only the first recorded entry is asserted.
            AppTestCase.await("an answer", () -> !heard.isEmpty());
        } finally {
            // stop(0) closes at once and runs even when the wait times out, so the port is always
            // released.
            server.stop(0);
        }
        assertEquals("error Request cancel", heard.get(0));
    }
}
