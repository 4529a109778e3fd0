/*
 * GET to /country that sends option and mIsBlock under those exact keys, with the session
 * credential captured at construction.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server which country the device is in.
 */
class NXPGetCountryRequest(option: Int, mIsBlock: Int) :
    NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/country"
    /**
     * Both ints are passed through unchanged, and no range is checked here.
     */
    override val requestValues: Map<String, Any?> = mapOf("option" to option, "mIsBlock" to mIsBlock)
}
