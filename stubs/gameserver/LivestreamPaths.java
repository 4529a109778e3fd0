/*
 * Answers HTTP requests with an echo of what they carried and serves a small hand-written
 * WebSocket peer, with the accept loop and each connection on daemon threads so they never keep
 * the JVM alive.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the livestream's servers, which are the game's and are not rebuilt here. Its HTTP
 * paths (under /livestream/) answer each request with what it carried; its WebSocket peer
 * ({@link SocketPeer}, on a loopback port of its own) sends "ping" on opening, answers "ping" with
 * "pong", echoes every other text, and on "close" closes without a status.
 */
public final class LivestreamPaths {

    private LivestreamPaths() {
    }

    /** The method, path, headers (names in lower case) and body that the request carried. */
    static void http(HttpExchange exchange, String path, Map<String, String> headers, byte[] body)
            throws IOException, JSONException {
        GameServer.sendJson(exchange, 200, new JSONObject().put("method", exchange.getRequestMethod())
                .put("path", path).put("headers", new JSONObject(headers))
                .put("body", new String(body, StandardCharsets.UTF_8)));
    }

    /** The WebSocket peer; each connection is served on a thread of its own. */
    public static final class SocketPeer implements AutoCloseable {
        private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        private static final int TEXT = 1;
        private static final int CLOSE = 8;
        private static final int PING = 9;
        private static final int PONG = 10;

        /** The handshake headers of each connection, names in lower case. */
        public final List<Map<String, String>> handshakes = new CopyOnWriteArrayList<>();
        private final ServerSocket server;

        private SocketPeer(ServerSocket server) {
            this.server = server;
        }

        public static SocketPeer start() throws IOException {
            SocketPeer peer = new SocketPeer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
            daemon(peer::accept);
            return peer;
        }

        public String url() {
            return "ws://127.0.0.1:" + server.getLocalPort() + "/livestream/socket";
        }

        @Override
        public void close() throws IOException {
            server.close();
        }

        private static void daemon(Runnable work) {
            Thread thread = new Thread(work, "livestream-socket-peer");
            thread.setDaemon(true);
            thread.start();
        }

        private void accept() {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket socket) {
            try (socket) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                // The request line is read and dropped, and the handshake never checks the method,
                // the Upgrade header or the version, which a standard WebSocket server rejects
                // when they are wrong.
                readLine(in);
                Map<String, String> headers = new LinkedHashMap<>();
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                handshakes.add(headers);
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
                // No Sec-WebSocket-Protocol header is sent back, so no subprotocol is ever agreed,
                // even when the client asks for one.
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                send(out, TEXT, "ping".getBytes(StandardCharsets.UTF_8));
                while (true) {
                    int first = in.read();
                    int second = in.read();
                    if (first < 0 || second < 0) {
                        return;
                    }
                    int opcode = first & 0x0F;
                    long length = second & 0x7F;
                    int lengthBytes = length == 126 ? 2 : length == 127 ? 8 : 0;
                    if (lengthBytes > 0) {
                        length = 0;
                        for (byte b : in.readNBytes(lengthBytes)) {
                            length = (length << 8) | (b & 0xFF);
                        }
                    }
                    byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : null;
                    byte[] payload = in.readNBytes((int) length);
                    for (int i = 0; mask != null && i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    // Only close, ping and text frames get an answer; binary, pong and
                    // continuation frames are read and dropped, so a fragmented message is never
                    // put back together as a standard WebSocket server would.
                    if (opcode == CLOSE) {
                        send(out, CLOSE, payload);
                        return;
                    } else if (opcode == PING) {
                        send(out, PONG, payload);
                    } else if (opcode == TEXT) {
                        String text = new String(payload, StandardCharsets.UTF_8);
                        if (text.equals("ping")) {
                            send(out, TEXT, "pong".getBytes(StandardCharsets.UTF_8));
                        } else if (text.equals("close")) {
                            // After this close frame the loop goes on reading until the client
                            // closes its side or the stream ends.
                            send(out, CLOSE, new byte[0]);
                        } else {
                            send(out, TEXT, payload);
                        }
                    }
                }
            } catch (IOException | NoSuchAlgorithmException e) {
                // The connection has ended.
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString(StandardCharsets.US_ASCII);
        }

        /** One unmasked, unfragmented frame, as a server sends it. */
        private static void send(OutputStream out, int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xFF);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift) & 0xFF);
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }
}
