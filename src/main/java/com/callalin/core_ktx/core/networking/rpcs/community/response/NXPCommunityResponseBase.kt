package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * An answer of the Community server.
 */
open class NXPCommunityResponseBase : NXPResponse
