/*
 * Adapts Google Play Billing to the store's vendor interfaces. Each billing operation checks that
 * the helper is ready, validates its input, delegates to GoogleStoreBillingClientHelper and turns
 * the outcome into a Result of NUI store types or errors. initialize must succeed first; until
 * then the guarded operations fail with notInitializedError. Product details found by
 * checkPurchasableProduct go into a small LRU cache that purchaseProduct reads, so a product must
 * be checked before it can be bought. Purchases are wrapped in NUIGoogleStorePurchase, and the
 * test-support methods use the same helper to simulate or clear orders.
 */
package com.callalin.platform.ui.store.vendor.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.LruCache
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.core_ktx.core.networking.NXPCryptoType as NXToyCryptoType
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreOutOfAppPurchasesProcessor
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUIReviewVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.PromotionType
import com.callalin.platform.ui.store.vendor.google.client.GoogleStoreBillingClientHelper
import com.callalin.platform.store.review.GoogleStoreReviewManager

/**
 * Google Store 인앱 결제 대행사 구현체
 */
class NUIGoogleStoreVendorManager :
    NUIVendor, NUISubscriptionVendor, NUIPromotionVendor, NUIReviewVendor, NUITestSupportVendor {

    /**
     * 사용하는 결제 대행사 이름
     */
    override val marketType: String = NUIMarketType.Google.rawValue

    /**
     * 결제 대행사 관리 매니저 이름
     */
    override val name = "GoogleStore"

    /**
     * 결제 대행사 관리 매니저 버전
     */
    override val version = "3.0.0"

    /**
     * Readiness is read from the helper on every access. With no helper yet it is false, so each
     * guarded method fails before initialize has run.
     */
    override val isReadyVendor: Boolean
        get() = billingClientHelper?.isReady() ?: false
    override val isNotReadyVendor: Boolean
        get() = !isReadyVendor

    /**
     * 결제 대행사 모듈 내부 정보
     */
    override val internalInfo: String
        get() {
            // Example: before initialize, countryCode is "", so this renders as
            // {vendorIAPVersion=6.1.0, vendorCountryCode=}.
            val props = mapOf(
                "vendorIAPVersion" to "6.1.0",
                "vendorCountryCode" to countryCode
            )
            return props.toString()
        }

    /**
     * Google Play Store 국가 코드
     */
    override val countryCode: String
        get() = billingClientHelper?.countryCode ?: ""

    /**
     * BillingClient 헬퍼
     */
    private var billingClientHelper: GoogleStoreBillingClientHelper? = null

    /**
     * 구매 가능한 상품 상세 캐시
     */
    private val purchasableProductDetailsCache =
        LruCache<String, ProductDetails>(20)

    /**
     * Initializing 되지 않았을 때 발생하는 에러
     */
    private val notInitializedFailureReason = "GoogleStoreBillingClientHelper is not ready. Try initialize()."
    /**
     * Built once and shared by every readiness guard, so all not-ready failures carry the same
     * reason text.
     */
    private val notInitializedError: NUIStoreError =
        NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    /**
     * Returns success at once when the vendor is already ready. Otherwise the existing helper is
     * inspected, and then a new helper is always created and connected.
     */
    override suspend fun initialize(context: Context): Result<Unit> {
        if (isReadyVendor) return Result.success(Unit)

        // A helper that is still connecting makes this call fail instead of starting a second
        // connection. A closed or disconnected helper is destroyed before it is replaced.
        billingClientHelper?.let { existingHelper ->
            when (val connectionState = existingHelper.connectionState) {
                BillingClient.ConnectionState.CONNECTING -> {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "In initialize, Failed to BillingClient setup Connecting."
                    )
                    // Returning here leaves the connecting helper in place, so its pending setup
                    // can still finish.
                    return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
                }

                BillingClient.ConnectionState.CLOSED, BillingClient.ConnectionState.DISCONNECTED -> {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "In initialize, Failed to BillingClient setup Close or Disconnected(.$connectionState)"
                    )
                    dispose()
                }
                else -> {}
            }
        }

        NUIStoreLog.dd("google-store sdk version: [3.0.0]")
        NUIStoreLog.dd("google-store iap sdk version: [6.1.0]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")
        // Each initialize builds a fresh helper. Purchases reported through the out-of-app callback
        // go to the out-of-app processor.
        billingClientHelper = GoogleStoreBillingClientHelper().apply {
            // 다른 PC/Device에서 구매한 결제건(Order) 응답 콜백
            setOutOfAppPurchasesCallback { NUIStoreOutOfAppPurchasesProcessor.onUpdated() }
        }
        // The result of this connection attempt is the result of initialize. Readiness afterwards
        // is whatever the helper reports.
        return billingClientHelper!!.startServiceConnection(context)
    }

    /**
     * A successful check is what makes a product buyable through purchaseProduct, because only
     * this method stores details in the cache.
     */
    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        // Trimming affects only the emptiness test. So "  " is rejected, while " a" is queried
        // exactly as given.
        if (productId.trim().isEmpty()) {
            val reason =
                "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason))
        }

        // Queries a single id. A failure from the helper is returned unchanged.
        val result = billingClientHelper!!.queryProductDetails(listOf(productId))
        result.onFailure {
            return Result.failure(it)
        }

        val productDetailsResultList = result.getOrThrow()
        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")

        // The query may return other products or none, so the match uses the exact id. No match is
        // reported as an unregistered product.
        val productDetails =
            productDetailsResultList.find { it.productId == productId } ?: return Result.failure(
                NUIStoreErrors.vendorUnregisteredProductError()
            )
        // SUBS details become a subscription product. Every other product type becomes a plain
        // product.
        val product = when (productDetails.productType) {
            BillingClient.ProductType.SUBS -> NUIGoogleStoreSubscriptionProduct(productDetails)
            else -> NUIGoogleStoreProduct(productDetails)
        }
        // Stored only after a match, so a failed or unregistered check leaves any earlier entry
        // untouched. The capacity is 20, so checking a 21st product evicts the least recently used
        // one, and buying that product fails until it is checked again.
        purchasableProductDetailsCache.put(productId, productDetails)

        return Result.success(product)
    }

    /**
     * Needs a prior checkPurchasableProduct for the same id that is still in the cache. quantity
     * is only logged and is not passed to the purchase flow.
     */
    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        obfuscatedAccountId: String?
    ): Result<NUIVendorPurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        if (productId.trim().isEmpty()) {
            val reason = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason))
        }

        // A miss covers both ids that were never checked and ids that were evicted. Both are
        // reported as not available to purchase rather than as an unknown product.
        val purchasableProductDetails = purchasableProductDetailsCache[productId] ?: run {
            NUIStoreLog.e(
                Store.VENDOR, "In purchaseProduct, ProductDetails is invalid."
            )
            return Result.failure(NUIStoreErrors.vendorNotAvailableToPurchaseError())

        }

        val productType = purchasableProductDetails.productType
        // The product type comes from the cached details, not the purchase. Only a completed
        // purchase succeeds; each other outcome fails with its own error.
        return billingClientHelper!!.initiatePurchaseFlow(
            activity, purchasableProductDetails, obfuscatedAccountId, payload
        ).fold(
            { purchase -> Result.success(NUIGoogleStorePurchase(productType, purchase)) },
            { _ -> Result.failure(NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction)) },
            { _ -> Result.failure(NUIStoreErrors.vendorItemNotConsumedError()) },
            { purchase -> Result.failure(NUIStoreErrors.vendorUnhandledError(purchase.toString())) },
            { Result.failure(NUIStoreErrors.vendorNotAvailableToPurchaseError()) },
            { error -> Result.failure(error) }
        )
    }

    /**
     * Whitespace-only tokens are rejected before the helper is called. Any failure from the helper
     * is passed through unchanged.
     */
    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        if (consumeToken.trim().isEmpty()) {
            val reason = "In consumePurchase, consumeToken parameter is invalid."
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError(reason))
        }

        billingClientHelper!!.consume(consumeToken).onFailure {
            return Result.failure(it)
        }
        NUIStoreLog.dd("In consumePurchase, Finished consume.")

        return Result.success(Unit)
    }

    /**
     * Results keep an order: first the products Google returned, in response order, then one
     * NUIVendorInvalidProduct for each requested id Google did not return, in request order.
     */
    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        if (productIds.isEmpty()) {
            val reason = "productIds is empty."
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason))
        }

        // ProductDetails 조회
        billingClientHelper!!.queryProductDetails(productIds).onFailure { throwable ->
            return Result.failure(throwable)
        }.onSuccess { productDetailsResultList ->
            NUIStoreLog.dd("In requestProductDetails, Finished queryProductDetailsAsync(count:${productIds.size}). ProductDetails result list count:${productDetailsResultList.size}")

            // A mutable copy of the request that shrinks as details arrive. Example: requesting
            // [a, b, c] and getting details for c and a leaves [b], so the result is [C, A,
            // invalid(b)].
            val requestProductIds = productIds.toMutableList()
            val requestedProductResultList: MutableList<NUIVendorProduct> =
                productDetailsResultList.map { productDetails ->

                    // Google Store에서 응답된 상품은 요청한 상품 Id 목록에서 제거(뺀다)
                    requestProductIds.removeAll { productDetails.productId == it }

                    // Subscription details get the subscription wrapper, and everything else gets
                    // the plain product wrapper, as in checkPurchasableProduct.
                    when (productDetails.productType) {
                        BillingClient.ProductType.SUBS -> NUIGoogleStoreSubscriptionProduct(
                            productDetails
                        )

                        else -> NUIGoogleStoreProduct(productDetails)
                    }
                }.toMutableList()

            // Google Store에서 응답된 상품 이외 목록 또는 include queryProductDetails에서 응답받은 에러 상품
            val invalidProducts: MutableList<NUIVendorInvalidProduct> =
                requestProductIds.map { productId ->
                    NUIVendorInvalidProduct(productId)
                }.toMutableList()

            // Invalid entries are appended after the valid ones, so every requested id appears in
            // the result exactly once by type.
            requestedProductResultList += invalidProducts

            return Result.success(requestedProductResultList)
        }

        return Result.success(emptyList())
    }

    /**
     * Queries only in-app purchases and tags each one INAPP, so the wrapper knows its product
     * type.
     */
    override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        // A failed query is reported as a failure, so callers can tell it from "no purchases".
        billingClientHelper!!.queryPurchases(BillingClient.ProductType.INAPP, true).onFailure {
            return Result.failure(it)
        }.onSuccess { purchases ->
            NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
            return Result.success(purchases.map { purchase ->
                NUIGoogleStorePurchase(BillingClient.ProductType.INAPP, purchase)
            })
        }
        return Result.success(emptyList())
    }

    /**
     * Test-support path that starts a purchase directly, without using the cache that
     * purchaseProduct relies on. It reports only success or failure as a Boolean.
     */
    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        NUIStoreLog.d(Store.VENDOR, "[TestSupport] call simulateOutOfAppPayment().")

        if (isNotReadyVendor) {
            NUIStoreLog.e(
                Store.VENDOR,
                "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason"
            )
            return false
        }

        NUIStoreLog.d(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, productId:$productId isPromotion:$isPromotion activity:$activity")

        val result = billingClientHelper!!.queryProductDetails(listOf(productId))
        if (result.isFailure) {
            NUIStoreLog.d(
                Store.VENDOR,
                "[TestSupport] In simulateOutOfAppPayment, Failed queryProductDetails."
            )
            return false
        }

        // A successful query that lacks the exact id returns false, the same as a failed query.
        val productDetails = result.getOrNull()?.run {
            find { it.productId == productId }
        } ?: return false

        NUIStoreLog.d(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Purchasing.")
        val accountId: String? = when {
            isPromotion -> NXCrypto().encrypt(
                "store.billing.simulate.promo".toByteArray(Charsets.UTF_8),
                NXToyCryptoType.COMMON,
                0L
            ).toHexString()

            else -> null
        }

        val purchaseResult = billingClientHelper!!.initiatePurchaseFlow(
            activity, productDetails, accountId, null
        )
        // Only the success outcome counts. Pending, unconsumed and every other outcome return
        // false.
        if (purchaseResult.isSuccess) {
            val purchase: Purchase? = purchaseResult.getOrNull()
            NUIStoreLog.d(
                Store.VENDOR,
                "[TestSupport] In simulateOutOfAppPayment, PurchasesUpdated(Vendor Purchase) successful. purchase:$purchase"
            )
            return true
        }
        return false
    }

    override suspend fun acknowledgePurchase(acknowledgeToken: String): Result<Unit> {
        NUIStoreLog.dd("[acknowledgePurchase] acknowledgeToken:$acknowledgeToken")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        // Unlike consumePurchase, this rejects only an empty string, so a whitespace-only token
        // reaches the helper.
        if (acknowledgeToken.isEmpty()) {
            val reason = "In acknowledgePurchase, consumeToken parameter is invalid."
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError(reason))
        }

        billingClientHelper!!.acknowledgePurchase(acknowledgeToken).onFailure {
            return Result.failure(it)
        }
        NUIStoreLog.dd("In acknowledgePurchase, Finished acknowledge.")

        return Result.success(Unit)
    }

    /**
     * Queries subscriptions and keeps only those not yet acknowledged, so acknowledged
     * subscriptions never appear in the result.
     */
    override suspend fun querySubscriptions(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[querySubscriptionPurchase]")

        if (isNotReadyVendor) return Result.failure(notInitializedError)

        // As in queryPurchases, a query failure is reported as a failure.
        billingClientHelper!!.queryPurchases(BillingClient.ProductType.SUBS, true).onFailure {
            return Result.failure(it)
        }.onSuccess { purchases ->
            NUIStoreLog.dd("In querySubscriptionPurchase, Query subscription purchases was successful.")
            // Example: with three subscription purchases, one of them acknowledged, two wrappers
            // tagged SUBS are returned.
            return Result.success(purchases.filter {
                it.isAcknowledged.not()
            }.map { purchase ->
                NUIGoogleStorePurchase(BillingClient.ProductType.SUBS, purchase)
            })
        }
        return Result.success(emptyList())
    }

    /**
     * With a product id, the Play subscriptions page opens for that sku and this app's package. A
     * null or empty id opens the general subscriptions list. Neither path checks readiness.
     */
    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val url = if (!productId.isNullOrEmpty()) {
            String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                productId, NUIStore.packageName)
        } else {
            "https://play.google.com/store/account/subscriptions"
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)

        activity.startActivity(intent)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("https://play.google.com/store/paymentmethods")
        activity.startActivity(i)
    }

    /**
     * Destroys the helper's connection. initialize also calls this when it finds a closed or
     * disconnected helper, before replacing it.
     */
    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIGoogleStoreVendorManager")
        billingClientHelper?.destroy()
    }

    /**
     * 해당 구매(purchase)가 어떤 프로모션 구매 타입인지 확인할 수 있는 메소드
     *
     * @param purchase 구매 객체
     * @return 구매가 어떤 프로모션인지를 나타내는 [PromotionType]
     */
    override fun getPromotionType(purchase: NUIVendorPurchase): PromotionType? {
        // The checks run in order and the first match wins. A missing order id gives Promo, then a
        // missing account id gives PlayPoint, then the fixed account-id constant gives
        // SimulatePromo, then a missing profile id gives Unknown. Anything else returns null. A
        // purchase that is not an NUIGoogleStorePurchase has null for all three fields, so it is
        // classified as Promo.
        val googleStorePurchase = purchase as? NUIGoogleStorePurchase
        val orderId = googleStorePurchase?.orderId // This will be null or empty if purchase is a test purchase or promotion purchase.
        val accountId = googleStorePurchase?.obfuscatedAccountId // accountId is null or empty if purchase made outside of NUI (say play point).
        val profileId = googleStorePurchase?.obfuscatedProfileId

        NUIStoreLog.dd("In isPromotionPurchase, parsed orderId:$orderId, accountId:$accountId")
        when {
            orderId.isNullOrEmpty() -> {
                NUIStoreLog.i(
                    Store.VENDOR,
                    "In isPromotionPurchase, promotion purchase type!!!"
                )
                return PromotionType.Promo
            }

            accountId.isNullOrEmpty() -> {
                NUIStoreLog.i(
                    Store.VENDOR,
                    "In isPromotionPurchase, out of app(google play point) purchase type!!!"
                )
                return PromotionType.PlayPoint
            }
            "0EC2AE2A79026AA7038BA8319B9AE9C5DDFAC1926378DF3A93BB04F139B06C63" == accountId -> {
                NUIStoreLog.i(
                    Store.VENDOR, "In isPromotionPurchase, simulate purchase type!!!"
                )
                return PromotionType.SimulatePromo
            }
            // Reached only when the order id and account id are present and the account id does
            // not match the constant.
            profileId.isNullOrEmpty() -> {
                NUIStoreLog.i(
                    Store.VENDOR,
                    "In isPromotionPurchase, unknown purchase type!!! profileId:$profileId"
                )
                return PromotionType.Unknown
            }
            else -> return null
        }
    }

    /**
     * 대행사 결제 창 리뷰를 요청 및 표시할 수 있는 메소드
     *
     * @param activity 액티비티 객체
     */
    override fun requestStoreReview(activity: Activity) {
        // Delegates entirely to GoogleStoreReviewManager. No readiness check applies here.
        GoogleStoreReviewManager.requestStoreReview(activity)
    }

    /**
     * 테스팅을 위해서, Google 에서 결제한 모든 결제건을 소비(발행)하는 메소드
     */
    override suspend fun clearTransactions() {
        NUIStoreLog.d(Store.VENDOR, "[TestSupport] call clearTransactions().")

        if (isNotReadyVendor) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
            return
        }

        // Uses the helper's default query arguments. A failed query ends the method without any
        // log.
        val allPendingOrderList = billingClientHelper!!.queryPurchases().getOrNull() ?: return

        NUIStoreLog.d(Store.VENDOR, "[TestSupport] In clearTransactions, Consuming ${allPendingOrderList.size} order.")
        // Consumes each purchase token in turn. A failed consume is not logged and does not stop
        // the remaining ones.
        allPendingOrderList.forEach { purchase ->
            val result = billingClientHelper!!.consume(purchase.purchaseToken)
            if (result.isSuccess) {
                NUIStoreLog.d(Store.VENDOR, "[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
            }
        }
    }
}
