/*
 * Adds pids; its key is the property name itself, with no annotation.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

class NXPStampMarketProductsResponse : NXPStampResponseBase() {
    val pids: List<String> = emptyList()
}
