/*
 * Drives one Janus session over a single WebSocket. When the socket opens, it creates a session,
 * starts a 25-second keepalive, attaches the videoroom plug-in and joins the room. Each outgoing
 * message gets a fresh UUID transaction. Replies that need handling wait in a map until the
 * matching success arrives. Plug-in events are routed by their sender handle to the person
 * registered for it. All signalling runs on one shared single-thread executor, so the session id,
 * handles and maps change in a fixed order.
 */
package io.lorralor.sdk.mtk_client_rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * A client of a Janus room server over its WebSocket ("janus-protocol"): it makes a session, joins
 * the room as a publisher with the room's pin, publishes into it, and subscribes to a streaming
 * mount point. The listener hears the state changes and errors.
 */
public class MTKVideoChatClient {
    /** Signalling and WebRTC work run one at a time here. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public enum MTKVideoChatClientState { connecting, connected, disconnected }

    /**
     * Called on whichever thread set the state or failed: connect's caller, the OkHttp thread
     * through onFailure, or the executor.
     */
    public interface MTKRTCClientCoreListener {
        void onChangedClientState(MTKVideoChatClient client, MTKVideoChatClientState state);

        void onError(MTKVideoChatClient client, Util.MTKError error);
    }

    /**
     * Handles the success reply to one transaction. A JSONException it throws is caught in receive
     * and passed to fail.
     */
    private interface Reply {
        void on(JSONObject message) throws JSONException;
    }

    /**
     * The client keeps the Builder itself, not a copy, so setters called after build change what
     * later requests send.
     */
    private final Builder config;
    /**
     * Transaction id to reply handler. Only sends that pass a reply are stored, and an entry
     * leaves the map when a success or error with that id arrives.
     */
    private final Map<String, Reply> transactions = new ConcurrentHashMap<>();
    /**
     * Handle id to person. Events are looked up here by their "sender" field, and trickle scans it
     * for the owner of a peer connection.
     */
    private final Map<Long, MTKPerson> people = new ConcurrentHashMap<>();
    private WebSocket socket;
    /**
     * This scheduler only posts keepalives to the executor, so they never interleave with other
     * sends.
     */
    private ScheduledExecutorService keepAlive;
    /**
     * 0 until the create reply arrives. While it is 0, janus() leaves out session_id and
     * disconnect sends no destroy.
     */
    private long sessionId;
    /**
     * The videoroom handle from attach. It stays 0 until join runs, so publish must wait for the
     * join.
     */
    private long publisherHandle;
    private MTKPublisher publisher;
    /**
     * volatile because onFailure reads it on the OkHttp thread.
     */
    private volatile MTKVideoChatClientState state = MTKVideoChatClientState.disconnected;

    private MTKVideoChatClient(Builder config) {
        this.config = config;
    }

    public MTKVideoChatClientState getState() {
        return state;
    }

