/*
 * Wraps a decoded JSON reply whose result key holds an object, filled only by decoding since it
 * has no constructor parameter. A missing key leaves it null, which hashes as 0.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class ParseCloudCallObjectResponse {
    val result: JsonObject? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParseCloudCallObjectResponse) return false

        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        return result?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ParseCloudCallObjectResponse(result=$result)"
    }


}
