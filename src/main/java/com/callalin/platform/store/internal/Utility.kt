/*
 * Static helpers for Java callers; each preference call first initializes NXPStorePreference with
 * the application context when one is available.
 */
package com.callalin.platform.store.internal

import android.util.Base64
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.core_ktx.store.NXPStoreUUID
import com.callalin.platform.store.NexonStore

/**
 * The legacy store's helpers, kept in the store's preferences as the newer store keeps them.
 */
object Utility {
    /**
     * Returns the preference object even when there is no context, in which case initialize is
     * skipped.
     */
    private fun preference() = NXPStorePreference.also { store ->
        NexonStore.getApplicationContext()?.let { store.initialize(it) }
    }

    /** This device's store id, which names it to the stamp server. */
    @JvmStatic
    fun getUUID(): String = preference().let { NXPStoreUUID.uuid }

    /**
     * Returns whatever the preference's setter reports for storing the license key.
     */
    @JvmStatic
    fun setOneStoreLicenseKey(licenseKey: String): Boolean = preference().setLicenseKeyForOneStore(licenseKey)

    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    @JvmStatic
    fun isNullOrEmpty(values: Collection<*>?): Boolean = values.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    /**
     * NO_WRAP keeps the encoded text on one line, with no trailing newline.
     */
    @JvmStatic
    fun base64EncodeStr(value: String): String = NXPStringUtil.base64EncodeStr(value, Base64.NO_WRAP)
}
