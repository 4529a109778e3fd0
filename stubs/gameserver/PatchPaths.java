package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's patch server, which is not rebuilt here: it answers the patch version
 * published for the device's market, and a version's patch data (the files of each file group
 * with their size in bytes).
 */
public final class PatchPaths {

    /** The patch version published for each market. */
    public static final Map<String, String> versions = new ConcurrentHashMap<>();
    /** The files of each file group of each version, with their size in bytes. */
    public static final Map<String, Map<String, Map<String, Long>>> patches = new ConcurrentHashMap<>();

    private PatchPaths() {
    }

    static void patch(HttpExchange exchange, String path, Map<String, String> query, JSONObject body)
            throws IOException, JSONException {
        if (path.equals("/patch/version")) {
            String market = body.optString("market");
            if (body.optString("model").isEmpty() || market.isEmpty()) {
                GameServer.sendJson(exchange, 400, GameServer.error(4001, "The device's model and market are required"));
            } else if (!versions.containsKey(market)) {
                GameServer.sendJson(exchange, 404, GameServer.error(4004, "No patch is published for " + market));
            } else {
                GameServer.sendJson(exchange, 200, new JSONObject().put("version", versions.get(market)));
            }
        } else if (path.equals("/patch/data") && patches.containsKey(query.getOrDefault("version", ""))) {
            String version = query.get("version");
            GameServer.sendJson(exchange, 200, new JSONObject().put("version", version)
                    .put("files", new JSONObject(patches.get(version))));
        } else {
            GameServer.sendJson(exchange, 404, GameServer.error(4004, "No patch data at " + path + " for " + query));
        }
    }
}
