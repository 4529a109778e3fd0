package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's servers (Bolt, Inface and the image host), which are not rebuilt here.
 * It runs in-process on a loopback port, answers each path that the SDK calls from what the
 * request carries, and keeps every request it got so that a caller can see what went out.
 * Point the SDK at it with NXPApplicationConfigManager.setServerURL(server.url()).
 */
public class GameServer implements AutoCloseable {

    /** Mobile country codes and the countries they stand for. */
    private static final Map<String, String> COUNTRY_BY_MCC = Map.of(
            "450", "KR", "440", "JP", "441", "JP", "460", "CN", "466", "TW",
            "310", "US", "311", "US", "234", "GB", "262", "DE", "208", "FR");
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/(\\d{1,4})x(\\d{1,4})\\.png");

    /** A request as it arrived. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Recorded(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** The gtable of each service id, as the server's operators set it. */
    public final Map<String, Map<String, String>> gtables = new ConcurrentHashMap<>();
    public final List<Recorded> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private GameServer(HttpServer server) {
        this.server = server;
    }

    public static GameServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GameServer gameServer = new GameServer(http);
        http.createContext("/", gameServer::handle);
        http.start();
        return gameServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Recorded lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(new Recorded(exchange.getRequestMethod(), path, query, headers, body));

        Matcher image = IMAGE_PATH.matcher(path);
        if (path.equals("/bolt/country")) {
            country(exchange, query, headers);
        } else if (path.equals("/inface/gtable")) {
            gtable(exchange, query);
        } else if (image.matches()) {
            image(exchange, Integer.parseInt(image.group(1)), Integer.parseInt(image.group(2)));
        } else {
            send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The country of the mobile country code (sent as mIsBlock), else the device's own. */
    private void country(HttpExchange exchange, Map<String, String> query, Map<String, String> headers) throws IOException {
        String mcc = query.get("mIsBlock");
        if (mcc == null || query.get("option") == null) {
            sendJson(exchange, 400, new JSONObject(Map.of("errorCode", 4001, "errorText", "option and mIsBlock are required")));
            return;
        }
        String country = COUNTRY_BY_MCC.getOrDefault(mcc, headers.getOrDefault("devicecountry", ""));
        sendJson(exchange, 200, new JSONObject(Map.of("errorCode", 0, "country", country, "ping", 0)));
    }

    private void gtable(HttpExchange exchange, Map<String, String> query) throws IOException {
        String serviceId = query.getOrDefault("serviceId", "");
        Map<String, String> gtable = gtables.get(serviceId);
        if (gtable == null) {
            sendJson(exchange, 404, new JSONObject(Map.of("errorCode", 4004, "errorText", "No gtable for " + serviceId)));
            return;
        }
        sendJson(exchange, 200, new JSONObject(Map.of("serviceId", serviceId, "gtable", new JSONObject(gtable))));
    }

    /** A PNG of the asked size, in one colour. */
    private void image(HttpExchange exchange, int width, int height) throws IOException {
        BufferedImage picture = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                picture.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