    /**
     * The store is filled before the socket opens, so factory() finds the context and EGL base by
     * the time anything is published.
     */
    public void connect() {
        MTKDataStore store = MTKDataStore.getInstance();
        store.context = config.context.getApplicationContext();
        store.stunUri = config.stunUri;
        store.eglBase = config.eglBase;
        store.mainSession = this;
        setState(MTKVideoChatClientState.connecting);
        // The header asks the server for the janus-protocol subprotocol.
        Request request = new Request.Builder().url(config.socketURL).header("Sec-WebSocket-Protocol", "janus-protocol").build();
        socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // OkHttp calls these on its own thread. Each one is posted to the executor so that
                // session setup and message handling run in order.
                executor.execute(MTKVideoChatClient.this::createSession);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                executor.execute(() -> receive(text));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Once disconnect has set the state, socket failures are no longer reported.
                if (state != MTKVideoChatClientState.disconnected) {
                    fail("room server: " + t);
                }
            }
        });
    }

    /** Leaves the room: the session is destroyed, the socket closed and the peer connections closed. */
    public void disconnect() {
        // The state is set before the cleanup is queued. A second call then returns at once, and
        // failures while the socket closes stay silent.
        if (state == MTKVideoChatClientState.disconnected) {
            return;
        }
        setState(MTKVideoChatClientState.disconnected);
        // The order matters. Keepalives stop first so none follows the destroy. Then the publisher
        // and subscribers close their connections, the session is destroyed if one was created,
        // and the socket closes with the normal closure code 1000.
        executor.execute(() -> {
            if (keepAlive != null) {
                keepAlive.shutdownNow();
            }
            if (publisher != null) {
                publisher.stop();
            }
            for (MTKSubscriber subscriber : MTKDataStore.getInstance().subscribers) {
                subscriber.unsubscribe();
            }
            MTKDataStore.getInstance().subscribers.clear();
            try {
                if (sessionId != 0) {
                    send(janus("destroy"), null);
                }
            } catch (JSONException ignored) {
            }
            socket.close(1000, "disconnect");
        });
    }

    /** Publishes into the room this client joined. */
    public void publish(MTKPublisher publisher) {
        // A null publisher is ignored.
        if (publisher == null) {
            return;
        }
        executor.execute(() -> {
            // The publisher is registered under the videoroom handle before start, so the
            // candidates its connection gathers can be matched in trickle. Any throwable from
            // start, such as a missing EGL base, goes to fail.
            this.publisher = publisher;
            publisher.handleId = publisherHandle;
            people.put(publisherHandle, publisher);
            try {
                publisher.start(this, rtcConfiguration());
            } catch (Throwable t) {
                fail("publish: " + t);
            }
        });
    }

    /** Watches a streaming mount point; its offer goes to a new subscriber. */
    public void subscribe(long mountpointId) {
        // Every call attaches a new streaming handle, separate from the videoroom handle.
        executor.execute(() -> attach("janus.plugin.streaming", handle -> {
            MTKSubscriber subscriber = new MTKSubscriber();
            subscriber.handleId = handle;
            subscriber.mountpointId = mountpointId;
            subscriber.userName = config.userId;
            subscriber.videoType = MTKPerson.StreamVideoType.screen;
            // The subscriber is registered under its handle before "watch" is sent, so the offer
            // event that follows finds it in people.
            people.put(handle, subscriber);
            MTKDataStore.getInstance().subscribers.add(subscriber);
            message(handle, new JSONObject().put("request", "watch").put("id", mountpointId), null);
        }));
    }

    /**
     * Sends the publisher's offer as the jsep of a configure request. The audio and video flags
     * come from the publisher's settings.
     */
    void configure(MTKPublisher publisher, SessionDescription offer, boolean audio, boolean video) {
        executor.execute(() -> {
            try {
                message(publisher.handleId, new JSONObject().put("request", "configure").put("audio", audio).put("video", video),
                        new JSONObject().put("type", "offer").put("sdp", offer.description));
            } catch (JSONException e) {
                fail(e.toString());
            }
        });
    }

    /** Starts the subscriber's stream with its answer to the mount point's offer. */
    void start(MTKSubscriber subscriber, SessionDescription answer) {
        executor.execute(() -> {
            try {
                message(subscriber.handleId, new JSONObject().put("request", "start"),
                        new JSONObject().put("type", "answer").put("sdp", answer.description));
                // This is set once the request is handed to the socket, not when the server
                // confirms the start.
                subscriber.streamState = true;
            } catch (JSONException e) {
                fail(e.toString());
            }
        });
    }

    /** Sends a candidate of the person that owns this peer connection, or the end of its candidates. */
    void trickle(MTKPeerConnectionClient pcClient, IceCandidate candidate) {
        executor.execute(() -> {
            // The person is matched by the identity of the peer connection client. If no person
            // owns it, nothing is sent.
            for (MTKPerson person : people.values()) {
                if (person.pcClient == pcClient) {
                    try {
                        // For example, a candidate with sdpMid "0" and index 0 is sent as
                        // {"sdpMid":"0","sdpMLineIndex":0,"candidate":…}, and the end of gathering
                        // is sent as {"completed":true}.
                        JSONObject body = candidate == null ? new JSONObject().put("completed", true)
                                : new JSONObject().put("sdpMid", candidate.sdpMid).put("sdpMLineIndex", candidate.sdpMLineIndex)
                                .put("candidate", candidate.sdp);
                        send(janus("trickle").put("handle_id", person.handleId).put("candidate", body), null);
                    } catch (JSONException e) {
                        fail(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Logs the message and tells the listener. The state is not changed and nothing is closed.
     */
    void fail(String message) {
        Util.Log.d("error: " + message);
        if (config.coreListener != null) {
            config.coreListener.onError(this, new Util.MTKError(message));
        }
    }

    /**
     * The listener hears every call, even when the state is unchanged.
     */
    private void setState(MTKVideoChatClientState state) {
        this.state = state;
        if (config.coreListener != null) {
            config.coreListener.onChangedClientState(this, state);
        }
    }

    /**
     * Builds a single ICE server from the builder's STUN address, with Unified Plan semantics.
     */
    private PeerConnection.RTCConfiguration rtcConfiguration() {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(PeerConnection.IceServer.builder(config.stunUri).createIceServer());
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        return rtcConfig;
    }

    private void createSession() {
        try {
            JSONObject create = janus("create");
            // apisecret is added only to the create request, and only when it is non-empty.
            if (config.secret != null && !config.secret.isEmpty()) {
                create.put("apisecret", config.secret);
            }
            // The reply's data.id becomes the session id used by every later message. Keepalives
            // start 25 seconds later and repeat every 25 seconds. Their JSON errors are ignored.
            send(create, reply -> {
                sessionId = reply.getJSONObject("data").getLong("id");
                keepAlive = Executors.newSingleThreadScheduledExecutor();
                keepAlive.scheduleAtFixedRate(() -> executor.execute(() -> {
                    try {
                        send(janus("keepalive"), null);
                    } catch (JSONException ignored) {
                    }
                }), 25, 25, TimeUnit.SECONDS);
                // Joining happens only after the session exists, inside this reply.
                attach("janus.plugin.videoroom", this::join);
            });
        } catch (JSONException e) {
            fail(e.toString());
        }
    }

    private interface Attached {
        void on(long handle) throws JSONException;
    }

    /**
     * The reply's data.id is the new plug-in handle. The callback runs on the executor, because
     * receive does.
     */
    private void attach(String plugin, Attached attached) {
        try {
            send(janus("attach").put("plugin", plugin), reply -> attached.on(reply.getJSONObject("data").getLong("id")));
        } catch (JSONException e) {
            fail(e.toString());
        }
    }

    /** Joins the room as its publisher; the room's recording details go with the request. */
    private void join(long handle) throws JSONException {
        // The handle is saved before the request goes out. The room answers with a "joined" event,
        // which sets the state to connected.
        publisherHandle = handle;
        // If a builder value is null, its key is left out, because JSONObject.put with a null
        // value removes the name. A null pin therefore sends no pin at all.
        JSONObject body = new JSONObject().put("request", "join").put("ptype", "publisher").put("room", config.roomId)
                .put("pin", config.roomPin).put("display", config.userId)
                .put("metadata", new JSONObject().put("bucket", config.bucket).put("sessionId", config.sId)
                        .put("baseFeature", config.baseFeature).put("targetServer", config.targetServer)
                        .put("projectId", config.projectId).put("roomType", config.roomType).put("roomToken", config.roomToken)
                        .put("microphone", config.isMicrophoneAllowed));
        message(handle, body, null);
    }

    /**
     * Wraps a plug-in request in a "message" envelope for the handle. The jsep is added only when
     * one is given.
     */
    private void message(long handle, JSONObject body, JSONObject jsep) throws JSONException {
        JSONObject message = janus("message").put("handle_id", handle).put("body", body);
        if (jsep != null) {
            message.put("jsep", jsep);
        }
        send(message, null);
    }

    /**
     * session_id is added once the session is known, and token only when non-empty. This way
     * create carries neither.
     */
    private JSONObject janus(String request) throws JSONException {
        JSONObject message = new JSONObject().put("janus", request);
        if (sessionId != 0) {
            message.put("session_id", sessionId);
        }
        if (config.apiToken != null && !config.apiToken.isEmpty()) {
            message.put("token", config.apiToken);
        }
        return message;
    }

    /**
     * The handler is stored before the message leaves, so no reply can arrive for an unknown
     * transaction. put adds the transaction id to the caller's object.
     */
    private void send(JSONObject message, Reply reply) throws JSONException {
        String transaction = UUID.randomUUID().toString();
        if (reply != null) {
            transactions.put(transaction, reply);
        }
        socket.send(message.put("transaction", transaction).toString());
    }

    /** A reply to a transaction, or an event of a plug-in handle. */
    private void receive(String text) {
        try {
            JSONObject message = new JSONObject(text);
            String kind = message.getString("janus");
            // An error drops any waiting handler and reports the reason. A success runs its
            // handler once and removes it. Any other kind, such as an ack, is ignored, and a
            // success whose transaction has no handler is dropped.
            if ("error".equals(kind)) {
                transactions.remove(message.optString("transaction"));
                fail(message.getJSONObject("error").optString("reason"));
            } else if ("success".equals(kind)) {
                Reply reply = transactions.remove(message.optString("transaction"));
                if (reply != null) {
                    reply.on(message);
                }
            } else if ("event".equals(kind)) {
                event(message);
            } else if ("hangup".equals(kind)) {
                fail("hangup: " + message.optString("reason"));
            }
        } catch (Throwable t) {
            fail(t.toString());
        }
    }

    /**
     * Routes a plug-in event. The checks run in order: an error in data wins, then a videoroom
     * "joined", then an answer for the publisher, then an offer for any known person. An event
     * matching none of these is ignored.
     */
    private void event(JSONObject message) throws JSONException {
        JSONObject plugin = message.getJSONObject("plugindata");
        JSONObject data = plugin.getJSONObject("data");
        JSONObject jsep = message.optJSONObject("jsep");
        MTKPerson person = people.get(message.optLong("sender"));
        if (data.has("error")) {
            fail(data.getString("error"));
        } else if ("joined".equals(data.optString("videoroom"))) {
            setState(MTKVideoChatClientState.connected);
        } else if (jsep != null && "answer".equals(jsep.optString("type")) && person instanceof MTKPublisher) {
            ((MTKPublisher) person).receiveAnswer(jsep.getString("sdp"));
        } else if (jsep != null && "offer".equals(jsep.optString("type")) && person != null) {
            // Both flags are passed as false; the plug-in name lets the person tell which plug-in
            // sent the offer.
            person.receiveOffer(message, jsep.getString("sdp"), false, false, plugin.getString("plugin"));
        }
    }

    /**
     * Each setter returns the builder for chaining. Fields never set stay null, 0 or false, so
     * isMicrophoneAllowed is false unless set.
     */
    public static class Builder {
        private Context context;
        private String bucket;
        private String socketURL;
        private long roomId;
        private String roomPin;
        private String stunUri;
        private String secret;
        private EglBase eglBase;
        private String sId;
        private String apiToken;
        private String baseFeature;
        private MTKRTCClientCoreListener coreListener;
        private String targetServer;
        private String userId;
        private String projectId;
        private String roomType;
        private String roomToken;
        private boolean isMicrophoneAllowed;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder socketURL(String socketURL) {
            this.socketURL = socketURL;
            return this;
        }

        public Builder roomId(long roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder roomPin(String roomPin) {
            this.roomPin = roomPin;
            return this;
        }

        public Builder stunUri(String stunUri) {
            this.stunUri = stunUri;
            return this;
        }

        public Builder secret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder eglBase(EglBase eglBase) {
            this.eglBase = eglBase;
            return this;
        }

        public Builder sId(String sId) {
            this.sId = sId;
            return this;
        }

        public Builder apiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public Builder baseFeature(String baseFeature) {
            this.baseFeature = baseFeature;
            return this;
        }

        public Builder coreListener(MTKRTCClientCoreListener coreListener) {
            this.coreListener = coreListener;
            return this;
        }

        public Builder targetServer(String targetServer) {
            this.targetServer = targetServer;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder roomType(String roomType) {
            this.roomType = roomType;
            return this;
        }

        public Builder roomToken(String roomToken) {
            this.roomToken = roomToken;
            return this;
        }

        public Builder isMicrophoneAllowed(boolean isMicrophoneAllowed) {
            this.isMicrophoneAllowed = isMicrophoneAllowed;
            return this;
        }

        /** No client without a context, the room's socket and its STUN server. */
        public MTKVideoChatClient build() {
            // build returns null rather than throwing when a required field is missing, so callers
            // must check its result.
            if (context == null || socketURL == null || stunUri == null) {
                return null;
            }
            return new MTKVideoChatClient(this);
        }
    }
}
