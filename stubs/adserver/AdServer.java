// Stand-in for the More Apps ad server, an ad service that is not rebuilt here. It serves the
// promoted apps listed in apps.json beside it, counts clicks and installs per app and SDK key
// (answering the new count), and serves the icon files, which are plain placeholders.
// Start it from the project's root: java stubs/adserver/AdServer.java PORT
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    private final Path dataDir;
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private HttpServer server;

    public AdServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts serving under /api/ on this port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many clicks ("click") or installs ("install") of the app were counted for the key. */
    public int count(String what, String key, int appId) {
        AtomicInteger count = counts.get(what + "/" + key + "/" + appId);
        return count == null ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        int status = 200;
        byte[] body;
        if (name.equals("apps") && query.containsKey("key")) {
            body = Files.readAllBytes(dataDir.resolve("apps.json"));
        } else if ((name.equals("click") || name.equals("install")) && query.containsKey("key")
                && query.getOrDefault("app_id", "").matches("\\d+")) {
            String counter = name + "/" + query.get("key") + "/" + Integer.parseInt(query.get("app_id"));
            int count = counts.computeIfAbsent(counter, k -> new AtomicInteger()).incrementAndGet();
            body = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
        } else if (name.matches("icons/[\\w.-]+") && Files.isRegularFile(dataDir.resolve(name))) {
            body = Files.readAllBytes(dataDir.resolve(name));
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/adserver");
        int port = new AdServer(dataDir).start(Integer.parseInt(args[0]));
        System.out.println("Stand-in ad server at http://127.0.0.1:" + port + "/api/");
    }
}
