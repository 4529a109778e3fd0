/*
 * Puts the purchasable-item check into the shared result envelope; result starts as a fresh item
 * that reads as not purchasable, with no item code, until it is filled.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem

/**
 * Whether an item can be bought in the user's country.
 */
class NXToyBillingCheckPurchasableItemResult : NXToyResult {
    constructor() : super()
    constructor(errorCode: Int, errorText: String, errorDetail: String) : super(errorCode, errorText, errorDetail)

    @JvmField
    var result = NXToyBillingStoreItem()
}
