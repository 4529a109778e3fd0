package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The response of a call whose answer carries nothing.
 */
class NXPEmptyResponse : NXPResponse
