/*
 * Stand-in for the game's server, which can't be reached from here: a plain HTTP server on
 * loopback. The app reaches it only through the JVM's HTTP proxy setting (useAsProxy), so it gets
 * every request with its full URL and answers by the "method" parameter, from the query or the
 * form fields: newUser gives a new id each time, additionalFields the field names it was started
 * with, getMessage the message it was started with, addInform a plain form with an Email field.
 * Every request's parameters are kept in order in requests; a method named in failing gets a
 * server error instead.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameServer {

    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastId = new AtomicInteger();
    private final HttpServer server;
    private final String fields;
    private final String message;

    /**
     * @param fields  the JSON array that additionalFields answers, such as ["Email"]
     * @param message the JSON object that getMessage answers (see {@link #message})
     */
    public GameServer(String fields, String message) throws IOException {
        this.fields = fields;
        this.message = message;
        // Port 0 lets the system pick a free port, which useAsProxy reads back; binding to
        // loopback keeps the server off other interfaces.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** A message as the app expects it: src is the Base64 form of the page that a tap opens. */
    public static String message(String text, int num, String page) {
        String src = Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8));
        return "{\"text\":\"" + text + "\",\"num\":" + num + ",\"src\":\"" + src + "\"}";
    }

    public void useAsProxy() {
        // These properties are JVM-wide, so plain-HTTP connections in the process without their
        // own proxy come here; stop leaves them set.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(exchange.getRequestURI().getRawQuery(), params);
        // The body is read even for GET, and being added after the query, a form field overrides a
        // query parameter of the same name.
        addParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        // Recorded before the failure check, so failing requests are still kept.
        requests.add(params);
        String method = params.getOrDefault("method", "");
        // Ids start at 1 and never repeat within one server.
        String body = "newUser".equals(method) ? String.valueOf(lastId.incrementAndGet())
                : "additionalFields".equals(method) ? fields
                : "getMessage".equals(method) ? message
                : "addInform".equals(method) ? "<form><input name=\"Email\"><input type=\"submit\"></form>"
                : null;
        // Failure wins over everything, so a failing unknown method answers 500, not 404.
        boolean fails = failing.contains(method);
        byte[] bytes = (fails ? "server error" : body == null ? "unknown method" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(fails ? 500 : body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void addParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            // A limit of 2 keeps any further '=' in the value; a pair without '=' maps to an empty
            // string.
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }
}
