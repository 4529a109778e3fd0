/*
 * Holds the state that MTKVideoChatClient keeps for each plug-in handle. handleId keys the
 * client's people map. pcClient lets trickle match a candidate to its sender. receiveOffer is the
 * hook that event routing calls when an offer arrives for the handle.
 */
package io.lorralor.sdk.mtk_client_rtc;

import org.json.JSONObject;
import org.webrtc.VideoSink;

/** One end in the room (the publisher or a subscriber) with its plug-in handle and peer connection. */
public class MTKPerson {
    public enum StreamVideoType { camera, screen }

    protected MTKPeerConnectionClient pcClient;
    public StreamVideoType videoType = StreamVideoType.camera;
    public long handleId;
    /** Where a subscriber's video is drawn, when the app shows it. */
    public VideoSink renderer;

    public void releaseRenderer() {
        renderer = null;
    }

    /** A remote offer for this person's handle; only subscribers take one. */
    protected void receiveOffer(JSONObject jsons, String remoteSdp, boolean isRenegoAble, boolean iceEvent, String plugin) {
    }
}
