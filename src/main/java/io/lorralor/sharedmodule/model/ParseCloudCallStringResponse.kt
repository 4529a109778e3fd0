/*
 * Wraps a decoded JSON reply with a String result, filled only by decoding since it has no
 * constructor parameter. A missing key leaves it null, which hashes as 0.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class ParseCloudCallStringResponse {
    val result: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParseCloudCallStringResponse) return false

        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        return result?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ParseCloudCallStringResponse(result=$result)"
    }


}
