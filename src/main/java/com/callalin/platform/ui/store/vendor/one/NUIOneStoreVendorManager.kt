/*
 * Adapts a OneStore purchase-client helper to the store's common vendor interface, turning its
 * results into store product, purchase and error types. initialize() must succeed first, because
 * it creates the single helper that every other method calls. Each public operation checks
 * readiness, then the input, then delegates to the helper and maps its success value. Any missing
 * helper is reported as the shared not-initialized error.
 */
package com.callalin.platform.ui.store.vendor.one

import android.app.Activity
import android.content.Context
import com.gaa.sdk.base.Logger
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.one.client.OneStorePurchaseClientHelper

internal class NUIOneStoreVendorManager : NUIVendor, NUITestSupportVendor {
    override val name: String = "OneStore"
    override val version: String = "3.0.0"
    override val marketType: String = NUIMarketType.One.rawValue
    override val countryCode: String
        get() {
            // Empty string on OneStore
            return ""
        }
    /**
     * Stays false until initialize() has created a helper, and after that follows the helper's own
     * readiness.
     */
    override val isReadyVendor: Boolean
        get() = purchaseClientHelper?.isReady() ?: false
    override val isNotReadyVendor: Boolean
        get() = !isReadyVendor

    private val notInitializedFailureReason: String = "OneStorePurchaseClientHelper is not ready. Try initialize()."
    /**
     * Built once and returned by every not-ready path, so all callers receive the same error
     * instance.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    private var purchaseClientHelper: OneStorePurchaseClientHelper? = null

    /**
     * Map.toString renders this as {vendorIAPVersion=21.00.02}.
     */
    override val internalInfo: String get() {
        return mapOf(
            "vendorIAPVersion" to "21.00.02"
        ).toString()
    }

