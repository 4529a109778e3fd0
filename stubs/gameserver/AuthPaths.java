package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the sign-in service's paths under /bolt/auth (the service is not rebuilt): it signs
 * accounts up on their first login, answers a session (userId, npsn, npToken) from what the
 * request carries, and keeps the state a test gives an account, answered as the login's error
 * with a pending account that /pending, or the Arena sign-in after a migration, then signs in; a
 * guest bound to a Beanfun account is answered with the account's id as its name. It also serves
 * the NexonPlay and Line sign-in pages, which answer by redirecting to the app's scheme, and the
 * Arena pages.
 */
public class AuthPaths {
    /** The service's answer when the request names no valid session. */
    public static final int SESSION_NOT_VALID = 2101;
    private static final int GUEST = 9999;
    private static final int BEANFUN = 9007;
    private static final int ARENA = 107;
    /** Error codes the service answers by, for the memberId that a test names. */
    public final Map<String, Integer> accountStates = new ConcurrentHashMap<>();
    /** Each account (loginType:memberId) and the user it signs in as. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** The tokens of the signed-in users, by guid. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final AtomicLong nextNpsn = new AtomicLong(1000);
    private final AtomicLong nextGuid = new AtomicLong(7_000_000);
    private final Map<String, String> npsns = new ConcurrentHashMap<>();
    /** Pending sign-ins: guid to the pending token and the account. */
    private final Map<String, String[]> pending = new ConcurrentHashMap<>();
    /** The NexonPlay sign-ins the page answered: request id to token and account. */
    private final Map<String, String[]> nexonPlayTokens = new ConcurrentHashMap<>();

    void route(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> headers,
               JSONObject body) throws IOException, JSONException {
        String guid = headers.getOrDefault("guid", "");
        boolean signedIn = tokens.containsKey(guid);
        switch (path) {
            case "/login":
                login(exchange, body, signedIn ? guid : "");
                break;
            case "/changeAccount":
                if (signedIn) login(exchange, body, guid);
                else GameServer.sendJson(exchange, 200, GameServer.error(SESSION_NOT_VALID, "The session is not valid"));
                break;
            case "/pending":
                String waiting = takePending(body.optString("guid"), body.optString("token"));
                if (waiting == null) {
                    GameServer.sendJson(exchange, 200, GameServer.error(SESSION_NOT_VALID, "No pending sign-in"));
                } else {
                    GameServer.sendJson(exchange, 200, session(waiting, Integer.parseInt(waiting.split(":")[0])));
                }
                break;
            case "/logout":
            case "/deleteCredential":
                if (tokens.remove(guid) == null) {
                    GameServer.sendJson(exchange, 200, GameServer.error(SESSION_NOT_VALID, "The session is not valid"));
                } else {
                    GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0));
                }
                break;
            case "/disconnect":
                String account = body.optString("loginType") + ":";
                boolean linked = signedIn && users.entrySet().removeIf(e -> e.getKey().startsWith(account) && e.getValue().equals(guid));
                GameServer.sendJson(exchange, 200, linked ? new JSONObject().put("errorCode", 0)
                        : GameServer.error(SESSION_NOT_VALID, "No " + account + " account linked to the session"));
                break;
            case "/nexonplay":
                nexonPlayPage(exchange, query);
                break;
            case "/line/oauth":
                linePage(exchange, query);
                break;
            case "/arena/terms":
            case "/arena/policy":
                page(exchange, "<html><body><h1>" + path.substring(7) + "</h1></body></html>");
                break;
            default:
                GameServer.send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Signs the provider's account in: a guest needs its id, the others their provider's token. A
     * Beanfun account that a signed-in guest (signedInGuid) signs in with is bound to that guest; the
     * Arena sign-in after a migration names the pending sign-in (its guid and token) it takes over.
     */
    private void login(HttpExchange exchange, JSONObject body, String signedInGuid) throws IOException, JSONException {
        int loginType = body.optInt("loginType");
        String memberId = body.optString("memberId");
        String token = body.isNull("token") ? "" : body.optString("token");
        if (memberId.isEmpty() || (loginType != GUEST && token.isEmpty())) {
            GameServer.sendJson(exchange, 200, GameServer.error(4001, "memberId and the provider's token are required"));
            return;
        }
        if (loginType == 9006) {
            String[] issued = nexonPlayTokens.remove(memberId);
            if (issued == null || !issued[0].equals(token)) {
                GameServer.sendJson(exchange, 200, GameServer.error(4001, "Unknown NexonPlay sign-in " + memberId));
                return;
            }
            memberId = issued[1];
        }
        if (loginType == ARENA) {
            String migrated = takePending(memberId, token);
            GameServer.sendJson(exchange, 200, migrated == null
                    ? GameServer.error(4001, "No pending sign-in " + memberId) : session(migrated, loginType));
            return;
        }
        String account = loginType + ":" + memberId;
        String guest = users.entrySet().stream().filter(e -> e.getKey().startsWith(GUEST + ":")
                && e.getValue().equals(signedInGuid)).map(Map.Entry::getKey).findFirst().orElse(null);
        if (loginType == BEANFUN && guest != null) {
            users.putIfAbsent(account, signedInGuid);
            GameServer.sendJson(exchange, 200, session(guest, GUEST));
            return;
        }
        Integer state = accountStates.remove(memberId);
        if (state != null) {
            String pendingGuid = String.valueOf(nextGuid.incrementAndGet());
            String pendingToken = UUID.randomUUID().toString();
            pending.put(pendingGuid, new String[]{pendingToken, account});
            GameServer.sendJson(exchange, 200, GameServer.error(state, "The account needs attention")
                    .put("userId", pendingGuid).put("npToken", pendingToken).put("loginType", loginType)
                    .put("prevGuid", users.getOrDefault(account, "")).put("prevMemberId", memberId)
                    .put("prevMemberType", loginType));
            return;
        }
        GameServer.sendJson(exchange, 200, session(account, loginType));
    }

