/*
 * Holds the process-wide store client and the identifiers that stamp requests read. store starts
 * as a not-initialized client whose calls report the initialize error. initializeIAP replaces it
 * with NUIStoreClientImpl once the vendor holder can be read. dispose releases the client and the
 * holder and puts back the not-initialized client, so initializeIAP can run again afterwards.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.core_ktx.store.NXPStoreUUID
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

/**
 * The store the game uses: not initialized until initializeIAP, then the client of the vendor
 * that the settings' store type names.
 */
object NUIStore {
    private val notInitialized = NUIStoreNotInitializedImpl(
        NUIStoreErrors.storeInitializeFailError("Store is not initialized. Call initializeIAP first.")
    )

    var store: NUIStoreClientInterface = notInitialized
        private set

    /** The activity that debug builds show the store's test screens on. */
    var activityForDebug: Activity? = null
        private set

    /** Names this device's store to the stamp server. */
    val ticket: String
        get() = "ttc.ne1." + NXPStoreUUID.uuid

    val clientId: String
        get() = NXPApplicationConfigManager.getInstance().clientId

    val marketType: String
        get() = NUIVendorHolder.get.vendor.marketType

    val packageName: String
        get() = NXPApplicationManager.getInstance().packageName

    /**
     * Read from the current client, so before initializeIAP it comes from the not-initialized
     * client.
     */
    val deliveryVersion: Int
        get() = store.deliveryVersion

    fun initializeIAP(context: Context) {
        NXPStorePreference.initialize(context.applicationContext)
        // A repeated call keeps the working client, but the preference is initialized again before
        // this check.
        if (store is NUIStoreClientImpl) return
        store = try {
            // The vendor holder is touched before the client is built. An IllegalStateException
            // from either leaves a not-initialized client that reports the user-setting error with
            // the exception's message.
            NUIVendorHolder.get
            NUIStoreClientImpl()
        } catch (e: IllegalStateException) {
            NUIStoreNotInitializedImpl(NUIStoreErrors.storeUserSettingError(e.message))
        }
    }

    fun dispose() {
        (store as? Disposable)?.dispose()
        NUIVendorHolder.dispose()
        store = notInitialized
    }

    fun setActivityForDebug(activity: Activity?) {
        activityForDebug = activity
    }
}
