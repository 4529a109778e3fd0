/*
 * Owns one WebRTC peer connection and is also its observer. It forwards three events to the owning
 * MTKVideoChatClient: each gathered ICE candidate, the end of gathering, and an ICE failure.
 * Candidates go to trickle, which finds the person whose pcClient is this object. The other
 * observer callbacks do nothing.
 */
package io.lorralor.sdk.mtk_client_rtc;

import android.content.Context;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/** A peer connection whose ICE candidates are trickled to the room server through the session. */
public class MTKPeerConnectionClient implements PeerConnection.Observer {
    public PeerConnection peerConnection;
    public DataChannel dataChannel;
    private final MTKVideoChatClient session;

    public MTKPeerConnectionClient(Context context, PeerConnectionFactory factory, PeerConnection.RTCConfiguration config,
                                   MTKVideoChatClient session, boolean enableDataChannel) {
        this.session = session;
        // A null factory falls back to the shared one, which initializes WebRTC on first use and
        // needs the store's context to be set already.
        PeerConnectionFactory pcFactory = factory != null ? factory : MTKDataStore.getInstance().factory();
        peerConnection = pcFactory.createPeerConnection(config, this);
        // createPeerConnection can return null. The channel labelled "data" is only made when the
        // connection exists and the caller asked for it.
        if (enableDataChannel && peerConnection != null) {
            dataChannel = peerConnection.createDataChannel("data", new DataChannel.Init());
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // This arrives on a WebRTC thread; trickle posts the work to the client's executor before
        // sending.
        session.trickle(this, candidate);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        if (state == PeerConnection.IceGatheringState.COMPLETE) {
            // A null candidate marks the end of gathering, and the client sends it as
            // {"completed": true}.
            session.trickle(this, null);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        if (state == PeerConnection.IceConnectionState.FAILED) {
            // Only FAILED is reported. Other states, including DISCONNECTED and CLOSED, pass
            // silently.
            session.fail("ICE connection failed");
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel channel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
