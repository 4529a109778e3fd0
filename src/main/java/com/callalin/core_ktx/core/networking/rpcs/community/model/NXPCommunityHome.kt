package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * The community's home page.
 */
data class NXPCommunityHome(
    val url: String? = null
)
