package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service's account-migration paths under /bolt/auth/migration (the
 * service is not rebuilt): the notice of a previous account, the Arena sign-up, which first asks
 * for the email's verification with a code it "mails" (keeps in codes), and the link of the new
 * member to the previous account, which answers the guid a member is already linked to.
 */
public class MigrationPaths {
    /** The service's answer when a sign-up's email is not verified yet. */
    public static final int NEED_EMAIL_VERIFICATION = 3013;
    /** The last access date of each previous account (guid), as the service keeps it. */
    public final Map<String, String> lastAccessDates = new ConcurrentHashMap<>();
    /** The email of each previous account (guid) at its provider. */
    public final Map<String, String> providerEmails = new ConcurrentHashMap<>();
    /** The verification code last mailed to each email. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The Arena members by email, and the previous account (guid) each is linked to. */
    public final Map<String, String> members = new ConcurrentHashMap<>();
    public final Map<String, String> links = new ConcurrentHashMap<>();

    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final GameServer server;

    MigrationPaths(GameServer server) {
        this.server = server;
    }

    void route(HttpExchange exchange, String path, JSONObject body) throws IOException, JSONException {
        String email = body.optString("email");
        switch (path) {
            case "/notice":
                String prevGuid = body.optString("prevGuid");
                if (prevGuid.isEmpty() || body.optString("token").isEmpty()) {
                    GameServer.sendJson(exchange, 200, GameServer.error(4001, "prevGuid and token are required"));
                    return;
                }
                GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0)
                        .put("email", providerEmails.getOrDefault(prevGuid, ""))
                        .put("lastAccessDate", lastAccessDates.getOrDefault(prevGuid, ""))
                        .put("noticeUrl", server.url() + "/web/migration"));
                break;
            case "/signUp":
                if (email.isEmpty() || body.optString("password").isEmpty()) {
                    GameServer.sendJson(exchange, 200, GameServer.error(4001, "email and password are required"));
                } else if (!verified.contains(email)) {
                    mailCode(email);
                    GameServer.sendJson(exchange, 200, GameServer.error(NEED_EMAIL_VERIFICATION, "Verify the email first"));
                } else {
                    String memberId = members.computeIfAbsent(email, key -> "arena-" + UUID.randomUUID());
                    GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0).put("memberID", memberId));
                }
                break;
            case "/verifyEmail":
                if (!body.optString("code").isEmpty() && body.optString("code").equals(codes.get(email))) {
                    verified.add(email);
                    GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0));
                } else {
                    GameServer.sendJson(exchange, 200, GameServer.error(4003, "The code is not right"));
                }
                break;
            case "/resendCode":
                mailCode(email);
                GameServer.sendJson(exchange, 200, new JSONObject().put("errorCode", 0));
                break;
            case "/link":
                String memberId = body.optString("memberID");
                if (!members.containsValue(memberId)) {
                    GameServer.sendJson(exchange, 200, GameServer.error(4001, "No member " + memberId));
                    return;
                }
                String linked = links.putIfAbsent(memberId, body.optString("prevGuid"));
                JSONObject answer = new JSONObject().put("errorCode", 0);
                if (linked != null && !linked.equals(body.optString("prevGuid"))) {
                    answer.put("linkedGuid", linked);
                }
                GameServer.sendJson(exchange, 200, answer);
                break;
            default:
                GameServer.send(exchange, 404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void mailCode(String email) {
        codes.put(email, String.format("%06d", random.nextInt(1_000_000)));
    }
}
