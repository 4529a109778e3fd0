/*
 * Adds store-specific structured fields to ToyLog calls. d, i and e build a feature map with
 * extensionFeature and pass it to the logger, while v and dd forward only the message. Keys are
 * StoreFeatureKey constants, turned into their raw strings before they reach the logger.
 */
package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

class NUIStoreLog {
    enum class StoreFeatureKey(val rawValue: String) {
        StoreSdkVersion("storeSdkVersion"),
        StoreError("storeError"),
        StoreTransaction("storeTransaction"),
        StoreVendorSdkVersion("storeVendorSdkVersion"),
        StoreVendorName("storeVendorName"),
        StoreVendorInternalInfo("storeVendorInternalInfo"),
        StoreVendorTransaction("storeVendorTransaction"),
        StoreVendorPurchase("storeVendorPurchase"),
        StoreVendorProduct("storeVendorProduct"),
        ;

        /**
         * Returns rawValue, so using a key inside a string template prints the camel-case raw
         * value, such as "storeError", and not the constant name.
         */
        override fun toString(): String {
            return rawValue
        }
    }

    companion object {
        // SDK and vendor info take precedence over caller-supplied entries with the same key
        private fun extensionFeature(map: Map<StoreFeatureKey, String>?): Map<String, Any?> {
            // Example: a caller map of {StoreError to "x", StoreVendorName to "y"} gives
            // StoreError "x" and the vendor name from NUIVendorHolder.name, because the right-hand
            // operand of + wins on shared keys.
            val result = mapOf<StoreFeatureKey, Any?>(
                StoreFeatureKey.StoreSdkVersion to "3.0.0",
                StoreFeatureKey.StoreVendorSdkVersion to NUIVendorHolder.version,
                StoreFeatureKey.StoreVendorName to NUIVendorHolder.name,
                StoreFeatureKey.StoreVendorInternalInfo to NUIVendorHolder.internalInfo,
            ).run {
                // With a null or empty caller map, only the four SDK and vendor entries are
                // logged.
                if (map.isNullOrEmpty()) {
                    this
                } else {
                    map + this
                }
            }

            // Turns enum keys into their raw strings, so StoreVendorName becomes
            // "storeVendorName". The value type is Any?, so values pass through as they are.
            return result.entries.associate {
                Pair(it.key.rawValue, it.value)
            }
        }

        /**
         * v and dd send no category and no feature map.
         */
        fun v(message: String) {
            ToyLog.v(message)
        }

        fun dd(message: String) {
            ToyLog.dd(message)
        }

        fun d(category: NXPLogCategory, message: String, map: Map<StoreFeatureKey, String>? = null) {
            ToyLog.d(category, message, extensionFeature(map))
        }

        fun i(category: NXPLogCategory, message: String, map: Map<StoreFeatureKey, String>? = null) {
            ToyLog.i(category, message, extensionFeature(map))
        }

        fun e(category: NXPLogCategory, message: String, map: Map<StoreFeatureKey, String>? = null) {
            ToyLog.e(category, message, extensionFeature(map))
        }
    }
}
