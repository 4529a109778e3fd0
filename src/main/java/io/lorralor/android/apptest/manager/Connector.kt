/*
 * Requests a streaming room through the shared network call, guarded by the identity's streaming
 * flag.
 */
package io.lorralor.android.apptest.manager

import io.lorralor.android.apptest.MTKApplicationTracker
import io.lorralor.sharedmodule.datetime.Instant
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import io.lorralor.sharedmodule.utils.KmmUtility

/** No time set: an end time that has always passed. */
val ZERO_TIME = Instant.fromEpochMilliseconds(0)

/** Asks the survey server for the room to stream the screen into. */
object Connector {
    /** The room, or null when streaming is off for this user or the server gives none. */
    suspend fun turnOn(): KmmJanusRoomInfo? {
        // With streaming off, no network call is made.
        if (!KmmIdentityManager.nexon_streaming_enabled) return null
        return try {
            // A missing session is sent as an empty id rather than left out.
            KmmNetworkManager.sdkCall<KmmJanusRoomInfo>("/turnOnStreaming", mapOf("sessionId" to (MTKApplicationTracker.sessionId ?: "")))
        } catch (error: Throwable) {
            KmmUtility.printLog("turnOnStreaming: ${error.message}")
            null
        }
    }
}
