package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * A thread of a board.
 */
data class NXPCommunityThread(
    val threadId: Long = 0,
    val title: String? = null
)
