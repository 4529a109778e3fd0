/*
 * Base of the toy-server requests. The superclass receives the session credential when the object
 * is built. Subclasses override the defaults of GET, an empty path and no values, and send passes
 * the request itself to NXToyRequestPostman. Subclasses that call another layer use toToyResult to
 * fold its Result into an NXToyResult.
 */
package com.callalin.core.requestpostman.request

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * A request to the game's server that NXToyRequestPostman sends for the signed-in user; its
 * answer reads as resultType. A request that another server call answers (the stamp server's)
 * overrides send instead.
 */
abstract class NXToyRequest :
    NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = ""
    override val requestValues: Map<String, Any?>? = null
    /**
     * Defaults to the plain result, which carries only code, texts and tag.
     */
    open val resultType: Class<out NXToyResult> = NXToyResult::class.java

    internal open suspend fun send(): NXToyResult = NXToyRequestPostman.getInstance().call(this)

    /** The network layer's answer as a result: its error, or what [success] makes of it. */
    protected fun <T> Result<T>.toToyResult(success: (T) -> NXToyResult): NXToyResult = fold(success) {
        // Any other throwable becomes UNKNOWN_ERROR (9999) with its toString as text, e.g. an
        // IOException.
        val error = it as? NXPError ?: NXPError(NXPErrorCode.UNKNOWN_ERROR.code, it.toString())
        NXToyResult(error.errorCode, error.errorText, error.errorDetail)
    }
}
