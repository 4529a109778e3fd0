package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the sign-in service's terms paths under /bolt/auth/terms (the service is not
 * rebuilt): it lists the terms a test gives, each with whether the signed-in user agreed, and
 * records an agreement, which must leave no required term unagreed; with updateToken it issues the
 * user a new token.
 */
public class TermsPaths {
    /** The service's terms: termID, title, contentsURL, isOptional. */
    public final List<JSONObject> terms = new CopyOnWriteArrayList<>();
    /** The terms each user (guid) agreed to. */
    public final Map<String, Set<Integer>> agreed = new ConcurrentHashMap<>();

    private final GameServer server;

    TermsPaths(GameServer server) {
        this.server = server;
    }

    void route(HttpExchange exchange, String path, Map<String, String> headers, JSONObject body)
            throws IOException, JSONException {
        String guid = headers.getOrDefault("guid", "");
        if (!server.auth.tokens.containsKey(guid)) {
            GameServer.sendJson(exchange, 200, GameServer.error(AuthPaths.SESSION_NOT_VALID, "The session is not valid"));
            return;
        }
        Set<Integer> mine = agreed.computeIfAbsent(guid, key -> ConcurrentHashMap.newKeySet());
        if (path.equals("/terms/list")) {
            JSONArray list = new JSONArray();
            for (JSONObject term : terms) {
                list.put(new JSONObject(term.toString()).put("isAgree", mine.contains(term.getInt("termID"))));
            }
            GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0).put("terms", list));
        } else if (path.equals("/terms/agree")) {
            JSONArray ids = body.optJSONArray("termIDs");
            Set<Integer> after = ConcurrentHashMap.newKeySet();
            after.addAll(mine);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                after.add(ids.getInt(i));
            }
            for (JSONObject term : terms) {
                if (!term.optBoolean("isOptional") && !after.contains(term.getInt("termID"))) {
                    GameServer.sendJson(exchange, 200, GameServer.error(4002, "Term " + term.getInt("termID") + " is required"));
                    return;
                }
            }
            mine.addAll(after);
            JSONObject answer = new JSONObject().put("errorCode", 0);
            if (body.optBoolean("updateToken")) {
                String token = UUID.randomUUID().toString();
                server.auth.tokens.put(guid, token);
                answer.put("npToken", token);
            }
            GameServer.sendJson(exchange, 200, answer);
        } else {
            GameServer.send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }
}
