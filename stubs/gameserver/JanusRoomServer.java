/*
 * Answers Janus signalling requests over a loopback WebSocket, with one counter shared by rooms,
 * sessions and handles, so ids run 1001, 1002 and on, where Janus picks random session and handle
 * ids.
 */
package gameserver;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Janus room server that app tests stream into (not the real server): its
 * WebSocket signalling on 127.0.0.1 ("janus-protocol"): sessions, plug-in handles of the video room
 * and streaming plug-ins, joining a room with its pin, configuring a publisher, watching a mount
 * point (whose offer a test sets) and starting it, trickle, keep-alive and destroy. It relays no media and writes
 * no SDP answers. Every request must carry a token the survey server gave out.
 */
public class JanusRoomServer extends WebSocketServer {
    /** A room the survey server opened for a member, with what its publishers sent. */
    public static class Room {
        public final long id;
        public final String pin;
        public final List<JSONObject> joins = new CopyOnWriteArrayList<>();
        public final List<JSONObject> offers = new CopyOnWriteArrayList<>();

        Room(long id, String pin) {
            this.id = id;
            this.pin = pin;
        }
    }

    public final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    /** The SDP offer of each streaming mount point, as a test sets it. */
    public final Map<Long, String> mountpoints = new ConcurrentHashMap<>();
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<Long, Map<Long, String>> sessions = new ConcurrentHashMap<>();
    private final Map<Long, Room> joined = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final CountDownLatch started = new CountDownLatch(1);

    JanusRoomServer() {
        super(new InetSocketAddress("127.0.0.1", 0),
                Collections.singletonList(new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("janus-protocol")))));
        setReuseAddr(true);
    }

    static JanusRoomServer open() throws InterruptedException {
        JanusRoomServer server = new JanusRoomServer();
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        return server;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public Room createRoom(String pin, String token) {
        Room room = new Room(ids.incrementAndGet(), pin);
        rooms.put(room.id, room);
        tokens.add(token);
        return room;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject message = new JSONObject(text);
            received.add(message);
            String transaction = message.optString("transaction");
            long session = message.optLong("session_id");
            Map<Long, String> handles = sessions.get(session);
            String request = message.optString("janus");
            // Every request, create included, must carry a token that createRoom added, whereas
            // Janus checks tokens only when its token authentication is turned on.
            if (!tokens.contains(message.optString("token"))) {
                conn.send(error(transaction, 403, "Unauthorized request (wrong or missing secret/token)"));
            } else if (request.equals("create")) {
                long id = ids.incrementAndGet();
                sessions.put(id, new ConcurrentHashMap<>());
                conn.send(reply("success", transaction).put("data", new JSONObject().put("id", id)).toString());
            } else if (handles == null) {
                conn.send(error(transaction, 458, "No such session " + session));
            } else if (request.equals("attach")) {
                String plugin = message.optString("plugin");
                if (!plugin.equals("janus.plugin.videoroom") && !plugin.equals("janus.plugin.streaming")) {
                    conn.send(error(transaction, 460, "No such plugin " + plugin));
                    return;
                }
                long handle = ids.incrementAndGet();
                handles.put(handle, plugin);
                conn.send(reply("success", transaction).put("data", new JSONObject().put("id", handle)).toString());
            } else if (request.equals("message")) {
                long handle = message.optLong("handle_id");
                String plugin = handles.get(handle);
                if (plugin == null) {
                    conn.send(error(transaction, 459, "No such handle " + handle));
                    return;
                }
                conn.send(reply("ack", transaction).toString());
                pluginMessage(conn, session, handle, plugin, transaction, message);
            } else if (request.equals("trickle") || request.equals("keepalive")) {
                // Keep-alives only get an ack, and sessions here never expire, unlike Janus, which
                // drops a session left idle past its timeout.
                conn.send(reply("ack", transaction).toString());
            } else if (request.equals("destroy")) {
                sessions.remove(session);
                conn.send(reply("success", transaction).toString());
            } else {
                conn.send(error(transaction, 453, "Unknown request '" + request + "'"));
            }
        } catch (JSONException e) {
            conn.send("{\"janus\":\"error\",\"error\":{\"code\":455,\"reason\":\"" + e.getMessage().replace('"', '\'') + "\"}}");
        }
    }

    /** The plug-in's event for a join, configure or watch request. */
    private void pluginMessage(WebSocket conn, long session, long handle, String plugin, String transaction, JSONObject message)
            throws JSONException {
        JSONObject body = message.getJSONObject("body");
        JSONObject data = new JSONObject();
        JSONObject jsep = null;
        String request = body.optString("request");
        Room room = rooms.get(body.optLong("room"));
        if (plugin.equals("janus.plugin.videoroom") && request.equals("join")) {
            if (room == null) {
                data.put("videoroom", "event").put("error_code", 426).put("error", "No such room (" + body.optLong("room") + ")");
            } else if (!room.pin.equals(body.optString("pin"))) {
                data.put("videoroom", "event").put("error_code", 433).put("error", "Unauthorized (wrong pin)");
            } else {
                room.joins.add(body);
                joined.put(handle, room);
                // The id sent back is the handle id, where the Janus video room gives the
                // publisher an id of its own unless the join names one, and the publisher list is
                // always empty here even when others have joined the room.
                data.put("videoroom", "joined").put("room", room.id).put("id", handle).put("publishers", new org.json.JSONArray());
            }
        } else if (plugin.equals("janus.plugin.videoroom") && request.equals("configure")) {
            Room publishing = joined.get(handle);
            if (publishing == null) {
                data.put("videoroom", "event").put("error_code", 425).put("error", "Not in a room");
            } else {
                publishing.offers.add(message.optJSONObject("jsep") == null ? new JSONObject() : message.getJSONObject("jsep"));
                data.put("videoroom", "event").put("configured", "ok");
            }
        } else if (plugin.equals("janus.plugin.streaming") && request.equals("watch")) {
            String sdp = mountpoints.get(body.optLong("id"));
            if (sdp == null) {
                data.put("streaming", "event").put("error_code", 455).put("error", "No such mountpoint (" + body.optLong("id") + ")");
            } else {
                data.put("streaming", "event").put("result", new JSONObject().put("status", "preparing"));
                jsep = new JSONObject().put("type", "offer").put("sdp", sdp);
            }
        } else if (plugin.equals("janus.plugin.streaming") && request.equals("start")) {
            data.put("streaming", "event").put("result", new JSONObject().put("status", "starting"));
        } else {
            data.put("error_code", 499).put("error", "Unknown request '" + request + "'");
        }
        JSONObject event = reply("event", transaction).put("session_id", session).put("sender", handle)
                .put("plugindata", new JSONObject().put("plugin", plugin).put("data", data));
        if (jsep != null) {
            event.put("jsep", jsep);
        }
        conn.send(event.toString());
    }

    private static JSONObject reply(String kind, String transaction) throws JSONException {
        return new JSONObject().put("janus", kind).put("transaction", transaction);
    }

    private static String error(String transaction, int code, String reason) throws JSONException {
        return reply("error", transaction).put("error", new JSONObject().put("code", code).put("reason", reason)).toString();
    }
}
