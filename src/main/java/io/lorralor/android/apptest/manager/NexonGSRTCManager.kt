/*
 * Runs a screen-recording WebRTC session. Once the media projection permission comes back, it
 * starts a service, fetches room info from Connector on a background coroutine, then builds and
 * connects an MTKVideoChatClient. When that client reports connected, a video-only screen
 * publisher is published. Singleton fields (commandID, endTime, isProjecting, the finish callback)
 * carry state between these steps. stopRTCStreaming always reports its reason to the stored
 * callback and clears that info, but tears down the client and service only while projecting;
 * handleStreamingJob stops the stream when called after endTime.
 */
package io.lorralor.android.apptest.manager

import android.app.Activity
import android.content.Intent

import io.lorralor.android.apptest.MTKApplicationTracker
import io.lorralor.android.apptest.NexonGSMTKService
import io.lorralor.sdk.mtk_client_rtc.MTKPublisher
import io.lorralor.sdk.mtk_client_rtc.MTKVideoChatClient
import io.lorralor.sdk.mtk_client_rtc.Util.MTKError
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.datetime.Instant
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.webrtc.EglBase

object NexonGSRTCManager : MTKVideoChatClient.MTKRTCClientCoreListener, CoroutineScope {

    private var mediaProjectIntent: Intent? = null
    private var mtkVideoChatClient: MTKVideoChatClient? = null
    internal var mainPublisher: MTKPublisher? = null

    internal var commandID = ""
    private var isProjecting = false
    private var endTime = ZERO_TIME
    private var onRecordingFinished: (String) -> Unit = { _ -> }

    /**
     * The getter builds a new Job on every access, so each launch gets its own parent job on the
     * Default dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Default

    override fun onChangedClientState(client: MTKVideoChatClient?, state: MTKVideoChatClient.MTKVideoChatClientState?) {
        // The mainPublisher == null guard publishes only once per connection, so repeated
        // connected callbacks don't publish twice; without a stored projection intent nothing
        // happens.
        if (state == MTKVideoChatClient.MTKVideoChatClientState.connected && mainPublisher == null) {
            mediaProjectIntent?.let {
                mainPublisher = MTKPublisher.makeScreenPublisher(it) {
                }

                mainPublisher?.setPublishAudio(false)
                mainPublisher?.setPublishVideo(true)
                client?.publish(mainPublisher)

                isProjecting = true
            }
        }
    }
    /**
     * After a reset endTime is ZERO_TIME, which is earlier than now, so this is true; the other
     * checks in handleStreamingJob keep that from stopping anything.
     */
    private fun isFinished() = endTime < Clock.System.now()
    override fun onError(client: MTKVideoChatClient?, error: MTKError?) {
        stopRTCStreaming(error?.message ?: "Unknown error")
    }
    /**
     * All three must hold; after resetRecordingInfo commandID is "", so a call is a no-op.
     */
    fun handleStreamingJob() = if (commandID.isNotEmpty() && isFinished() && isProjecting) stopRTCStreaming("Recording time expiration") else Unit

    fun mediaProjectPermissionHandling(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1111 is the request code of the media projection permission
        if (requestCode != 1111) return
        // A denied or data-less result still goes through stopRTCStreaming, so the finish callback
        // hears the failure.
        if (resultCode != Activity.RESULT_OK || data == null) {
            stopRTCStreaming("media projection failed")
            return
        }
        mediaProjectIntent = data
        // The service is started before any connection attempt.
        NexonGSMTKService.run {
            start(MTKApplicationTracker.app)
        }
        startRTCStreaming()
    }

    private fun startRTCStreaming() {
        launch {
            // A null result from Connector ends the coroutine quietly, leaving isProjecting false.
            val result = Connector.turnOn() ?: return@launch
            initRTC(result)
        }
    }

    internal fun initRTC(info: KmmJanusRoomInfo) {
        // roomToken takes the current commandID, so it must be set before this runs; connect is
        // called only if build returned a client.
        mtkVideoChatClient = MTKVideoChatClient.Builder()
            .context(MTKApplicationTracker.app)
            .bucket(info.bucketName)
            .socketURL(info.socketUrl)
            .roomId(info.id)
            .roomPin(info.pin)
            .stunUri(info.stunUrlStr)
            .secret("")
            .eglBase(EglBase.create())
            .sId(MTKApplicationTracker.sessionId)
            .apiToken(info.apiToken)
            .baseFeature("apptest_sdk")
            .coreListener(this)
            .targetServer("sdk")
            .userId(KmmIdentityManager.nexon_guid)
            .projectId(KmmIdentityManager.nexon_service_id)
            .roomType("screenrecording")
            .roomToken(commandID)
            .isMicrophoneAllowed(false)
            .build()
            .also { it?.connect() }
    }

    fun stopRTCStreaming(reason: String) {
        // The reset runs first, so the callback fires even when not projecting; it is then
        // replaced by a no-op, so a second stop does not notify again.
        resetRecordingInfo(reason)

        if (!isProjecting) return

        isProjecting = false
        mtkVideoChatClient?.disconnect()
        NexonGSMTKService.stop()
        // Clearing the publisher lets the next connected state publish afresh.
        mainPublisher = null
    }

    private fun resetRecordingInfo(message: String) {
        onRecordingFinished(message)
        setRecordingInfo("", ZERO_TIME) {}
    }
    private fun setRecordingInfo(commandID: String, endTime: Instant, onRecordingFinished: (String) -> Unit) {
        this.commandID = commandID
        this.endTime = endTime
        this.onRecordingFinished = onRecordingFinished
    }
}
