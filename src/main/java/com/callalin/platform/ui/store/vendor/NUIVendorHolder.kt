/*
 * Picks and caches the billing vendor for the store type named in the app's settings. Each read of
 * get compares the setting with the cached one. When they match it reuses the vendor; otherwise it
 * disposes the old vendor before building the new one.
 */
package com.callalin.platform.ui.store.vendor

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.google.NUIGoogleStoreVendorManager
import com.callalin.platform.ui.store.vendor.one.NUIOneStoreVendorManager
import com.callalin.platform.ui.store.vendor.samsung.NUISamsungStoreVendorManager

/**
 * Holds the vendor of the store type in the settings; a changed store type gets its own vendor.
 */
object NUIVendorHolder {
    class Holder(val storeType: String, val type: NUIVendorType, val vendor: NUIVendor)

    private var holder: Holder? = null

    /** Throws IllegalStateException when the settings name no store this SDK sells in. */
    val get: Holder
        get() {
            val storeType = NXPApplicationConfigManager.getInstance().storeType
            holder?.takeIf { it.storeType == storeType }?.let { return it }
            holder?.vendor?.dispose()
            // Matching on rawValue is exact: a setting of "one" gives a OneStore vendor, while
            // "Google" matches nothing and throws.
            return when (NUIMarketType.values().firstOrNull { it.rawValue == storeType }) {
                NUIMarketType.Google -> Holder(storeType, NUIVendorType.GOOGLE, NUIGoogleStoreVendorManager())
                NUIMarketType.One -> Holder(storeType, NUIVendorType.ONESTORE, NUIOneStoreVendorManager())
                NUIMarketType.Samsung -> Holder(storeType, NUIVendorType.SAMSUNG, NUISamsungStoreVendorManager())
                null -> throw IllegalStateException("Unknown store type: $storeType")
            }.also { holder = it }
        }

    /**
     * These read only the cached vendor and give an empty string before get has built one or after
     * dispose.
     */
    val version: String
        get() = holder?.vendor?.version.orEmpty()

    val name: String
        get() = holder?.vendor?.name.orEmpty()

    val internalInfo: String
        get() = holder?.vendor?.internalInfo.orEmpty()

    fun dispose() {
        holder?.vendor?.dispose()
        // Clearing the cache makes the next get build a fresh vendor, even for the same store
        // type.
        holder = null
    }
}
