/*
 * Carries a billing call's transactions in the shared result envelope under
 * result.billingTransactions; the error constructor also passes the request tag on.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction

/**
 * A payment's, restore's or finish's result: the transactions it touched.
 */
class NXToyBillingResult : NXToyResult {
    constructor() : super()
    constructor(errorCode: Int, errorText: String, errorDetail: String, requestTag: Int) :
        super(errorCode, errorText, errorDetail, requestTag)

    @JvmField
    var result = ResultSet()

    class ResultSet {
        // Starts empty, so a failed call still yields a list rather than null.
        @JvmField
        var billingTransactions: List<NXToyBillingTransaction> = emptyList()
    }
}
