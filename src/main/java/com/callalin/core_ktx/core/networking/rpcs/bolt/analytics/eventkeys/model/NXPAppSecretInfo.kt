/*
 * Immutable record of five optional numbers, read either as named fields or by enum key through
 * get.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/**
 * The app secret that signs the service's events to Adjust: its id and its four parts.
 */
data class NXPAppSecretInfo(
    val secretId: Long? = null,
    val info1: Long? = null,
    val info2: Long? = null,
    val info3: Long? = null,
    val info4: Long? = null
) {
    enum class AppSecretInfo {
        AppSecretInfoID,
        AppSecretInfo1,
        AppSecretInfo2,
        AppSecretInfo3,
        AppSecretInfo4
    }

    /**
     * Covers every key, e.g. AppSecretInfo3 gives info3; the answer is null when that field is
     * unset.
     */
    fun get(info: AppSecretInfo): Long? = when (info) {
        AppSecretInfo.AppSecretInfoID -> secretId
        AppSecretInfo.AppSecretInfo1 -> info1
        AppSecretInfo.AppSecretInfo2 -> info2
        AppSecretInfo.AppSecretInfo3 -> info3
        AppSecretInfo.AppSecretInfo4 -> info4
    }
}
