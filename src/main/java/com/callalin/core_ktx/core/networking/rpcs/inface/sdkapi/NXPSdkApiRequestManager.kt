/*
 * Overrides only handleResponse of NXPNetworkManager. It chooses between readJsonResponse and an
 * NXPError failure from the HTTP status alone.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.readJsonResponse
import okhttp3.Response
import java.net.HttpURLConnection

/**
 * Sends requests to the Inface server's SDK API. Its answers are JSON; any other status than 200
 * fails with that status as the error code, so 401 tells that the session is not valid.
 */
class NXPSdkApiRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> =
        if (response.code == HttpURLConnection.HTTP_OK) {
            readJsonResponse(response, responseType)
        } else {
            // string() reads and consumes the body, and a missing body becomes an empty string, so
            // the error's third argument is never null.
            Result.failure(NXPError(response.code, response.message, response.body?.string().orEmpty()))
        }
}