    /** Takes the pending sign-in of guid when token is its token: answers its account, else null. */
    private String takePending(String guid, String token) {
        String[] waiting = pending.get(guid);
        return waiting != null && waiting[0].equals(token) && pending.remove(guid, waiting) ? waiting[1] : null;
    }

    private JSONObject session(String account, int loginType) throws JSONException {
        String guid = users.computeIfAbsent(account, key -> String.valueOf(nextGuid.incrementAndGet()));
        String npsn = npsns.computeIfAbsent(guid, key -> String.valueOf(nextNpsn.incrementAndGet()));
        String token = UUID.randomUUID().toString();
        tokens.put(guid, token);
        JSONObject answer = new JSONObject().put("errorCode", 0).put("userId", guid).put("npsn", Long.parseLong(npsn))
                .put("npToken", token).put("loginType", loginType);
        for (Map.Entry<String, String> user : users.entrySet()) {
            if (user.getValue().equals(guid) && user.getKey().startsWith(BEANFUN + ":")) {
                answer.put("isBindBeanfun", true).put("displayName", user.getKey().substring(5));
            }
        }
        return answer;
    }

    /**
     * The NexonPlay page: the account the user signs in with (account) answers a sign-in to the
     * redirect; without one the user left, which answers an error.
     */
    private void nexonPlayPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String account = query.getOrDefault("account", "");
        String answer;
        if (account.isEmpty()) {
            answer = "errorCode=1";
        } else {
            String requestId = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString();
            nexonPlayTokens.put(requestId, new String[]{token, account});
            answer = "errorCode=0&requestId=" + requestId + "&token=" + token + "&loginType=9006&email="
                    + URLEncoder.encode(account + "@nexonplay.example", StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", query.getOrDefault("redirect_uri", "") + "?" + answer);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * The Line sign-in page: its sign-in link redirects to redirect_uri with the Line account's id
     * and token, its cancel link to the fail address.
     */
    private void linePage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirect = query.getOrDefault("redirect_uri", "");
        String account = query.getOrDefault("account", "line-user");
        String signIn = redirect + "?userId=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&accessToken=line-" + UUID.randomUUID() + "&state=" + query.getOrDefault("state", "");
        page(exchange, "<html><body><a id=\"signin\" href=\"" + signIn + "\">Sign in</a> <a id=\"cancel\" href=\""
                + query.getOrDefault("fail_uri", "") + "\">Cancel</a></body></html>");
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        GameServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
