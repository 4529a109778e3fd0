/*
 * Adapts the Samsung store IAP helper to the NUIVendor and NUITestSupportVendor interfaces.
 * initialize creates a SamsungStoreIAPHelper and connects it, and every later operation reuses
 * that one shared helper. The product, purchase, consume, query and test-support methods each
 * first check isReadyVendor, then validate their arguments, then delegate to the helper.
 * Successful helper results are wrapped in NUISamsungStore product or purchase types, and helper
 * failures are passed back unchanged. dispose destroys the helper only if initialize ever created
 * one.
 */
package com.callalin.platform.ui.store.vendor.samsung

import android.app.Activity
import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.samsung.client.SamsungStoreIAPHelper

/**
 * Manages Samsung in-app purchases(IAP) and integrates with the Samsung Store.
 */
class NUISamsungStoreVendorManager : NUIVendor, NUITestSupportVendor {

    /**
     * Assigned only in initialize. Reading it earlier throws, so every reader goes through
     * isReadyVendor or an isInitialized check first.
     */
    private lateinit var iapClientHelper: SamsungStoreIAPHelper

    override val marketType: String = NUIMarketType.Samsung.rawValue

    override val name: String = "Samsung(Galaxy)Store"

    override val version: String = "3.0.0"

    override val countryCode: String
        get() = ""

    private val notInitializedFailureReason =
        "SamsungStoreIAPHelper is not ready. Try initialize()."

