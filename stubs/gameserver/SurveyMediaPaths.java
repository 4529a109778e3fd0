package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the survey module's media servers, under /lorralor: the storage bucket that takes
 * uploaded answers (PUT /upload/FOLDER/NAME, GET /files/FOLDER/NAME), the recording and image
 * objects made from an uploaded file (Parse functions and SDK paths), and the app test's streaming
 * room (/turnOnStreaming), opened on the Janus stand-in (JanusRoomServer) for the member the
 * request names.
 */
public class SurveyMediaPaths implements AutoCloseable {
    /** Uploaded files by key (FOLDER/NAME). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The recording and image objects by object id. */
    public final Map<String, JSONObject> objects = new ConcurrentHashMap<>();
    /** The STUN server the rooms name. */
    public String stunUrl = "stun:127.0.0.1:3478";
    private JanusRoomServer janus;
    private final AtomicInteger ids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    static boolean handles(String path) {
        String function = path.replaceFirst("^/functions/", "/");
        return path.startsWith("/upload/") || path.startsWith("/files/") || function.equals("/makeRecordingS3Object")
                || function.equals("/makeUserUploadS3Image") || function.equals("/turnOnStreaming");
    }

    /** The Janus stand-in, started with the first room. */
    public synchronized JanusRoomServer janus() throws IOException {
        if (janus == null) {
            try {
                janus = JanusRoomServer.open();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return janus;
    }

    void route(GameServer server, HttpExchange exchange, String path, Map<String, String> headers, byte[] body)
            throws IOException, JSONException {
        boolean parse = path.startsWith("/functions/");
        String function = path.replaceFirst("^/functions/", "/");
        if (path.startsWith("/upload/")) {
            String key = path.substring("/upload/".length());
            files.put(key, body);
            GameServer.sendJson(exchange, 200, new JSONObject().put("bucket", "survey-answers").put("key", key)
                    .put("url", server.url() + "/lorralor/files/" + key).put("size", body.length));
        } else if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring("/files/".length()));
            GameServer.send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        } else if (function.equals("/turnOnStreaming")) {
            turnOn(exchange, headers);
        } else {
            JSONObject request = GameServer.json(body);
            JSONObject s3Info = request.optJSONObject("s3Info");
            if (s3Info == null || !files.containsKey(s3Info.optString("key"))) {
                GameServer.sendJson(exchange, 404, new JSONObject().put("code", 101).put("error", "No uploaded file for " + function));
                return;
            }
            boolean recording = function.equals("/makeRecordingS3Object");
            JSONObject object = new JSONObject(request.toString()).put("url", s3Info.getString("url")).put("s3Info", JSONObject.NULL)
                    .put("objectId", (recording ? "rec" : "img") + ids.incrementAndGet())
                    .put("className", recording ? "Recording" : "UserImageUpload");
            objects.put(object.getString("objectId"), object);
            // The SDK's image upload reads the object itself; the other calls read it as the result.
            GameServer.sendJson(exchange, 200, parse || recording ? new JSONObject().put("result", object) : object);
        }
    }

    /** A new room for the member the request's headers name, with its own pin and token. */
    private void turnOn(HttpExchange exchange, Map<String, String> headers) throws IOException, JSONException {
        String member = headers.get("nexon-member-sn");
        if (member == null || member.isEmpty()) {
            GameServer.sendJson(exchange, 401, new JSONObject().put("code", 209).put("error", "No member"));
            return;
        }
        String token = Long.toHexString(random.nextLong());
        JanusRoomServer.Room room = janus().createRoom(Integer.toString(1000 + random.nextInt(9000)), token);
        GameServer.sendJson(exchange, 200, new JSONObject().put("bucketName", "app-test-recordings").put("socketUrl", janus().url())
                .put("id", room.id).put("pin", room.pin).put("stunUrlStr", stunUrl).put("apiToken", token));
    }

    @Override
    public synchronized void close() {
        if (janus != null) {
            try {
                janus.stop(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
