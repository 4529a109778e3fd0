package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * The stand-in game server's analytics, URL-call settings and Kakao guild chat paths.
 */
final class AccountServicesPaths {

    private AccountServicesPaths() {
    }

    /** Takes a batch of logs of a service; each needs its type. */
    static void analyticsLogs(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        JSONArray logs = body.optJSONArray("logs");
        if (body.optString("serviceId").isEmpty() || logs == null) {
            GameServer.sendJson(exchange, 400, GameServer.error(4001, "serviceId and logs are required"));
            return;
        }
        for (int i = 0; i < logs.length(); i++) {
            if (logs.getJSONObject(i).optString("type").isEmpty()) {
                GameServer.sendJson(exchange, 400, GameServer.error(4001, "Log " + i + " has no type"));
                return;
            }
        }
        GameServer.sendJson(exchange, 200, new JSONObject().put("received", logs.length()));
    }

    /** The URL-call settings and the guild chat, for a signed-in user only (a request with a guid). */
    static void accountServices(GameServer server, HttpExchange exchange, String path, Map<String, String> query,
                                Map<String, String> headers) throws IOException, JSONException {
        if (headers.getOrDefault("guid", "").isEmpty()) {
            GameServer.sendJson(exchange, 401, GameServer.error(2101, "The session is not valid"));
        } else if (path.endsWith("/urlcallsettings")) {
            urlCallSettings(server, exchange, query);
        } else {
            kakaoGuildChat(server, exchange, query);
        }
    }

    /** The settings of each placement asked for that has some. */
    private static void urlCallSettings(GameServer server, HttpExchange exchange, Map<String, String> query)
            throws IOException, JSONException {
        String ids = query.getOrDefault("placementIds", "");
        if (ids.isEmpty()) {
            GameServer.sendJson(exchange, 400, GameServer.error(4001, "placementIds is required"));
            return;
        }
        JSONArray settings = new JSONArray();
        for (String id : ids.split(",")) {
            Map<String, String> setting = server.urlCallSettings.get(id);
            if (setting != null) {
                settings.put(new JSONObject(setting).put("placementId", id));
            }
        }
        GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0)
                .put("result", new JSONObject().put("urlCallSettings", settings)));
    }

    /** Creates the guild's chat with a Kakao token that is still valid. */
    private static void kakaoGuildChat(GameServer server, HttpExchange exchange, Map<String, String> query)
            throws IOException, JSONException {
        String token = query.getOrDefault("kakaoAccessToken", "");
        if (token.isEmpty() || server.expiredKakaoTokens.contains(token)) {
            GameServer.sendJson(exchange, 200, GameServer.error(2402, "The Kakao token is not valid"));
            return;
        }
        String guildId = query.getOrDefault("guildId", "");
        if (guildId.isEmpty()) {
            GameServer.sendJson(exchange, 400, GameServer.error(4001, "guildId is required"));
            return;
        }
        server.kakaoGuildChats.put(guildId, query);
        GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0).put("errorText", "")
                .put("errorDetail", server.url() + "/kakao/guildchat/" + guildId));
    }
}
