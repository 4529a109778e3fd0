/*
 * Network manager for the Community server whose only customisation is the shared JSON reader.
 */
package com.callalin.core_ktx.core.networking.rpcs.community

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.readJsonResponse
import okhttp3.Response

/**
 * Sends requests to the Community server; its answers are JSON.
 */
class NXPCommunityRequestManager : NXPNetworkManager() {
    /**
     * Only a 200 with a body that parses as responseType succeeds.
     */
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> =
        readJsonResponse(response, responseType)
}
