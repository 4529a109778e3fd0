/*
 * Routes each store request to a billing system chosen by the request's system type. A new system
 * is built on every call, so requests share no state. One system type wraps a universal system,
 * and the other uses it directly. Payment and restore results are turned into the error-and-result
 * pairs that NUIStoreClientInterface returns, with the error taken from the transactions.
 */
package com.callalin.platform.ui.store.billing

import android.app.Activity
import com.callalin.core.android.NXPApplicationManager
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreLocalizedErrors
import com.callalin.platform.ui.store.billing.system.NUIBillingGamaniaSystem
import com.callalin.platform.ui.store.billing.system.NUIBillingSystem
import com.callalin.platform.ui.store.billing.system.NUIBillingUniversalSystem
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Runs a store request on the billing system of its system type.
 */
internal class NUIBillingHandler {
    private fun system(type: NUIStoreSystemType): NUIBillingSystem = when (type) {
        NUIStoreSystemType.Gamania -> NUIBillingGamaniaSystem(NUIBillingUniversalSystem())
        NUIStoreSystemType.Universal -> NUIBillingUniversalSystem()
    }

    suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>> =
        system(params.systemType).requestProducts(params.productIds)

    suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<NUIStoreError?, NUIStoreTransaction?> {
        val transaction = system(params.systemType).requestPayment(activity, params)
        // The transaction's own error goes beside it, so a failed payment still returns its
        // transaction and the status it reached.
        return Pair(transaction.error, transaction)
    }

    /**
     * The restored transactions, with an error when some or all of them failed.
     */
    suspend fun restore(activity: Activity, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>?> {
        val transactions = system(params.systemType).restore(params)
        // Only Failed counts; finished or still-verified transactions do not.
        val failed = transactions.count { it.status == NUIStoreTransactionStatus.Failed }
        val errors = NUIStoreLocalizedErrors(NXPApplicationManager.getInstance())
        val error = when {
            // For example, 1 failed of 3 gives the partial error and 3 of 3 the full delivery
            // error. An empty list gives no error, because 0 meets the first branch.
            failed == 0 -> null
            failed == transactions.size -> errors.billingRestoreDeliveryError()
            else -> errors.billingRestorePartialDeliveryError()
        }
        return Pair(error, transactions)
    }
}
