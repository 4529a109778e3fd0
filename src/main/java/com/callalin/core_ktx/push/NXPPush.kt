/*
 * Sends push-related calls: token registration, click acknowledgement, message acknowledgement,
 * push logs and upstream messages. Each function builds one request and enqueues it on a fresh
 * NXPPushRequestManager, with NXPEmptyResponse as the response type. registerPush and
 * sendClickEventAck report the outcome to the caller's callback. sendAck, sendPushLog and
 * sendUpstream pass callbacks with empty bodies, so both success and failure are dropped.
 */
package com.callalin.core_ktx.push

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.push.NXPPushRequestManager
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushAckRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushClickRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushLogRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPRegisterTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPUpstreamRequest

object NXPPush {
    fun registerPush(pushToken: String, npsn: String?, callback: NXPNetworkCallback<NXPEmptyResponse>) {
        // pcid comes from the application config's serviceId, so the caller supplies only the
        // token and npsn.
        val pcid = NXPApplicationConfigManager.getInstance().serviceId
        val country = NXToyCommonPreferenceController.getInstance().country
        val lang = NXToyCommonPreferenceController.getInstance().locale
        // A null npsn is sent as "0", as sendPushLog sends it. Country and locale are read from
        // preferences at each call, so a later change is only sent on the next registration.
        val request = NXPRegisterTokenRequest(pcid, pushToken, npsn ?: "0", country, lang)
        NXPPushRequestManager().enqueue(request, NXPEmptyResponse::class.java, callback)
    }

    fun sendClickEventAck(pushId: String, messageId: String, callback: NXPNetworkCallback<NXPEmptyResponse>) {
        val request = NXPPushClickRequest(pushId, messageId)
        NXPPushRequestManager().enqueue(request, NXPEmptyResponse::class.java, callback)
    }

    /**
     * Both callback methods are empty, so the caller cannot learn whether the acknowledgement was
     * delivered.
     */
    fun sendAck(message: Map<String, Any>) {
        val request = NXPPushAckRequest(message)
        NXPPushRequestManager().enqueue(request, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(result: NXPEmptyResponse) {}
            override fun onFailure(error: NXPError) {}
        })
    }

    /**
     * The npsn default is computed at each call. It is the userId of the current valid session, or
     * "0" when there is no valid session or its userId is null. messageMap defaults to null and is
     * forwarded as is.
     */
    fun sendPushLog(logObject: Map<String, Any?>, npsn: String = NXToySessionManager.getInstance().validSession?.userId ?: "0", messageMap: Map<String, Any?>? = null) {
        val request = NXPPushLogRequest(logObject, messageMap, npsn)
        NXPPushRequestManager().enqueue(request, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(result: NXPEmptyResponse) {}
            override fun onFailure(error: NXPError) {}
        })
    }

    /**
     * url and parameters are handed to NXPUpstreamRequest unchanged, and as with sendAck, the
     * outcome is dropped.
     */
    fun sendUpstream(url: String, parameters: Map<String, Any>, messageMap: Map<String, Any?>) {
        val request = NXPUpstreamRequest(url, parameters, messageMap)
        NXPPushRequestManager().enqueue(request, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(result: NXPEmptyResponse) {}
            override fun onFailure(error: NXPError) {}
        })
    }
}
