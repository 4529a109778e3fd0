/*
 * Carries out the universal store's billing operations: product lookup goes to the current vendor
 * from NUIVendorHolder, and restores go through NUIBillingRestore. A payment runs a fresh mutable
 * transaction through an NUIOrder and may then hand it to NUIBillingDeliverer. That mutable
 * transaction is the shared state: the order and the deliverer write status and error into it.
 * Each method returns snapshots taken with get() only after those steps finish.
 */
package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.NUIBillingDeliverer
import com.callalin.platform.ui.store.billing.NUIBillingRestore
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.state.paymentRequest
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.extensions.toStoreProduct
import java.util.LinkedList

internal class NUIBillingUniversalSystem : NUIBillingSystem {

    /**
     * A vendor failure is cast to NUIStoreError, logged and returned as a failed Result; on
     * success the products are logged and each is converted with toStoreProduct.
     */
    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIStoreProduct>> {
        val result = NUIVendorHolder.get.vendor.requestProducts(productIds)
        return result.exceptionOrNull()?.let {
            it as NUIStoreError
            NUIStoreLog.dd("[requestProducts - fail] error:$it")
            Result.failure(it)
        } ?: run {
            // getOrThrow cannot throw here, because this branch runs only when exceptionOrNull
            // returned null.
            val products = result.getOrThrow()
            NUIStoreLog.dd("[requestProducts - success] product:$products")
            Result.success(products.map { it.toStoreProduct() })
        }
    }

    override suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): NUIStoreTransaction {
        val transaction = NUIStoreMutableTransaction(NUIStoreTransactionStatus.Initialized)
        transaction.paymentParams = params
        val order = NUIOrder(transaction)

        // The order changes transaction in place, and its error and needToCheckDelivery are read
        // right after.
        order.process(paymentRequest(activity, transaction))

        // Delivery runs only with delivery version 2 and when the order flagged the transaction,
        // and any error skips it, so with version 1 the snapshot is returned right after the
        // order.
        val isRequestDelivery = (NUIStore.deliveryVersion == 2 && transaction.needToCheckDelivery)
        val isErrorStatus = transaction.error != null

        if (isErrorStatus || !isRequestDelivery) {
            return transaction.get()
        }

        // The deliverer gets a queue holding only this transaction.
        val deliverer = NUIBillingDeliverer(LinkedList(listOf(transaction)))
        deliverer.start()
            .apply {
                // An empty delivery result means the transaction was refunded
                takeIf { isEmpty() }?.also {
                    val error = NUIStoreErrors.unknownError("Refunded transaction.")
                    transaction.error = error
                    NUIStoreLog.e(
                        Store.DELIVERY,
                        "Failure during processing delivery. code:${error.code}, message:${error.errorDescription}",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
                    )
                    // The error is set before the status becomes Failed, so the logged transaction
                    // text already includes it.
                    transaction.status = NUIStoreTransactionStatus.Failed
                }
            }
        return transaction.get()
    }

    override suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> {
        // Each restored mutable transaction is turned into a snapshot with get().
        return NUIBillingRestore(params).restoreAll().map { it.get() }
    }
}
