/*
 * Implements the store client so that each product, payment, restore and purchasable-item call
 * fails with the error given at construction. The UI actions and the observer setter do nothing.
 * Status properties report not initialized, an empty market type, delivery version 0 and vendor
 * type UNKNOWN.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.model.NUIVendorType

class NUIStoreNotInitializedImpl(private val reasonError: NUIStoreError) : NUIStoreClientInterface {
    override var storeInitialized: Boolean = false
    override var vendorInitialized: Boolean = false
    override var marketType: String = ""
    override var deliveryVersion: Int = 0
    override var vendorType: NUIVendorType = NUIVendorType.UNKNOWN

    override suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>> {
        return Result.failure(reasonError)
    }

    /**
     * Returns the error together with a Failed transaction that carries params.products, so
     * callers that read either half of the pair see the failure.
     */
    override suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<NUIStoreError?, NUIStoreTransaction?> {
        return Pair(reasonError, NUIStoreTransaction(NUIStoreTransactionStatus.Failed, params.products, error = reasonError))
    }

    override suspend fun restore(activity: Activity, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>?> {
        // The error is paired with an empty list rather than null, so callers that loop over the
        // transactions get nothing to process.
        return Pair(reasonError, emptyList())
    }

    /**
     * The observer is ignored, so it is never called.
     */
    override suspend fun setOutOfAppPurchasesObserver(function: (() -> Unit)?) { }

    override suspend fun checkPurchasableItem(clientId: String?, userId: String?, productId: String?): Result<NUIStoreItem> {
        return Result.failure(reasonError)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) { }

    override fun openPaymentMethodsManagement(activity: Activity) { }

    override fun requestStoreReview(activity: Activity) { }
}
