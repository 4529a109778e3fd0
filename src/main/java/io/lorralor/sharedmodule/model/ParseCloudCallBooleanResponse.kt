/*
 * Wraps a decoded JSON reply with a Boolean result that is filled only by decoding. A missing
 * result key gives false, which looks the same as an explicit false.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class ParseCloudCallBooleanResponse {
    val result: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParseCloudCallBooleanResponse) return false

        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        return result.hashCode()
    }

    override fun toString(): String {
        return "ParseCloudCallBooleanResponse(result=$result)"
    }


}