    /**
     * Repeated calls while ready return success without touching the helper, so calling this more
     * than once is harmless once connected.
     */
    override suspend fun initialize(context: Context): Result<Unit> {
        // Check if already initialized
        if (isReadyVendor) {
            return Result.success(Unit)
        }

        // A helper in state 1 makes the call fail so two setups never run at once. A helper in
        // state 0 or 3 is disposed and then replaced below. Any other state falls through and is
        // replaced without dispose().
        purchaseClientHelper?.let {
            when (it.connectionState) {
                1 -> {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "In initialize, Failed to PurchaseClient setup Connecting."
                    )
                    return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
                }

                0, 3 -> {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "In initialize, Failed to BillingClient setup Close or Disconnected(." +
                                "${it.connectionState})"
                    )
                    dispose()
                }
            }
        }

        NUIStoreLog.dd("one-store sdk version: [3.0.0]")
        NUIStoreLog.dd("one-store iap sdk version: [21.00.02]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")

        Logger.setLogLevel(2)

        // An empty key fails here, before any helper exists, so the previous helper reference
        // stays in place.
        val licenseKey = NXPStorePreference.getLicenseKeyForOneStore()
        if (licenseKey.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "Unknown licenseKey. licenseKey is empty.")
            return Result.failure(NUIStoreErrors.storeInitializeFailError("Unknown licenseKey."))
        }

        val helper = OneStorePurchaseClientHelper(licenseKey)
        // The helper is stored before the connection starts, so isReadyVendor reflects its state
        // even if startServiceConnection fails.
        purchaseClientHelper = helper
        return helper.startServiceConnection(context)
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // trim() makes whitespace-only ids such as " " fail too, not only empty strings.
        if (productId.trim().isEmpty()) {
            val errorMessage =
                "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"

            NUIStoreLog.e(Store.VENDOR, errorMessage)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(errorMessage))
        }

        // mapCatching turns the thrown unregistered-product error into a failed Result. For
        // example, asking for "a" when details hold only "b" yields that failure. Failures from
        // the query itself pass through unchanged.
        return purchaseClientHelper?.queryProductDetails(listOf(productId))?.mapCatching { details ->
            NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")

            val foundDetail = details.firstOrNull { it.productId == productId }
            if (foundDetail != null) {
                NUIOneStoreProduct(foundDetail)
            } else {
                throw NUIStoreErrors.vendorUnregisteredProductError()
            }
        } ?: Result.failure(notInitializedError)
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        extraInfo: String?
    ): Result<NUIVendorPurchase> {

        NUIStoreLog.dd(
            "[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity"
        )

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        if (productId.trim().isEmpty()) {
            val errorMessage =
                "In purchaseProduct, productId parameter is invalid. productId:$productId"

            NUIStoreLog.e(Store.VENDOR, errorMessage)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(errorMessage))
        }

        // Only a successful purchase is wrapped as NUIOneStorePurchase, and failures from the
        // purchase flow are returned as they are.
        return purchaseClientHelper?.launchPurchaseFlow(
            activity, productId, quantity, payload, extraInfo
        )?.map { purchase ->
            NUIStoreLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful.")
            NUIOneStorePurchase(purchase)
        } ?: Result.failure(notInitializedError)
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // Unlike the product-id checks, this one does not trim, so a whitespace-only token goes on
        // to the lookup and fails there as not owned.
        if (consumeToken.isEmpty()) {
            NUIStoreLog.e(
                Store.VENDOR, "In consumePurchase, consumeToken parameter is invalid."
            )
            return Result.failure(
                NUIStoreErrors.vendorParameterInvalidError(
                    "In consumePurchase, consumeToken parameter is invalid."
                )
            )
        }

        // The token alone is not enough to consume. The owned purchase with the same token is
        // looked up first, and a failed query is reported as item-not-owned carrying the query's
        // cause.
        val queryResult = purchaseClientHelper?.queryPurchases()
        val purchases = queryResult?.getOrNull()
            ?: return Result.failure(
                NUIStoreErrors.vendorItemNotOwnedError("Failed queryPurchases()", queryResult?.exceptionOrNull())
            )

        // In this branch the query succeeded, so exceptionOrNull() gives null and the error
        // carries no cause.
        val purchase = purchases.find { consumeToken == it.purchaseToken }
            ?: return Result.failure(
                NUIStoreErrors.vendorItemNotOwnedError("Failed queryPurchases()", queryResult.exceptionOrNull())
            )

        // The helper cannot be null here, because a null helper would already have returned
        // through the null queryResult above.
        return purchaseClientHelper!!.consume(purchase).map {
            NUIStoreLog.dd("In consumePurchase, Finished consume.")
            Unit
        }
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        if (productIds.isEmpty()) {
            return Result.failure(
                NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty.")
            )
        }

        // Returns found products first, in the order of the details, then the requested ids that
        // were not found. For example, ids [a, b, c] with details [c, a] give [c, a, invalid b].
        return purchaseClientHelper?.queryProductDetails(productIds)?.map { details ->
            NUIStoreLog.dd(
                "In requestProducts, Finished queryProductDetailsAsync(count:${productIds.count()}). ProductDetails result list count:${details.count()}"
            )

            // Create a mutable list from productIds for invalid products
            val invalidProductIds = productIds.toMutableList()

            // Map valid products to NUIOneStoreProduct and remove them from invalidProductIds
            val validProducts = details.map { detail ->
                invalidProductIds.removeAll { productId ->
                    productId == detail.productId
                }
                // A detail is wrapped even when its id was not requested, so the result can hold
                // more entries than productIds.
                NUIOneStoreProduct(detail)
            }

            // Create NUIVendorInvalidProduct for remaining invalid productIds
            val invalidProducts = invalidProductIds.map { productId ->
                NUIVendorInvalidProduct(productId)
            }

            // Combine and return both valid and invalid products
            validProducts + invalidProducts
        } ?: Result.failure(notInitializedError)
    }

    override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        return purchaseClientHelper?.queryPurchases()?.let {
            if (it.isSuccess) {
                NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
                Result.success(it.getOrThrow().map { purchase ->
                    NUIOneStorePurchase(purchase)
                })
            } else {
                // A failed query is reported as a failure, not as no purchases.
                Result.failure(it.exceptionOrNull()!!)
            }
        } ?: Result.failure(notInitializedError)
    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIOneStoreVendorManager")
        // Only destroys the helper; the field keeps its reference, so readiness afterwards depends
        // on what the helper's isReady() reports.
        purchaseClientHelper.also {
            it?.destroy()
        }
    }

    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isSuccess: Boolean
    ): Boolean {
        NUIStoreLog.d(Store.VENDOR, "[TestSupport] call simulateOutOfAppPayment().")

        if (isNotReadyVendor) {
            NUIStoreLog.e(
                Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason"
            )
            return false
        }
        return false
    }

    override suspend fun clearTransactions() {
        NUIStoreLog.d(Store.VENDOR, "[TestSupport] call clearTransactions().")

        if (isNotReadyVendor) {
            NUIStoreLog.e(
                Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason"
            )
            return
        }

        // A failed query is skipped silently. Purchases are consumed one after another, and a
        // failed consume is not logged or retried.
        purchaseClientHelper?.queryPurchases()?.getOrNull()?.let { purchases ->
            NUIStoreLog.d(Store.VENDOR, "[TestSupport] In clearTransactions, Consuming ${purchases.size} order.")
            purchases.forEach { purchase ->
                purchaseClientHelper?.consume(purchase)?.onSuccess {
                    NUIStoreLog.d(Store.VENDOR, "[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
                }
            }
        }
    }
}
