/*
 * Overrides only handleResponse of NXPNetworkManager and returns readJsonResponse's Result as is.
 */
package com.callalin.core_ktx.core.networking.rpcs.push

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.readJsonResponse
import okhttp3.Response

/**
 * Sends requests to the Push server; its answers are JSON.
 */
class NXPPushRequestManager : NXPNetworkManager() {
    /**
     * There is no status check here, unlike NXPSdkApiRequestManager, so a non-200 response also
     * goes to readJsonResponse.
     */
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> =
        readJsonResponse(response, responseType)
}
