package com.callalin.core.requestpostman.request

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * A request to the game's server that NXToyRequestPostman sends for the signed-in user; its
 * answer reads as resultType.
 */
abstract class NXToyRequest :
    NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    abstract val resultType: Class<out NXToyResult>
}
