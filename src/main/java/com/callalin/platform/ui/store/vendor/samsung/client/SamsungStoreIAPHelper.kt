/*
 * Wraps the callback-based Samsung IapHelper in suspend functions that each return a Kotlin
 * Result. startServiceConnection must run first to obtain the helper. Until then, every suspend
 * method returns notInitializedError without calling the SDK. Each suspend method suspends in
 * suspendCancellableCoroutine until its SDK listener fires, then resumes with success, or with a
 * failure that SamsungStoreErrorConverter builds from the ErrorVo. Owned purchases are passed
 * through handlePurchase, so queryPurchases returns only consumable items.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SamsungStoreIAPHelper {
    /**
     * Null until startServiceConnection assigns it; isReady reports readiness solely by testing
     * this reference.
     */
    private var iapHelper: IapHelper? = null
    /**
     * Passed as the product type to getOwnedList and echoed in log messages.
     */
    private val productType: String = "item"
    /**
     * Applied to the helper right after it is obtained, so every later SDK request runs in
     * production mode.
     */
    private val IAP_MODE: HelperDefine.OperationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
    /**
     * Built once per instance and returned as the failure by each suspend method called before the
     * helper exists.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError(
        "IAPHelper is not ready. Try startServiceConnection()."
    )

    init {
        NUIStoreLog.dd("Create SamsungStore IAP Helper.")
    }

    fun isReady(): Boolean {
        return iapHelper != null
    }

    fun destroy() {
        NUIStoreLog.dd("Destroying the IAP Client.")
        // Disposes the SDK helper when one was obtained; before startServiceConnection the safe
        // call makes this a no-op.
        iapHelper?.dispose()
    }

    fun startServiceConnection(
        context: Context
    ): Result<Unit> {
        // The mode is set immediately after obtaining the instance so that no request is issued
        // with another mode; this method always reports success.
        iapHelper = IapHelper.getInstance(context)
        iapHelper?.setOperationMode(IAP_MODE)
        return Result.success(Unit)
    }

    suspend fun getProductsDetailsAsync(
        productIds: String
    ): Result<List<ProductVo>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        // The caller stays suspended until onGetProducts runs, and each branch below resumes the
        // continuation once and then returns.
        return suspendCancellableCoroutine { continuation ->
            iapHelper?.getProductsDetails(
                productIds,
                object : OnGetProductsDetailsListener {
                    override fun onGetProducts(
                        errorVo: ErrorVo?,
                        productList: ArrayList<ProductVo>?
                    ) {
                        // An ErrorVo whose code equals IAP_ERROR_NONE is not an error, so
                        // processing continues with the product list.
                        if (errorVo != null && errorVo.errorCode != HelperDefine.IAP_ERROR_NONE) {
                            NUIStoreLog.e(
                                Store.VENDOR,
                                "Get ProductDetails Response($productType) - Got an error",
                                mapOf(
                                    NUIStoreLog.StoreFeatureKey.StoreError to errorVo.dump()
                                )
                            )
                            continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(errorVo)))
                            return
                        }
                        // A missing list without an error code is still reported as a failure
                        // converted from the same ErrorVo.
                        if (productList == null) {
                            continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(errorVo!!)))
                            return
                        }

                        NUIStoreLog.d(
                            Store.VENDOR,
                            "Response from Get ProductDetails($productType). productList: ${productList.map { "ProductVo(${it.dump()})" }}"
                        )

                        // Keep only the products whose id appears in the requested id string
                        val filteredProductList: List<ProductVo> = productList.filter {
                            // This is a substring test on the raw id string. For example, with
                            // productIds "gem_10,gem_50", an item "gem_50" is kept and an item
                            // "coin" is dropped.
                            productIds.contains(it.itemId)
                        }

                        continuation.resume(Result.success(filteredProductList))
                    }
                }
            )
        }
    }

    /**
     * itemId and groupId are forwarded to startPayment unchanged, and the payment UI is driven by
     * the SDK.
     */
    suspend fun startPaymentFlow(
        itemId: String,
        groupId: String
    ): Result<PurchaseVo> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            iapHelper?.startPayment(
                itemId,
                groupId,
                object : OnPaymentListener {
                    override fun onPayment(
                        errorVo: ErrorVo?,
                        purchaseVo: PurchaseVo?
                    ) {
                        // Unlike the product and owned-list queries, payment errors are converted
                        // without being logged here.
                        if (errorVo != null && errorVo.errorCode != HelperDefine.IAP_ERROR_NONE) {
                            continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(errorVo)))
                            return
                        }
                        // On success, the PurchaseVo delivered by the SDK is returned as-is.
                        continuation.resume(Result.success(purchaseVo!!))
                    }
                }
            )
        }
    }

    /**
     * Consumes the purchase identified by purchaseId, so the item can be bought again, and resumes
     * with Unit on success.
     */
    suspend fun consume(
        purchaseId: String
    ): Result<Unit> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            iapHelper?.consumePurchasedItems(
                purchaseId,
                OnConsumePurchasedItemsListener { errorVo, _ ->
                    if (errorVo != null && errorVo.errorCode != HelperDefine.IAP_ERROR_NONE) {
                        continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(errorVo)))
                    } else {
                        continuation.resume(Result.success(Unit))
                    }
                }
            )
        }
    }

    /**
     * Lists owned products of productType and keeps only those that handlePurchase accepts.
     */
    suspend fun queryPurchases(): Result<List<OwnedProductVo>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            iapHelper?.getOwnedList(
                productType,
                object : OnGetOwnedListListener {
                    override fun onGetOwnedProducts(
                        errorVo: ErrorVo?,
                        purchases: ArrayList<OwnedProductVo>?
                    ) {
                        if (errorVo != null && errorVo.errorCode != HelperDefine.IAP_ERROR_NONE) {
                            NUIStoreLog.e(
                                Store.VENDOR,
                                "Querying purchases($productType) got an error.",
                                mapOf(
                                    NUIStoreLog.StoreFeatureKey.StoreError to errorVo.dump()
                                )
                            )
                            continuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(errorVo)))
                            return
                        }
                        NUIStoreLog.d(
                            Store.VENDOR,
                            "Querying purchases successful."
                        )

                        // handlePurchase returns non-null only for consumable items, so this
                        // filter drops every non-consumable purchase.
                        val verifiedPurchases = purchases
                            ?.filter { handlePurchase(it) != null }

                        continuation.resume(Result.success(verifiedPurchases!!))
                    }
                }
            )
        }
    }

    /**
     * Logs each owned product and acts as the filter predicate for queryPurchases.
     */
    private fun handlePurchase(purchase: OwnedProductVo): OwnedProductVo? {
        NUIStoreLog.d(
            Store.VENDOR,
            "Got a verified.",
            mapOf(
                NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString()
            )
        )
        // A null or false isConsumable both yield null, which excludes the purchase.
        return if (purchase.isConsumable == true) purchase else null
    }
}
