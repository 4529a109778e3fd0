package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * The community's home page.
 */
class NXPCommunityHome
