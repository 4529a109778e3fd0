package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * A thread of a board.
 */
class NXPCommunityThread
