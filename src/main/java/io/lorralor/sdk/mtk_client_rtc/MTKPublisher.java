/*
 * Builds the local side of a publish. makeScreenPublisher fixes the projection grant, and the
 * setters choose which tracks go out. The client's publish then calls start on its executor. start
 * creates a peer connection from the shared factory, adds a screen track and an audio track under
 * one stream id, and passes the offer to the client's configure. The room's answer comes back
 * through receiveAnswer. stop releases the capturer and closes the connection.
 */
package io.lorralor.sdk.mtk_client_rtc;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import java.util.Collections;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/** Publishes the device's screen (and, when allowed, the microphone) into the room. */
public class MTKPublisher extends MTKPerson {
    /**
     * The media-projection result Intent, passed straight to ScreenCapturerAndroid in start.
     */
    private final Intent projectionData;
    private final Runnable onProjectionStopped;
    /**
     * Both flags default to true. start reads them once, so the setters only matter before
     * publish.
     */
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private VideoCapturer capturer;

    private MTKPublisher(Intent projectionData, Runnable onProjectionStopped) {
        this.projectionData = projectionData;
        this.onProjectionStopped = onProjectionStopped;
    }

    /** A publisher of the screen that the media-projection result grants; the callback runs when the projection stops. */
    public static MTKPublisher makeScreenPublisher(Intent projectionData, Runnable onProjectionStopped) {
        MTKPublisher publisher = new MTKPublisher(projectionData, onProjectionStopped);
        publisher.videoType = StreamVideoType.screen;
        return publisher;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    /** Builds the tracks and the offer, which the client sends with the publisher's configure request. */
    void start(MTKVideoChatClient client, PeerConnection.RTCConfiguration config) {
        // factory() needs connect to have filled the store; the store's context is used below for
        // the capturer and the display size.
        MTKDataStore store = MTKDataStore.getInstance();
        PeerConnectionFactory factory = store.factory();
        // false means no data channel. Passing the client as the session routes this connection's
        // ICE candidates through its trickle.
        pcClient = new MTKPeerConnectionClient(store.context, factory, config, client, false);
        if (publishVideo) {
            // onStop runs the caller's callback when the projection ends.
            capturer = new ScreenCapturerAndroid(projectionData, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    onProjectionStopped.run();
                }
            });
            // true marks the source as a screencast.
            VideoSource source = factory.createVideoSource(true);
            // This dereferences store.eglBase, so publishing video requires an EGL base on the
            // builder. Otherwise it throws, and publish reports the error through fail.
            capturer.initialize(SurfaceTextureHelper.create("MTKScreenCapture", store.eglBase.getEglBaseContext()), store.context,
                    source.getCapturerObserver());
            DisplayMetrics metrics = store.context.getResources().getDisplayMetrics();
            // The capture size is the full display in pixels at 15 frames per second; for example,
            // a 1080×2400 display is captured at 1080×2400.
            capturer.startCapture(metrics.widthPixels, metrics.heightPixels, 15);
            // Video and audio share the stream id "mtk", so the far side groups them as one
            // stream.
            pcClient.peerConnection.addTrack(factory.createVideoTrack("screen", source), Collections.singletonList("mtk"));
        }
        if (publishAudio) {
            pcClient.peerConnection.addTrack(factory.createAudioTrack("audio", factory.createAudioSource(new MediaConstraints())),
                    Collections.singletonList("mtk"));
        }
        // One observer serves both the offer creation and the local description set below. A
        // failure of either goes to client.fail.
        pcClient.peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                // configure is called right after setLocalDescription is issued, without waiting
                // for onSetSuccess.
                pcClient.peerConnection.setLocalDescription(this, offer);
                client.configure(MTKPublisher.this, offer, publishAudio, publishVideo);
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String error) {
                client.fail(error);
            }

            @Override
            public void onSetFailure(String error) {
                client.fail(error);
            }
        }, new MediaConstraints());
    }

    /** The room's answer to the offer. */
    void receiveAnswer(String sdp) {
        // The answer is applied as the remote description. A failure is only logged and not passed
        // to the listener.
        pcClient.peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription description) {
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                Util.Log.d("answer not taken: " + error);
            }
        }, new SessionDescription(SessionDescription.Type.ANSWER, sdp));
    }

    /**
     * Works even if start never ran, since capturer and pcClient are checked for null. The
     * capturer is stopped before it is disposed.
     */
    void stop() {
        if (capturer != null) {
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            capturer.dispose();
            capturer = null;
        }
        if (pcClient != null && pcClient.peerConnection != null) {
            pcClient.peerConnection.close();
        }
    }
}
