/*
 * A subscriber-side participant that takes a remote SDP offer, answers it over WebRTC, and can
 * poll connection stats. For streaming-plugin offers, receiveOffer first builds a fresh peer
 * connection client from the shared data store. It then sets the remote description on the shared
 * executor. The SdpObserver chains the steps: set remote, then createAnswer, then set local, and
 * it hands the answer to the main session. unsubscribe tears down rendering and the connection.
 * startAudioDetection polls stats on its own thread for as long as this object stays in the data
 * store's subscribers list.
 */
package io.lorralor.sdk.mtk_client_rtc;

import io.lorralor.sdk.mtk_client_rtc.Util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;

public class MTKSubscriber extends MTKPerson {

    protected String userName;

    /**
     * Cleared by unsubscribe.
     */
    public boolean streamState;

    PeerConnection.RTCConfiguration rtcConfig;
    boolean enableDataChannel;
    public String role;
    protected long mountpointId;

    @Override
    protected void receiveOffer(JSONObject jsons, String remoteSdp, boolean isRenegoAble, boolean iceEvent, String plugin) {

        Log.d("\n[SDP Check Remote]: " + "\nUser: " + this.userName + "\nSDP: " + remoteSdp );

        // Only streaming-plugin offers get a new client; for any other plugin, the pcClient
        // already held by this object is reused.
        if(plugin.equals("janus.plugin.streaming")) {
            List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
            Log.d("USING STUN by subscriber: " + MTKDataStore.getInstance().stunUri);
            // The ICE configuration holds a single STUN server taken from the data store, with no
            // TURN server.
            iceServers.add(PeerConnection.IceServer.builder(MTKDataStore.getInstance().stunUri).createIceServer());
            rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

            enableDataChannel = false;
            // A data channel is opened only for camera video streams.
            if(this.videoType == MTKPerson.StreamVideoType.camera) {
                enableDataChannel = true;
            }
            Log.d("enableDataChannel check : " + enableDataChannel);
            pcClient = new MTKPeerConnectionClient(MTKDataStore.getInstance().context, MTKDataStore.getInstance().pcFactory,
                    rtcConfig, MTKDataStore.getInstance().mainSession, enableDataChannel) {
            };
        }


        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "true"));

        MTKVideoChatClient.executor.execute(() -> {
            pcClient.peerConnection.setRemoteDescription(new org.webrtc.SdpObserver() {
                @Override
                public void onCreateSuccess(org.webrtc.SessionDescription sessionDescription) {
                    pcClient.peerConnection.setLocalDescription(this, sessionDescription);
                    MTKDataStore.getInstance().mainSession.start(MTKSubscriber.this, sessionDescription);
                }

                @Override
                public void onSetSuccess() {
                    // Once the offer is set, the answer is made; setting the answer ends here.
                    if (pcClient.peerConnection.getLocalDescription() == null) {
                        pcClient.peerConnection.createAnswer(this, sdpMediaConstraints);
                    }
                }

                @Override
                public void onCreateFailure(String s) {
                }

                @Override
                public void onSetFailure(String s) {
                    // Reports a failure from either the remote or the local set call to the main
                    // session.
                    MTKDataStore.getInstance().mainSession.fail(s);
                }
            }, new SessionDescription(SessionDescription.Type.OFFER, remoteSdp));
        });
    }

    /**
     * Closes the connection but keeps the pcClient reference. Removing this object from the
     * subscribers list is what ends the stats loop.
     */
    public void unsubscribe() {
        streamState = false;

        this.releaseRenderer();

        if(pcClient != null) {
            if(pcClient.peerConnection != null) {
                pcClient.peerConnection.close();
            }
        }
    }

    /**
     * Each call starts another polling thread. The loop ends when the subscribers list is null,
     * when it no longer holds this object, or on interrupt. Stats results are currently discarded.
     */
    public void startAudioDetection() {
        Thread server_run = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Polls stats every 500 ms while this subscriber is still registered
                    while(MTKDataStore.getInstance().subscribers != null && MTKDataStore.getInstance().subscribers.contains(MTKSubscriber.this)) {

                        // Checked on every pass because receiveOffer can replace pcClient while
                        // the loop is running.
                        if(MTKSubscriber.this.pcClient != null) {
                            if(MTKSubscriber.this.pcClient.peerConnection != null) {
                                MTKSubscriber.this.pcClient.peerConnection.getStats(new RTCStatsCollectorCallback() {
                                    @Override
                                    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
                                    }
                                });
                            }
                        }

                        // Polls about twice per second.
                        Thread.sleep(500);
                    }
                } catch(InterruptedException e) {e.printStackTrace();}
            }
        });
        server_run.start();
    }
}
