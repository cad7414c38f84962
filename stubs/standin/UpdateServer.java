package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's update server (a game's server, not rebuilt here). It serves the files of
 * a folder on this machine's loopback address, with their Content-Length, at the paths that the
 * string resources configUrl and soUrl name (e.g. /version_config.json, /patch/2/so_v8.zip). A
 * "Range: bytes=N-..." request from N above 0 gets the rest of the file from N. It keeps the paths
 * it was asked for.
 */
public class UpdateServer {
    public static final int PORT = 18090;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final File folder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private UpdateServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    public static UpdateServer start(File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        UpdateServer updateServer = new UpdateServer(http, folder);
        http.createContext("/", updateServer::handle);
        http.start();
        return updateServer;
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        File file = new File(folder, path);
        try {
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            if (matcher != null && matcher.lookingAt())
                from = (int) Math.min(Long.parseLong(matcher.group(1)), bytes.length);
            int length = bytes.length - from;
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes, from, length);
            }
        } catch (IOException e) {
            // The size check hangs up before reading the body.
        } finally {
            exchange.close();
        }
    }
}
