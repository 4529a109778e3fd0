package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's servers (Bolt, Inface, Community, Push, Stamp and the image host), which are
 * not rebuilt here.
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
    private static final Pattern THREADS_PATH = Pattern.compile("/community/api/v1/board/(\\d+)/threads");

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
    /** The countries of each community id. */
    public final Map<Long, List<String>> communities = new ConcurrentHashMap<>();
    /** The thread titles of each board id, oldest first; a thread's id is its place from 1. */
    public final Map<Long, List<String>> boards = new ConcurrentHashMap<>();
    /** The count of new posts of each board sender id. */
    public final Map<String, Integer> newRecords = new ConcurrentHashMap<>();
    /** The ids of the batch notices that exist. */
    public final Set<Long> batchNotices = ConcurrentHashMap.newKeySet();
    /** The consent pop-up of each pop-up type, in the server's field names. */
    public final Map<String, Map<String, Object>> consentPopups = new ConcurrentHashMap<>();
    /** Each user's answer to the consent at each placement (userId/placementCode), as sent. */
    public final Map<String, Boolean> consents = new ConcurrentHashMap<>();
    /** The marketing tools (useNxLog, useFA, useAdjust) of each service id. */
    public final Map<String, Map<String, Boolean>> marketingTools = new ConcurrentHashMap<>();
    /** Further event-key settings of each service id (adjustAppToken, appSecretInfo, eventKeys). */
    public final Map<String, Map<String, Object>> eventKeySettings = new ConcurrentHashMap<>();
    /** The URL-call settings (url and type) of each placement id. */
    public final Map<String, Map<String, String>> urlCallSettings = new ConcurrentHashMap<>();
    /** The Kakao access tokens that are no longer valid. */
    public final Set<String> expiredKakaoTokens = ConcurrentHashMap.newKeySet();
    /** The Kakao chat of each guild id: what its creation carried. */
    public final Map<String, Map<String, String>> kakaoGuildChats = new ConcurrentHashMap<>();
    /** The push token of each npsn, as the SDK registered it. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<Recorded> requests = new CopyOnWriteArrayList<>();
    /** The sign-in service's accounts and what a test sets for them. */
    public final AuthPaths auth = new AuthPaths();
    public final TermsPaths terms = new TermsPaths(this);
    public final MigrationPaths migration = new MigrationPaths(this);
    /** The stamp (store) server's data. */
    public final StampPaths stamp = new StampPaths();
    /** The survey module's packs, sections and questions (SurveyPaths). */
    public final SurveyPaths survey = new SurveyPaths();
    /** The survey module's uploads, recording and image objects and streaming rooms (SurveyMediaPaths). */
    public final SurveyMediaPaths surveyMedia = new SurveyMediaPaths();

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
        surveyMedia.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(new Recorded(exchange.getRequestMethod(), path, query, headers, body));

        try {
            route(exchange, path, query, headers, body);
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> headers,
                       byte[] body) throws IOException, JSONException {
        Matcher image = IMAGE_PATH.matcher(path);
        Matcher threads = THREADS_PATH.matcher(path);
        if (path.equals("/bolt/country")) {
            country(exchange, query, headers);
        } else if (path.equals("/inface/gtable")) {
            gtable(exchange, query);
        } else if (path.equals("/community/api/v1/community")) {
            community(exchange, json(body));
        } else if (threads.matches()) {
            threads(exchange, Long.parseLong(threads.group(1)), query);
        } else if (path.equals("/inface/boara/newRecordNum")) {
            sendJson(exchange, 200, new JSONObject().put("newRecordNum",
                    newRecords.getOrDefault(query.getOrDefault("boaraSenderId", ""), 0)));
        } else if (path.equals("/bolt/batchnotice/exist")) {
            batchNotice(exchange, query);
        } else if (path.startsWith("/inface/sdkapi/userconsent")) {
            userConsent(exchange, path, query, headers, json(body));
        } else if (path.equals("/bolt/analytics/eventkeys")) {
            eventKeys(exchange, headers);
        } else if (path.equals("/analytics/logs")) {
            AccountServicesPaths.analyticsLogs(exchange, json(body));
        } else if (path.equals("/bolt/urlcallsettings") || path.equals("/bolt/kakao/guildchat")) {
            AccountServicesPaths.accountServices(this, exchange, path, query, headers);
        } else if (path.startsWith("/push/")) {
            push(exchange, path, json(body));
        } else if (path.startsWith("/bolt/auth/migration/")) {
            migration.route(exchange, path.substring("/bolt/auth/migration".length()), json(body));
        } else if (path.startsWith("/bolt/auth/terms/")) {
            terms.route(exchange, path.substring("/bolt/auth".length()), headers, json(body));
        } else if (path.startsWith("/bolt/auth/")) {
            auth.route(exchange, path.substring("/bolt/auth".length()), query, headers, json(body));
        } else if (path.startsWith("/livestream/")) {
            LivestreamPaths.http(exchange, path, headers, body);
        } else if (path.startsWith("/patch/")) {
            PatchPaths.patch(exchange, path, query, json(body));
        } else if (path.startsWith("/board/") || path.startsWith("/web/") || path.matches("/community/\\d+")) {
            BoardPaths.page(this, exchange, path, query);
        } else if (path.startsWith("/stamp/")) {
            stamp.route(this, exchange, path, json(body));
        } else if (path.startsWith("/lorralor/") && SurveyMediaPaths.handles(path.substring("/lorralor".length()))) {
            surveyMedia.route(this, exchange, path.substring("/lorralor".length()), headers, body);
        } else if (path.startsWith("/lorralor/")) {
            survey.route(exchange, path.substring("/lorralor".length()), json(body));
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

    /**
     * The community of the id, or with id 0 the first one of the country, with its home page and
     * the other communities' countries to change the region to.
     */
    private void community(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        if (request.optString("clientId").isEmpty()) {
            sendJson(exchange, 400, error(4001, "clientId is required"));
            return;
        }
        long id = request.optLong("communityId");
        String country = request.optString("countryCode");
        for (Map.Entry<Long, List<String>> community : communities.entrySet()) {
            if (id == 0 ? community.getValue().contains(country) : community.getKey() == id) {
                JSONArray regionChanges = new JSONArray();
                communities.forEach((otherId, countries) -> {
                    if (!otherId.equals(community.getKey())) {
                        countries.forEach(code -> regionChanges.put(new JSONObject(Map.of("communityId", otherId, "countryCode", code))));
                    }
                });
                sendJson(exchange, 200, new JSONObject().put("communityId", community.getKey())
                        .put("countryCodes", new JSONArray(community.getValue()))
                        .put("communityHome", new JSONObject().put("url", url() + "/community/" + community.getKey()))
                        .put("regionChangeList", regionChanges));
                return;
            }
        }
        sendJson(exchange, 404, error(4004, "No community " + id + " for " + country));
    }

    /**
     * A page of the board's threads that hold the keywords: by pageNo for paginationType PAGE,
     * else after the thread lastKey.
     */
    private void threads(HttpExchange exchange, long boardId, Map<String, String> query) throws IOException, JSONException {
        List<String> board = boards.get(boardId);
        if (board == null) {
            sendJson(exchange, 404, error(4004, "No board " + boardId));
            return;
        }
        String keywords = query.getOrDefault("keywords", "");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).contains(keywords)) {
                found.add(new JSONObject().put("threadId", i + 1).put("title", board.get(i)));
            }
        }
        int size = Integer.parseInt(query.getOrDefault("pageSize", "25"));
        int start = 0;
        if ("PAGE".equals(query.get("paginationType"))) {
            start = (Integer.parseInt(query.getOrDefault("pageNo", "1")) - 1) * size;
        } else if (query.containsKey("lastKey")) {
            String[] lastKeys = query.get("lastKey").split(",\\s*");
            long lastKey = Long.parseLong(lastKeys[lastKeys.length - 1]);
            while (start < found.size() && found.get(start).getLong("threadId") <= lastKey) {
                start++;
            }
        }
        List<JSONObject> page = found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()));
        sendJson(exchange, 200, new JSONObject().put("threads", new JSONArray(page))
                .put("totalElements", found.size()).put("totalPages", (found.size() + size - 1) / size)
                .put("numberOfElements", page.size()));
    }

    private void batchNotice(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String pdid = query.get("pdid");
        if (pdid == null) {
            sendJson(exchange, 400, error(4001, "pdid is required"));
            return;
        }
        sendJson(exchange, 200, new JSONObject().put("exist", batchNotices.contains(Long.parseLong(pdid))));
    }

    /** The consent calls, for a signed-in user only (a request with a guid). */
    private void userConsent(HttpExchange exchange, String path, Map<String, String> query,
                             Map<String, String> headers, JSONObject body) throws IOException, JSONException {
        if (headers.getOrDefault("guid", "").isEmpty()) {
            sendJson(exchange, 401, error(401, "The session is not valid"));
        } else if (path.endsWith("/popup")) {
            Map<String, Object> popup = consentPopups.get(query.getOrDefault("popupType", ""));
            sendJson(exchange, popup == null ? 404 : 200, popup == null
                    ? error(4004, "No pop-up " + query.get("popupType"))
                    : new JSONObject().put("result_set", new JSONObject(popup)));
        } else if (exchange.getRequestMethod().equals("POST")) {
            if (body.optString("userId").isEmpty() || !body.has("isConsent")) {
                sendJson(exchange, 400, error(4001, "userId and isConsent are required"));
                return;
            }
            consents.put(body.getString("userId") + "/" + body.optString("placementCode"), body.getBoolean("isConsent"));
            sendJson(exchange, 200, new JSONObject().put("isConsent", body.getBoolean("isConsent")));
        } else {
            sendJson(exchange, 200, new JSONObject().put("isConsent",
                    consents.get(query.getOrDefault("userId", "") + "/" + query.getOrDefault("placementCode", ""))));
        }
    }

    /** The marketing tools of the service that the request names. */
    private void eventKeys(HttpExchange exchange, Map<String, String> headers) throws IOException, JSONException {
        String serviceId = headers.getOrDefault("x-toy-service-id", "");
        Map<String, Boolean> tools = marketingTools.get(serviceId);
        if (tools == null) {
            sendJson(exchange, 404, error(4004, "No event keys for " + serviceId));
            return;
        }
        JSONObject result = new JSONObject(eventKeySettings.getOrDefault(serviceId, Map.of()));
        sendJson(exchange, 200, new JSONObject().put("errorCode", 0)
                .put("result", result.put("marketingTool", new JSONObject(tools))));
    }

    /** Push calls: each needs its fields; a registration keeps the token of the npsn. */
    private void push(HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        Map<String, List<String>> required = Map.of(
                "/push/register", List.of("pcid", "pushToken", "npsn"),
                "/push/click", List.of("pushId", "messageId"),
                "/push/log", List.of("npsn", "log"),
                "/push/upstream", List.of("buttonInfo", "message"),
                "/push/ack", List.of());
        if (!required.containsKey(path) || body.length() == 0) {
            sendJson(exchange, 400, error(4001, "Nothing to do for " + path + " with " + body));
            return;
        }
        for (String key : required.get(path)) {
            if (body.isNull(key) || body.optString(key).isEmpty()) {
                sendJson(exchange, 400, error(4001, key + " is required"));
                return;
            }
        }
        if (path.equals("/push/register")) {
            pushTokens.put(body.getString("npsn"), body.getString("pushToken"));
        }
        sendJson(exchange, 200, new JSONObject());
    }

    static JSONObject error(int code, String text) {
        return new JSONObject(Map.of("errorCode", code, "errorText", text));
    }

    static JSONObject json(byte[] body) {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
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

    static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
