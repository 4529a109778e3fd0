package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/** The room an app test streams into: the room server's socket, its STUN server, the room and its pin, and where it records. */
@Serializable
class KmmJanusRoomInfo(
    val bucketName: String? = null,
    val socketUrl: String? = null,
    val id: Long = 0,
    val pin: String? = null,
    val stunUrlStr: String? = null,
    val apiToken: String? = null
)
