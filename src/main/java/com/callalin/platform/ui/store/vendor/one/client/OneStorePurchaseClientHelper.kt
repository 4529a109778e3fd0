/*
 * Wraps the in-app purchase SDK's PurchaseClient in suspend functions that return Result values
 * instead of callbacks. startServiceConnection builds the client with this object as its purchases
 * listener, and it must succeed first, since every query, purchase and consume call checks isReady
 * and otherwise returns notInitializedError without touching the SDK. Each callback is bridged
 * with suspendCancellableCoroutine, resuming with success or with an error mapped by
 * OneStoreErrorConverter. launchPurchaseFlow parks its continuation in a field that
 * onPurchasesUpdated resumes, and updates with nothing parked go to
 * NUIStoreOutOfAppPurchasesProcessor.
 */
package com.callalin.platform.ui.store.vendor.one.client

import android.app.Activity
import android.content.Context
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.gaa.sdk.iap.QueryPurchasesListener
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreOutOfAppPurchasesProcessor
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Listens for purchase updates from the client it builds itself, and hands licenseKey to that
 * builder as the Base64 public key.
 */
class OneStorePurchaseClientHelper(
    private val licenseKey: String
) : PurchasesUpdatedListener {
    private var purchaseClient: PurchaseClient? = null
    /**
     * Holds the continuation of the pending launchPurchaseFlow call, since onPurchasesUpdated is
     * the only place it gets resumed. It is cleared when resumed, so a later update is an
     * out-of-app purchase.
     */
    private var purchaseResponseContinuation: CancellableContinuation<Result<PurchaseData>>? = null
    /**
     * The same type goes to the product-details query, the purchase flow and the purchase query,
     * so other product types are never requested here.
     */
    internal val productType: String = "inapp"
    /**
     * One shared error instance, returned by every call that finds isReady false.
     */
    private val notInitializedError: NUIStoreError =
        NUIStoreErrors.vendorNotInitializedError(
            "PurchaseClient is not ready. Try startServiceConnection().",
        )

    val connectionState: Int
        get() {
            // 0 when no client has been created yet
            return purchaseClient?.connectionState ?: 0
        }

    /**
     * A missing client gives false, because the null-safe check fails before the state is
     * compared.
     */
    fun isReady(): Boolean {
        // connection state 2: connected
        return purchaseClient?.isReady == true &&
            connectionState == 2
    }

    init {
        NUIStoreLog.dd("Create OneStore Purchase Helper.")
    }

    /**
     * Ends the connection but leaves purchaseClient set, so connectionState and isReady keep
     * reading that same client object.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Purchase Client.")
        purchaseClient?.endConnection()
    }

    /**
     * Each call builds a new client and replaces the field, then suspends until onSetupFinished
     * reports. A failed setup resumes with the converted error and ends the new client's
     * connection through destroy.
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            NUIStoreLog.dd("Creating Purchase Client.")

            purchaseClient =
                PurchaseClient
                    .newBuilder(context)
                    .setListener(this)
                    .setBase64PublicKey(licenseKey)
                    .build()

            // onServiceDisconnected only logs; it neither resumes this continuation nor clears
            // purchaseClient.
            purchaseClient?.startConnection(object : PurchaseClientStateListener {
                override fun onSetupFinished(iapResult: IapResult) {
                    if (iapResult.isSuccess) {
                        NUIStoreLog.d(Store.VENDOR, "Setup successful.")
                        continuation.resume(Result.success(Unit))
                    } else {
                        NUIStoreLog.e(
                            Store.VENDOR, "Setup finished.",
                            mapOf(
                                NUIStoreLog.StoreFeatureKey.StoreError to iapResult.toString(),
                            ),
                        )
                        continuation.resume(
                            Result.failure(
                                OneStoreErrorConverter.convertCode(iapResult),
                            ),
                        )
                        destroy()
                    }
                }

                override fun onServiceDisconnected() {
                    NUIStoreLog.d(Store.VENDOR, "Service disconnected.")
                }
            })
        }

    /**
     * A successful non-empty list resumes the parked flow with a purchase. A cancel and any other
     * result both fall through to the shared failure below and differ only in logging. For
     * example, a success with a null or empty list is not a cancel, so it is logged as an error
     * and the parked flow gets the converted failure.
     */
    override fun onPurchasesUpdated(
        iapResult: IapResult,
        list: List<PurchaseData>?,
    ) {
        val continuation = purchaseResponseContinuation.also { purchaseResponseContinuation = null }
        when {
            iapResult.isSuccess && !list.isNullOrEmpty() -> {
                NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")
                // Only the first purchase is passed on, and any further entries in the list are
                // dropped.
                val result = list[0]
                // resume returns Unit, so the elvis branch runs only when no launchPurchaseFlow
                // call is waiting. The purchase is then treated as made outside the app.
                continuation?.resume(Result.success(result)) ?: NUIStoreOutOfAppPurchasesProcessor.onUpdated()
                // The early return keeps the failure resume below from running on a continuation
                // that was just resumed, which would throw IllegalStateException.
                return
            }

            iapResult.responseCode == IapResult.RESULT_USER_CANCELED -> {
                NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
            }

            else -> {
                NUIStoreLog.e(
                    Store.VENDOR, "onPurchasesUpdated() - Got an error",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to iapResult.toString()),
                )
            }
        }
        // Runs for cancels and errors. If no flow is parked, the update is only logged.
        continuation?.resume(
            Result.failure(
                OneStoreErrorConverter.convertCode(iapResult),
            ),
        )
    }

    /**
     * Returns the purchase itself or null, so callers can use it as a filter, as queryPurchases
     * does.
     */
    internal fun handlePurchase(purchase: PurchaseData): PurchaseData? {
        NUIStoreLog.d(
            Store.VENDOR, "Got a verified.",
            mapOf(
                NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString(),
            ),
        )
        // Only purchases in state 0 are kept.
        if (purchase.purchaseState != 0) {
            return null
        } else {
            return purchase
        }
    }

    /**
     * Suspends until the listener answers, passing its product details list through unchanged on
     * success.
     */
    suspend fun queryProductDetails(skuList: List<String>): Result<List<ProductDetail>> {
        if (!isReady()) return Result.failure(notInitializedError)

        val params =
            ProductDetailsParams
                .newBuilder()
                .setProductIdList(skuList)
                .setProductType(productType)
                .build()

        return suspendCancellableCoroutine { continuation ->
            purchaseClient?.queryProductDetailsAsync(
                params,
                ProductDetailsListener { result, productDetails ->
                    if (result.isSuccess) {
                        NUIStoreLog.d(
                            Store.VENDOR,
                            "Response from Query ProductDetails(" +
                                "$productType). productDetails: $productDetails",
                        )
                        continuation.resume(Result.success(productDetails))
                    } else {
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "ProductDetailsResponse($productType) - Got an error.",
                            mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString()),
                        )
                        continuation.resume(
                            Result.failure(OneStoreErrorConverter.convertCode(result)),
                        )
                    }
                },
            )
        }
    }

    /**
     * Suspends until onPurchasesUpdated resumes the parked continuation. The SDK call itself
     * returns nothing here.
     */
    suspend fun launchPurchaseFlow(
        activity: Activity,
        productId: String,
        quantity: Int,
        developerPayload: String?,
        obfuscatedAccountId: String?,
    ): Result<PurchaseData> {
        if (!isReady()) return Result.failure(notInitializedError)

        val paramsBuilder =
            PurchaseFlowParams
                .newBuilder()
                .setProductId(productId)
                .setProductName("")
                .setProductType(productType)
                .setPromotionApplicable(true)
        // Null and empty strings are both skipped, so the builder keeps its own default for these
        // fields.
        if (!developerPayload.isNullOrEmpty()) {
            paramsBuilder.setDeveloperPayload(developerPayload)
        }
        if (!obfuscatedAccountId.isNullOrEmpty()) {
            paramsBuilder.setGameUserId(obfuscatedAccountId)
        }
        // Only quantities above 1 are set. For example, 1, 0 or -3 all leave the builder's default
        // in place.
        if (quantity > 1) {
            paramsBuilder.setQuantity(quantity)
        }

        val params = paramsBuilder.build()

        // The continuation is stored before the flow is launched, so an update that arrives right
        // away still finds it.
        return suspendCancellableCoroutine { continuation ->
            purchaseResponseContinuation = continuation
            purchaseClient?.launchPurchaseFlow(
                activity,
                params,
            )
        }
    }

    /**
     * On success it resumes with the PurchaseData given to the listener, not the argument passed
     * in.
     */
    suspend fun consume(purchase: PurchaseData): Result<PurchaseData> {
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine<Result<PurchaseData>> { continuation ->
            val params =
                ConsumeParams.newBuilder().setPurchaseData(purchase).build()

            purchaseClient?.consumeAsync(
                params,
                ConsumeListener { result, data ->
                    if (result.isSuccess) {
                        NUIStoreLog.d(Store.VENDOR, "Consume async successful.")
                        continuation.resume(Result.success(data))
                    } else {
                        NUIStoreLog.e(
                            Store.VENDOR, "Consume async got an error.",
                            mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString()),
                        )
                        continuation.resume(
                            Result.failure(
                                OneStoreErrorConverter.convertCode(result),
                            ),
                        )
                    }
                },
            )
        }
    }

    /**
     * Keeps only purchases for which handlePurchase is non-null. For example, three purchases with
     * states 0, 1 and 0 yield a two-item list.
     */
    suspend fun queryPurchases(): Result<List<PurchaseData>> {
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine<Result<List<PurchaseData>>> { continuation ->
            purchaseClient?.queryPurchasesAsync(
                productType,
                QueryPurchasesListener { result, purchases ->
                    if (result.isSuccess) {
                        NUIStoreLog.d(Store.VENDOR, "Querying purchases successful.")
                        continuation.resume(Result.success(purchases.filter { handlePurchase(it) != null }))
                    } else {
                        NUIStoreLog.e(
                            Store.VENDOR, "Querying purchases($productType) got an error.",
                            mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString()),
                        )
                        continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(result)))
                    }
                },
            )
        }
    }
}
