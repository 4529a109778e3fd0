/*
 * A process-wide holder, created eagerly. MTKVideoChatClient.connect fills it with the application
 * context, the STUN address, the EGL base and itself. factory() reads the context and the EGL
 * base, so connect must run before the first publish or subscribe builds a peer connection. Later
 * calls reuse the cached factory.
 */
package io.lorralor.sdk.mtk_client_rtc;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;

/** What the RTC client's people share: the room's STUN server, the WebRTC factory and the subscribers. */
public class MTKDataStore {
    private static final MTKDataStore INSTANCE = new MTKDataStore();

    public static MTKDataStore getInstance() {
        return INSTANCE;
    }

    public String stunUri;
    public Context context;
    public EglBase eglBase;
    public PeerConnectionFactory pcFactory;
    public MTKVideoChatClient mainSession;
    /**
     * Copy-on-write, so a loop over the list works on a snapshot and is not disturbed by adds or
     * clears made meanwhile.
     */
    public final List<MTKSubscriber> subscribers = new CopyOnWriteArrayList<>();

    /** The factory, made on first use: this is where WebRTC's native library is loaded. */
    synchronized PeerConnectionFactory factory() {
        // It is synchronized, so two first callers cannot both initialize WebRTC. Only the first
        // call initializes, and every later call returns the same factory.
        if (pcFactory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
            // Without an EGL base, the encoder and decoder factories get a null EGL context.
            EglBase.Context eglContext = eglBase == null ? null : eglBase.getEglBaseContext();
            pcFactory = PeerConnectionFactory.builder()
                    .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglContext, true, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglContext))
                    .createPeerConnectionFactory();
        }
        return pcFactory;
    }
}
