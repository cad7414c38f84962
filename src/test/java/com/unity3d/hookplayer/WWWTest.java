/*
 * Checks that WWW returns a whole body from a server that sends it chunked with no length. One
 * case gets the body in memory with no file path; the other resumes an existing partial file with
 * a Range request. download() runs a one-shot HttpServer whose handler honours "bytes=N-" by
 * answering 206 with the bytes from N onward. The callback's data comes back through a one-slot
 * queue.
 */
package com.unity3d.hookplayer;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WWWTest {
    private static final byte[] BODY = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Downloads from a server that sends no length (chunked) and serves "Range: bytes=N-". */
    private static byte[] download(String localPath) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf turns a missing Range header into "null", which does not match, so
            // from stays 0 and the whole body is sent.
            Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            int from = range.lookingAt() ? Integer.parseInt(range.group(1)) : 0;
            // A length of 0 makes HttpServer send a chunked body with no Content-Length.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            } catch (IOException e) {
                // The size check hangs up before reading the body.
            }
        });
        server.start();
        BlockingQueue<byte[]> result = new ArrayBlockingQueue<>(1);
        try {
            new WWW("http://127.0.0.1:" + server.getAddress().getPort() + "/so.zip", localPath, null,
                    (success, data) -> result.add(success ? data : new byte[0])).Start();
            // poll returns null if no callback arrives within 10 seconds.
            return result.poll(10, TimeUnit.SECONDS);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bodyWithoutLengthAndResumedFileComeBackWhole() throws Exception {
        // An empty path that is not the "" literal, as native code hands it in, means no file.
        assertArrayEquals(BODY, download(new String("")));

        File partial = folder.newFile("patch.zip");
        // With four bytes already on disk, a resume request of bytes=4- gets 206 and the remaining
        // 16 bytes. Both the returned data and the file must then equal all 20 bytes.
        Files.write(partial.toPath(), "0123".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(BODY, download(partial.getPath()));
        assertArrayEquals(BODY, Files.readAllBytes(partial.toPath()));
    }
}
