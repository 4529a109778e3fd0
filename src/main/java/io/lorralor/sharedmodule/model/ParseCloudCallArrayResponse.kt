/*
 * Wraps a decoded JSON reply whose result key holds an array. Since result has no constructor
 * parameter, it is filled only by decoding, and a missing key leaves it null.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
class ParseCloudCallArrayResponse {
    val result: JsonArray? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParseCloudCallArrayResponse) return false

        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        return result?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ParseCloudCallArrayResponse(result=$result)"
    }


}
