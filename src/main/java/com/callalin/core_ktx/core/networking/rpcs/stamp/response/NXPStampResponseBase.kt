/*
 * Holds the three error fields that NXPStampRequestManager checks. Their JSON keys are the
 * property names, with no annotation.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * What every stamp answer carries: errorCode 0 on success, else the server's error.
 */
open class NXPStampResponseBase : NXPResponse {
    val errorCode: Int = 0
    val errorText: String? = null
    val errorDetail: String? = null
}
