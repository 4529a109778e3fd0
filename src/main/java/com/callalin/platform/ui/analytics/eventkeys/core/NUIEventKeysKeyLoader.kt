/*
 * Process-wide holder of the last event-keys response. Every getter reads through it with
 * null-safe calls, so before setEventKeys each one answers null, false or 0.
 */
package com.callalin.platform.ui.analytics.eventkeys.core

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPAppSecretInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse

/**
 * Holds the event keys the server gave: the Adjust app token and secret, and each event's key for
 * each provider.
 */
internal object NUIEventKeysKeyLoader {
    /**
     * Replaced whole by each setEventKeys call; earlier responses are not merged in.
     */
    private var response: NXPGetEventKeysResponse? = null

    val adjustAppToken: String?
        get() = response?.result?.adjustAppToken

    fun setEventKeys(response: NXPGetEventKeysResponse) {
        this.response = response
    }

    /** Whether the secret id and all four parts are there. */
    fun isAppSecretAvailable(): Boolean {
        val secret = response?.result?.appSecretInfo ?: return false
        // Example: if a single one of the enum's parts is missing, this returns false.
        return NXPAppSecretInfo.AppSecretInfo.values().all { secret.get(it) != null }
    }

    /**
     * Returns 0 when there is no response or the part is missing, so that case cannot be told
     * apart from a real zero.
     */
    fun getSecretInfo(info: NXPAppSecretInfo.AppSecretInfo): Long =
        response?.result?.appSecretInfo?.get(info) ?: 0L

    /** The provider's key (adjustKey, faKey, nxLogKey) of the event; null when it has none. */
    fun getEventKey(eventTitle: String, providerKey: String): String? =
        response?.result?.eventKeys?.get(eventTitle)?.get(providerKey)
}
