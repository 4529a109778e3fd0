/*
 * Maps a Play Billing result code to an NUIStoreError. Its detail text is the response code and
 * the debug message joined by a colon.
 */
package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors

/**
 * Turns a Play Billing answer into the store's error.
 */
object GoogleStoreErrorConverter {
    fun convertCode(result: BillingResult): NUIStoreError {
        val detail = "${result.responseCode}: ${result.debugMessage}"
        // The cancel, already-owned and not-owned codes return shared vendor errors at once. An
        // already-owned item is reported as not yet consumed.
        val code = when (result.responseCode) {
            BillingResponseCode.USER_CANCELED -> return NUIStoreErrors.vendorPurchaseUserCancelError(detail)
            BillingResponseCode.ITEM_ALREADY_OWNED -> return NUIStoreErrors.vendorItemNotConsumedError(detail)
            BillingResponseCode.ITEM_NOT_OWNED -> return NUIStoreErrors.vendorItemNotOwnedError(detail)
            // These codes only choose a Google error constant, which the single googleStoreError
            // call below wraps.
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> NUIGoogleStoreErrorCodeConstants.FeatureNotSupported
            BillingResponseCode.SERVICE_DISCONNECTED -> NUIGoogleStoreErrorCodeConstants.ServiceDisconnected
            BillingResponseCode.SERVICE_UNAVAILABLE -> NUIGoogleStoreErrorCodeConstants.ServiceUnavailable
            BillingResponseCode.BILLING_UNAVAILABLE -> NUIGoogleStoreErrorCodeConstants.BillingUnavailable
            BillingResponseCode.ITEM_UNAVAILABLE -> NUIGoogleStoreErrorCodeConstants.ItemUnavailable
            BillingResponseCode.DEVELOPER_ERROR -> NUIGoogleStoreErrorCodeConstants.DeveloperError
            BillingResponseCode.ERROR -> NUIGoogleStoreErrorCodeConstants.Error
            BillingResponseCode.NETWORK_ERROR -> NUIGoogleStoreErrorCodeConstants.NetworkError
            else -> return NUIStoreErrors.vendorUnhandledError(detail)
        }
        // Codes outside the list above never reach this line, because they return
        // vendorUnhandledError.
        return NUIStoreErrors.googleStoreError(code, detail)
    }
}
