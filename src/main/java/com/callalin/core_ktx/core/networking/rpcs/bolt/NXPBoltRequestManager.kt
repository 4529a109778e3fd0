/*
 * Network manager whose only customisation is reading responses through the shared JSON reader.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.readJsonResponse
import okhttp3.Response

/**
 * Sends requests to the Bolt server; its answers are JSON.
 */
class NXPBoltRequestManager : NXPNetworkManager() {
    /**
     * Non-200 statuses and bodies that don't match responseType come back as failures.
     */
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> =
        readJsonResponse(response, responseType)
}
