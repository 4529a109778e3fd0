/*
 * Maps a Galaxy Store error to an NUIStoreError, with the error's dump as its detail. A cancelled
 * payment and an unowned item use the shared vendor errors, and every other code becomes
 * UnexpectedError.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import com.callalin.platform.ui.store.NUISamsungStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.vo.ErrorVo

/**
 * Turns a Galaxy Store answer into the store's error.
 */
object SamsungStoreErrorConverter {
    fun convertCode(errorVo: ErrorVo): NUIStoreError {
        val detail = errorVo.dump()
        return when (errorVo.errorCode) {
            HelperDefine.IAP_PAYMENT_IS_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(detail)
            HelperDefine.IAP_ERROR_ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(detail)
            else -> NUIStoreErrors.samsungStoreError(NUISamsungStoreErrorCodeConstants.UnexpectedError, detail)
        }
    }
}
