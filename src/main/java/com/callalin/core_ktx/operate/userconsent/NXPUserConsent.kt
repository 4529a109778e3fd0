/*
 * Fetches consent popup info, reads a user's consent and submits a consent choice, each as a
 * suspend call that returns a Result. Each public function moves onto Dispatchers.IO with
 * withContext and then calls a private helper. The helper builds the matching request, runs it on
 * a new NXPSdkApiRequestManager and sends failures to sendPlexErrorLog. onFailure returns the
 * Result unchanged. No state is shared between calls, so the functions may be called in any order.
 */
package com.callalin.core_ktx.operate.userconsent

import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Operate
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPGetConsentPopupRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPGetUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPSendUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPUserConsentResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NXPUserConsent {
    /**
     * Suspends the caller while the request runs on the IO dispatcher. All five nullable arguments
     * are forwarded as given, without checks.
     */
    suspend fun getConsentPopupInfo(
        serviceCode: String?,
        countryCode: String?,
        localeCode: String?,
        popupType: String?,
        userId: String?
    ): Result<NXPGetConsentPopupResponse> = withContext(Dispatchers.IO) {
        return@withContext requestConsentPopupInfo(
            serviceCode, countryCode, localeCode, popupType, userId
        )
    }

    suspend fun getUserConsent(
        serviceCode: String?,
        countryCode: String?,
        userId: String?,
        placementCode: String?
    ): Result<NXPUserConsentResponse> = withContext(Dispatchers.IO) {
        return@withContext requestUserConsent(
            serviceCode, countryCode, userId, placementCode
        )
    }

    /**
     * isConsent carries the user's choice. The result has the same NXPUserConsentResponse type
     * that getUserConsent returns.
     */
    suspend fun sendUserConsent(
        serviceCode: String?,
        countryCode: String?,
        userId: String?,
        placementCode: String?,
        isConsent: Boolean
    ): Result<NXPUserConsentResponse> = withContext(Dispatchers.IO) {
        return@withContext submitUserConsent(
            serviceCode, countryCode, userId, placementCode, isConsent
        )
    }

    // Each request logs its failure before returning it.
    private suspend fun requestConsentPopupInfo(
        serviceCode: String?,
        countryCode: String?,
        localeCode: String?,
        popupType: String?,
        userId: String?
    ): Result<NXPGetConsentPopupResponse> = NXPSdkApiRequestManager().execute(
        NXPGetConsentPopupRequest(serviceCode, countryCode, localeCode, popupType, userId),
        NXPGetConsentPopupResponse::class.java
    ).onFailure { sendPlexErrorLog(it as? NXPError) }

    private suspend fun requestUserConsent(
        serviceCode: String?,
        countryCode: String?,
        userId: String?,
        placementCode: String?
    ): Result<NXPUserConsentResponse> = NXPSdkApiRequestManager().execute(
        NXPGetUserConsentRequest(serviceCode, countryCode, userId, placementCode),
        NXPUserConsentResponse::class.java
    ).onFailure { sendPlexErrorLog(it as? NXPError) }

    /**
     * Unlike requestUserConsent, this helper uses NXPSendUserConsentRequest, which also takes the
     * isConsent flag.
     */
    private suspend fun submitUserConsent(
        serviceCode: String?,
        countryCode: String?,
        userId: String?,
        placementCode: String?,
        isConsent: Boolean
    ): Result<NXPUserConsentResponse> = NXPSdkApiRequestManager().execute(
        NXPSendUserConsentRequest(serviceCode, countryCode, userId, placementCode, isConsent),
        NXPUserConsentResponse::class.java
    ).onFailure { sendPlexErrorLog(it as? NXPError) }

    /**
     * Only failures that are NXPError reach this method with a value. The as? cast turns any other
     * Throwable into null, and ?.apply skips null, so those failures are returned without a log
     * entry.
     */
    private fun sendPlexErrorLog(error: NXPError?) {
        error?.apply {
            // The error is serialised with toJsonString(true) and passed through orEmptyJsonString
            // before it is logged. All three requests log under Operate.USER_CONSENT_POPUP, so the
            // category does not tell them apart.
            val errorMessage = this.toJsonString(true).orEmptyJsonString()
            ToyLog.i(Operate.USER_CONSENT_POPUP, errorMessage)
        }
    }
}
