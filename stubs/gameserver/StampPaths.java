package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's stamp (store) server paths under /stamp: it issues a stamp for each purchase,
 * verifies the store's purchase against it, and reports its status until the game's server has
 * delivered it. Answers come from what each request carries and the stamps it keeps.
 */
public class StampPaths {
    static final int VERIFIED = 40;
    static final int FINISHED = 50;

    /** Each stamp by its id, in the server's field names. */
    public final Map<String, JSONObject> stamps = new ConcurrentHashMap<>();
    /** The items that the country check refuses. */
    public final Set<String> unpurchasableItems = ConcurrentHashMap.newKeySet();
    /** The product ids that the market (Gamania) lists. */
    public final Set<String> marketProducts = ConcurrentHashMap.newKeySet();
    /** The status the game's server gives a verified stamp when it is polled: delivered by default. */
    public volatile int deliveredStatus = FINISHED;
    private final AtomicInteger nextStamp = new AtomicInteger(1);

    void route(GameServer server, HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        String userId = body.optString("userId");
        JSONObject answer = new JSONObject().put("errorCode", 0);
        switch (path) {
            case "/stamp/enter":
                if (body.optString("ticket").isEmpty() || body.optString("clientId").isEmpty()) {
                    answer = GameServer.error(7102, "ticket and clientId are required");
                } else {
                    answer.put("delivery_v2", true);
                }
                break;
            case "/stamp/check/country":
                answer = userId.isEmpty() ? GameServer.error(7102, "userId is required")
                        : answer.put("is_purchasable", !unpurchasableItems.contains(body.optString("itemCode")));
                break;
            case "/stamp/market/products":
                JSONArray asked = new JSONArray(new String(Base64.getDecoder().decode(body.optString("pids")), StandardCharsets.UTF_8));
                JSONArray listed = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    if (marketProducts.contains(asked.getString(i))) {
                        listed.put(asked.getString(i));
                    }
                }
                answer.put("pids", listed);
                break;
            case "/stamp/product":
                answer.put("product_id", body.optString("productId"))
                        .put("is_purchasable", !unpurchasableItems.contains(body.optString("productId")));
                break;
            case "/stamp/issue":
            case "/stamp/subscription/issue":
                if (userId.isEmpty() || body.optString("productId").isEmpty()) {
                    answer = GameServer.error(7102, "userId and productId are required");
                    break;
                }
                String stampId = "stamp-" + nextStamp.getAndIncrement();
                stamps.put(stampId, new JSONObject().put("stamp_id", stampId).put("user_id", userId)
                        .put("product_id", body.getString("productId")).put("quantity", body.optInt("quantity", 1))
                        .put("market_type", body.optString("marketType")).put("tx_status", 10)
                        .put("subscription", path.contains("subscription")));
                answer.put("stamp_id", stampId);
                break;
            case "/stamp/purchase":
                JSONObject stamp = stamps.get(body.optString("stampId"));
                if (stamp == null || body.optString("purchaseData").isEmpty()) {
                    answer = GameServer.error(7110, "No issued stamp for this purchase: " + body.optString("stampId"));
                    break;
                }
                stamp.put("purchase_data", body.getString("purchaseData")).put("tx_status", VERIFIED)
                        .put("stamp_token", UUID.randomUUID().toString());
                answer.put("stamp_token", stamp.getString("stamp_token")).put("tx_status", VERIFIED);
                break;
            case "/stamp/status":
                JSONObject polled = stamps.get(body.optString("stampId"));
                if (polled == null) {
                    answer = GameServer.error(7110, "No such stamp: " + body.optString("stampId"));
                    break;
                }
                if (polled.getInt("tx_status") == VERIFIED) {
                    polled.put("tx_status", deliveredStatus);
                }
                answer = new JSONObject(polled.toString()).put("errorCode", 0);
                break;
            case "/stamp/restore":
            case "/stamp/purchase/histories":
                String user = path.endsWith("restore") ? userId : body.optString("guid");
                JSONArray found = new JSONArray();
                for (JSONObject each : stamps.values()) {
                    boolean mine = each.getString("user_id").equals(user);
                    if (mine && (path.endsWith("histories") || each.getInt("tx_status") == VERIFIED)) {
                        found.put(each);
                    }
                }
                answer.put(path.endsWith("restore") ? "stamps" : "histories", found);
                break;
            case "/stamp/subscription/link":
                String linked = "stamp-" + nextStamp.getAndIncrement();
                stamps.put(linked, new JSONObject().put("stamp_id", linked).put("user_id", "").put("subscription", true)
                        .put("product_id", body.optString("subscriptionId")).put("tx_status", FINISHED)
                        .put("purchase_data", body.optString("purchaseData")).put("stamp_token", UUID.randomUUID().toString()));
                answer.put("stamp_id", linked).put("stamp_token", stamps.get(linked).getString("stamp_token"));
                break;
            case "/stamp/subscriptions":
                JSONArray active = new JSONArray();
                for (JSONObject each : stamps.values()) {
                    if (each.getString("user_id").equals(userId) && each.getInt("tx_status") == FINISHED
                            && each.optBoolean("subscription")) {
                        active.put(each.getString("product_id"));
                    }
                }
                answer.put("product_ids", active);
                break;
            case "/stamp/finish":
                JSONObject finished = null;
                for (JSONObject each : stamps.values()) {
                    if (each.optString("stamp_token").equals(body.optString("stampToken"))) {
                        finished = each;
                    }
                }
                answer = finished == null ? GameServer.error(7111, "No stamp with this token")
                        : answer.put("stamp_id", finished.put("tx_status", FINISHED).getString("stamp_id"));
                break;
            default:
                GameServer.send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        GameServer.sendJson(exchange, 200, answer);
    }
}
