package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/**
 * Which marketing tools the service sends its events to.
 */
data class NXPMarketingToolInfo(
    val useNxLog: Boolean = false,
    val useFA: Boolean = false,
    val useAdjust: Boolean = false
)
