package adserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the InMobi ad server, for the tests only: not the real service. A JDK HTTP server on
 * 127.0.0.1 (any free port) that answers the three requests of the wire format: POST /ad with one ad
 * (a link and the site id asked for, the size and action type set here) or 204 when it has none,
 * POST /click with a redirect to the landing target set here, POST /device by keeping the body.
 * It keeps the requests it got.
 */
public class StandInAdServer {
    public volatile boolean hasAd = true;
    public volatile int width = 320;
    public volatile int height = 50;
    public volatile String actionType = "AdActionType_Web";
    public volatile String landingTarget = "http://landing.example/page";
    /** The action type and charset the click answer names, none when null. */
    public volatile String clickActionType;
    public volatile String clickCharset;

    /** Each request got: its path and query, its headers and its body. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final Map<String, Headers> headers = new ConcurrentHashMap<>();
    public final Map<String, String> bodies = new ConcurrentHashMap<>();

    private final HttpServer server;

    public StandInAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        headers.put(path, exchange.getRequestHeaders());
        bodies.put(path, body);
        paths.add(exchange.getRequestURI().toString());
        Headers answerHeaders = exchange.getResponseHeaders();
        byte[] answer = new byte[0];
        int status = 200;
        if (path.equals("/ad") && !hasAd) {
            status = 204;
        } else if (path.equals("/ad")) {
            String siteId = body.split("&")[0].substring("siteid=".length());
            answer = ("<html><body><a href=\"http://ad.link/go?site=" + siteId + "\">Ad for " + siteId
                    + "</a></body></html>").getBytes(StandardCharsets.UTF_8);
            answerHeaders.set("x-mkhoj-adactiontype", actionType);
            answerHeaders.set("x-mkhoj-adwidth", String.valueOf(width));
            answerHeaders.set("x-mkhoj-adheight", String.valueOf(height));
            answerHeaders.set("x-mkhoj-adurl", baseUrl() + "click");
        } else if (path.equals("/click")) {
            status = 302;
            answerHeaders.set("Location", landingTarget);
            if (clickActionType != null) {
                answerHeaders.set("x-mkhoj-adactiontype", clickActionType);
            }
            if (clickCharset != null) {
                answerHeaders.set("Content-Type", "text/plain; charset=" + clickCharset);
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
