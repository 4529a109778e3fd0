/*
 * Adds a second failure path after readJsonResponse. An answer that parsed can still fail if it is
 * a stamp answer with a nonzero errorCode.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.readJsonResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase
import okhttp3.Response

/**
 * Sends requests to the stamp (store) server; its answers are JSON, and one whose errorCode is
 * not 0 is a failure carrying the server's error.
 */
class NXPStampRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> =
        readJsonResponse(response, responseType).mapCatching {
            // Response types that do not extend NXPStampResponseBase are returned without any
            // error check.
            val base = it as? NXPStampResponseBase
            // For example, errorCode 5 with errorText "x" gives Result.failure(NXPError(5, "x",
            // errorDetail)), while errorCode 0 returns the answer.
            if (base != null && base.errorCode != 0) throw NXPError(base.errorCode, base.errorText, base.errorDetail)
            it
        }
}
