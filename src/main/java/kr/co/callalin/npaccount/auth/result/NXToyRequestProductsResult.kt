/*
 * Carries the product query's answer in the shared result envelope; result.products starts empty,
 * so an error result yields an empty list rather than null.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct

/**
 * The store's products, those it did not return marked not valid.
 */
class NXToyRequestProductsResult : NXToyResult {
    constructor() : super()
    constructor(errorCode: Int, errorText: String, errorDetail: String) : super(errorCode, errorText, errorDetail)

    @JvmField
    var result = ResultSet()

    class ResultSet {
        @JvmField
        var products: List<NXToyBillingProduct> = emptyList()
    }
}
