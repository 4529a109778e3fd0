/*
 * Maps a OneStore result to an NUIStoreError, with the result's text as its detail. Cancel and
 * not-owned use the shared vendor errors, an unavailable item gets its own OneStore code, and any
 * other code becomes the generic OneStore error.
 */
package com.callalin.platform.ui.store.vendor.one.client

import com.callalin.platform.ui.store.NUIOneStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.gaa.sdk.iap.IapResult

/**
 * Turns a OneStore answer into the store's error.
 */
object OneStoreErrorConverter {
    fun convertCode(result: IapResult): NUIStoreError {
        val detail = result.toString()
        return when (result.responseCode) {
            IapResult.RESULT_USER_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(detail)
            IapResult.RESULT_ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(detail)
            IapResult.RESULT_ITEM_UNAVAILABLE -> NUIStoreErrors.oneStoreError(NUIOneStoreErrorCodeConstants.ItemUnavailable, detail)
            else -> NUIStoreErrors.oneStoreError(NUIOneStoreErrorCodeConstants.Error, detail)
        }
    }
}