    /**
     * Built once when the manager is constructed, so every not-ready failure returns this same
     * error instance.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError(
        errorDetail = notInitializedFailureReason
    )

    override val internalInfo: String
        get() = mapOf(
            "vendorIAPVersion" to SAMSUNG_IAP_VERSION
        ).toString()

    override val isReadyVendor: Boolean get() {
        // The isInitialized test comes first, so the lateinit field is never read before
        // initialize assigns it.
        return ::iapClientHelper.isInitialized && iapClientHelper.isReady()
    }

    override val isNotReadyVendor: Boolean get() {
        return !isReadyVendor
    }

    override suspend fun initialize(context: Context): Result<Unit> {
        // A helper that is already ready is kept. A helper that exists but is not ready is
        // replaced by a new instance below.
        if (isReadyVendor) return Result.success(Unit)

        NUIStoreLog.dd("samsung-store sdk version: [$version]")
        NUIStoreLog.dd("samsung-store iap sdk version: [$SAMSUNG_IAP_VERSION]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")
        iapClientHelper = SamsungStoreIAPHelper()
        // The connection Result is returned as is, so callers see the helper's own failure value.
        return iapClientHelper.startServiceConnection(context = context)
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // Trimming is used only for this check, so an id like "  " is rejected, but a non-blank id
        // is sent to the helper untrimmed.
        if (productId.trim().isEmpty()) {
            val failureReason =
                "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, failureReason)
            return Result.failure(
                NUIStoreErrors.vendorEmptyProductIdentifiersError(
                    errorDetail = failureReason,
                )
            )
        }

        // The helper may return several details, and only the one whose itemId exactly equals
        // productId is accepted. If none matches, the method fails with an unregistered-product
        // error. The return inside the lambda leaves checkPurchasableProduct directly, because
        // fold is inline.
        return iapClientHelper.getProductsDetailsAsync(productId).fold(
            onSuccess = { productDetails ->
                NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")

                val productDetail = productDetails.find { it.itemId == productId }
                    ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())

                Result.success(NUISamsungStoreProduct(vo = productDetail))
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        extra: String?,
    ): Result<NUIVendorPurchase> {

        NUIStoreLog.dd(
            "[purchaseProduct] " +
                    "productId:$productId quantity:$quantity payload:$payload activity:$activity"
        )

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        if (productId.trim().isEmpty()) {
            val failureReason =
                "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, failureReason)
            return Result.failure(
                NUIStoreErrors.vendorEmptyProductIdentifiersError(failureReason)
            )
        }

        // payload.orEmpty() means the helper never receives null. The product id and payload are
        // the only inputs passed to the payment flow.
        return iapClientHelper.startPaymentFlow(
            productId,
            payload.orEmpty(),
        ).fold(
            onSuccess = { vendorPurchase ->
                NUIStoreLog.dd("In purchaseProduct, onPayment(Vendor Purchase) successful.")
                Result.success(NUISamsungStorePurchase(vendorPurchase))
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // Unlike product ids, the token is not trimmed, so a whitespace-only token passes this
        // check.
        if (consumeToken.isEmpty()) {
            val message = "In consumePurchase, consumeToken parameter is invalid."
            NUIStoreLog.e(Store.VENDOR, message)
            return Result.failure(
                NUIStoreErrors.vendorParameterInvalidError(message)
            )
        }

        return iapClientHelper.consume(consumeToken).fold(
            onSuccess = {
                NUIStoreLog.dd("In consumePurchase, Finished consume.")
                Result.success(Unit)
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // Only an empty list is rejected here. A list containing blank ids still goes to the
        // helper.
        if (productIds.isEmpty()) {
            return Result.failure(
                NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty.")
            )
        }

        // All ids go to the helper in a single call as one comma-joined string, for example
        // ["a","b"] becomes "a,b".
        val requests = productIds.joinToString(",")
        return iapClientHelper.getProductsDetailsAsync(requests).fold(
            onSuccess = { productDetails ->
                NUIStoreLog.dd(
                    "In requestProducts, Finished getProductsDetails(count:${productIds.size}). ProductDetails result list count:${productDetails.size}"
                )

                val productDetailsList = buildList<NUIVendorProduct> {
                    // Ids without returned details are reported as invalid products after the found ones.
                    val invalidProductIds = productIds.toMutableList()

                    productDetails.forEach { productDetail ->
                        invalidProductIds.removeAll { it == productDetail.itemId }
                        add(NUISamsungStoreProduct(productDetail))
                    }

                    invalidProductIds.forEach {
                        add(NUIVendorInvalidProduct(it))
                    }
                }
                Result.success(productDetailsList)
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // A failed query is reported as a failure, not as having no purchases.
        return iapClientHelper.queryPurchases()
            .onFailure {
                // This return exits queryPurchases itself, because onFailure is inline, so the map
                // below runs only on success.
                return Result.failure(it)
            }
            .map {
                NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
                val ownedPurchaseList = mutableListOf<NUIVendorPurchase>()
                // Each owned purchase is wrapped in turn, keeping the helper's order.
                for (samsungPurchase in it) {
                    ownedPurchaseList.add(NUISamsungStoreOwnedPurchase(samsungPurchase))
                }
                return@map ownedPurchaseList
            }
    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUISamsungStoreVendorManager")
        // Skips the call when initialize never ran. A helper that was created but never became
        // ready is still destroyed.
        if (!::iapClientHelper.isInitialized) return

        iapClientHelper.destroy()
    }

    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isConsumable: Boolean
    ): Boolean {
        NUIStoreLog.d(
            category = Store.VENDOR,
            message = "[TestSupport] call simulateOutOfAppPayment()."
        )
        // Readiness is checked before anything else, and a not-ready vendor only logs the error
        // and reports false.
        if (isNotReadyVendor) {
            NUIStoreLog.e(
                category = Store.VENDOR,
                message = "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason"
            )
            return false
        }

        return false
    }

    override suspend fun clearTransactions() {
        NUIStoreLog.d(
            category = Store.VENDOR,
            message = "[TestSupport] call clearTransactions()."
        )

        if (isNotReadyVendor) {
            NUIStoreLog.e(
                category = Store.VENDOR,
                message = "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason"
            )
            return
        }

        // getOrNull turns a failed query into null, which ends the clearing with no log entry.
        val queryPurchase = iapClientHelper.queryPurchases().getOrNull() ?: return
        NUIStoreLog.d(
            category = Store.VENDOR,
            message = "[TestSupport] In clearTransactions, Consuming ${queryPurchase.size} order."
        )
        for (purchase in queryPurchase) {
            // Purchases are consumed one at a time by purchaseId. A failed consume is not logged
            // and does not stop the remaining purchases.
            iapClientHelper.consume(purchase.purchaseId)
                .onSuccess {
                    NUIStoreLog.d(
                        category = Store.VENDOR,
                        message = "[TestSupport] In clearTransactions, Consumed. purchase: $purchase"
                    )
                }
        }
    }

    private companion object {
        /**
         * Reported in the initialize logs and in internalInfo.
         */
        const val SAMSUNG_IAP_VERSION = "6.1.0.004"
    }
}
