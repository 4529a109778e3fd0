/*
 * Wraps the Google Play Billing client behind suspend functions that return Result values or
 * GoogleStorePurchaseResult. startServiceConnection must run first: it builds the client with this
 * object as its purchase listener and suspends until setup reports back. Every other public call
 * checks isReady and fails with the not-initialized error until then. initiatePurchaseFlow stores
 * a continuation plus the requested product and stamp IDs; onPurchasesUpdated then matches
 * incoming purchases against them and resumes that continuation, or hands unmatched purchases to
 * the out-of-app callback. The query, consume and acknowledge calls refresh the cached billing
 * config before contacting the store, and destroy resumes any pending purchase with a failure
 * before closing the connection.
 */
package com.callalin.platform.ui.store.vendor.google.client

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import java.util.Collections
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Acts as the PurchasesUpdatedListener of the client it builds, so all purchase results arrive in
 * onPurchasesUpdated, including ones not started through initiatePurchaseFlow.
 */
class GoogleStoreBillingClientHelper : PurchasesUpdatedListener {
    /**
     * Returned as the failure by public calls made before the client is ready, and used when the
     * service disconnects during setup.
     */
    private val notInitializedError: NUIStoreError =
        NUIStoreErrors.vendorNotInitializedError("BillingClient is not ready. Try startServiceConnection().")

    /**
     * Receives purchase updates that don't answer the pending request; only purchases in the
     * PURCHASED state are passed, and the list may be empty.
     */
    fun interface OutOfAppPurchasesCallback {
        fun onPurchaseUpdated(purchases: List<Purchase>)
    }

    /**
     * Assigned only by startServiceConnection; the isInitialized checks in connectionState,
     * isReady and destroy guard reads made before that.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Holds the last config that came back with an OK result; a failed refresh keeps the previous
     * value, and destroy resets it to null, which makes countryCode empty.
     */
    private var billingConfig: BillingConfig? = null
    private var outOfAppPurchasesCallback: OutOfAppPurchasesCallback? = null

    /**
     * Keeps the caller of initiatePurchaseFlow suspended until a purchase update, an error or
     * destroy resumes it; once clearPurchaseResponse resets it, later updates are treated as
     * out-of-app.
     */
    private var purchaseResponseContinuation: CancellableContinuation<GoogleStorePurchaseResult>? =
        null
    /**
     * Compared with the first product of the first incoming purchase to decide whether an update
     * answers the pending request.
     */
    private var requestProductId: String? = null
    private var requestStampId: String? = null
    /**
     * Decides in handlePurchasesError whether an error fails the request at once, as for
     * subscriptions, or first looks up owned in-app purchases.
     */
    private var isSubscriptionPurchases: Boolean = false

    init {
        NUIStoreLog.dd("Create Google Billing Helper.")
    }

    /**
     * Returns the billing country code, or an empty string when no billing config is known.
     */
    val countryCode: String
        get() = billingConfig?.countryCode ?: ""

    /**
     * Returns the connection state of the billing client, DISCONNECTED when it was never created.
     */
    val connectionState: Int
        get() = if (::billingClient.isInitialized) {
            billingClient.connectionState
        } else {
            BillingClient.ConnectionState.DISCONNECTED
        }

    /**
     * Indicates whether the billing client is ready for use.
     */
    fun isReady(): Boolean {
        // The lateinit check comes first because reading billingClient before
        // startServiceConnection would throw UninitializedPropertyAccessException.
        return ::billingClient.isInitialized &&
            billingClient.isReady && connectionState == BillingClient.ConnectionState.CONNECTED
    }

    /**
     * Asks the client whether the SUBSCRIPTIONS feature is available; returns false without asking
     * when the client is not ready.
     */
    private fun areSubscriptionsSupported(): Boolean {
        if (!isReady()) {
            return false
        }

        val billingResult =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val responseCode = billingResult.responseCode

        // Only OK counts as support; any other response code is logged as an error and makes the
        // method return false.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "areSubscriptionsSupported() got an error.",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString())
            )
        }

        return responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Builds a fresh queue for each recursive query, because those queries poll it and so use it
     * up. INAPP always comes first, and SUBS is added only when subscriptions are supported.
     */
    private fun getSupportedProductType(): Queue<String> {
        return if (areSubscriptionsSupported()) {
            LinkedList(listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS))
        } else {
            LinkedList(Collections.singleton(BillingClient.ProductType.INAPP))
        }
    }

    /**
     * Resumes a waiting purchase before ending the connection so its caller doesn't stay
     * suspended; the out-of-app callback stays registered.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Billing Client.")

        purchaseResponseContinuation?.let {
            NUIStoreLog.d(Store.VENDOR, "In destroy, finished abnormally.")
            it.resume(
                GoogleStorePurchaseResult.Failure(
                    NUIStoreErrors.googleStoreError(
                        NUIGoogleStoreErrorCodeConstants.Error,
                        "In destroy, finished abnormally."
                    )
                )
            )
            // Clearing the request state makes a purchase update that still arrives count as
            // out-of-app instead of resuming the same continuation again.
            clearPurchaseResponse()
        }

        if (::billingClient.isInitialized) {
            billingClient.endConnection()
        }
        billingConfig = null
    }

    fun setOutOfAppPurchasesCallback(outOfAppPurchasesCallback: OutOfAppPurchasesCallback) {
        this.outOfAppPurchasesCallback = outOfAppPurchasesCallback
    }

    /**
     * Replaces any earlier client with a new one and suspends until setup reports back. Returns
     * success on OK, the converted error on any other code, or notInitializedError if the service
     * disconnects first.
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> {
        NUIStoreLog.dd("Creating Billing Client.")
        // init client
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        return suspendCancellableCoroutine { continuation: CancellableContinuation<Result<Unit>> ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Setup and disconnect callbacks can both fire, so the isActive check lets
                    // only the first outcome resume the coroutine.
                    if (!continuation.isActive) return
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        continuation.resume(Result.success(Unit))
                    } else {
                        continuation.resume(
                            Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
                        )
                    }
                }

                override fun onBillingServiceDisconnected() {
                    if (continuation.isActive) {
                        // Fails setup with notInitializedError when the connection drops before
                        // setup has finished.
                        continuation.resume(Result.failure(notInitializedError))
                    }
                }
            })
        }
    }

    /**
     * Refreshes the billing config on a separate IO coroutine without waiting for it, so
     * updatePurchases runs right away on the listener's thread.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        CoroutineScope(Dispatchers.IO).launch {
            updateBillingConfig()
        }
        updatePurchases(billingResult, purchases)
    }

    /**
     * Decides whether a purchase update belongs to the pending request. Example: with a pending
     * request for product "a" and stamp "s", an update whose first purchase has product "a" and no
     * profile ID matches, while one with profile "t" is out-of-app.
     */
    private fun isOutOfAppPurchases(
        purchases: List<Purchase>?,
        continuation: CancellableContinuation<GoogleStorePurchaseResult>?
    ): Boolean {
        // 1. When the current request information does not exist.
        if (continuation == null) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, continuation:null")
            return true
        }

        // 2. When the purchased is empty.
        if (purchases.isNullOrEmpty()) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, purchases:null or empty")
            return true
        }

        // Only the first purchase and its first product are compared; any further purchases in the
        // list play no part in matching.
        val purchase = purchases[0]
        val productId = purchase.products[0]
        val stampId = purchase.accountIdentifiers?.obfuscatedProfileId

        // 3. When the requested product ID differs from the completed product ID.
        if (requestProductId != productId) {
            NUIStoreLog.i(
                Store.VENDOR,
                "isOutOfAppPurchases:true, pid not equals. requestProductId:$requestProductId, productId:$productId"
            )
            return true
        }

        // 4. When stampId is provided and the requested stampId does not match the completed stampId.
        if (!stampId.isNullOrEmpty() && stampId != requestStampId) {
            NUIStoreLog.i(
                Store.VENDOR,
                "isOutOfAppPurchases:true, stampId not equals. requestStampId:$requestStampId, profileId:$stampId"
            )
            return true
        }

        return false
    }

    /**
     * Routes a purchase update. OK responses either resume the pending request with the first
     * purchase's state or go to the out-of-app callback. USER_CANCELED and other codes reach
     * handlePurchasesError only when a request is pending, and are otherwise just logged.
     */
    private fun updatePurchases(result: BillingResult, purchases: List<Purchase>?) {
        val responseCode = result.responseCode

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Approved or Out Of App Purchases
                if (isOutOfAppPurchases(purchases, purchaseResponseContinuation)) {
                    NUIStoreLog.d(
                        Store.VENDOR,
                        "onPurchasesUpdated() - Out Of App Purchases."
                    )
                    // The callback gets only PURCHASED purchases; a null or empty list reaches it
                    // as an empty list.
                    outOfAppPurchasesCallback?.onPurchaseUpdated(
                        filterGrantEntitlementOnPurchases(purchases.orEmpty())
                    )

                    return
                }

                // isOutOfAppPurchases already returned true for a null or empty list, so this
                // check mainly lets purchases be treated as non-null below.
                if (purchases.isNullOrEmpty()) {
                    return
                }

                NUIStoreLog.dd("purchases item size:" + purchases.size)

                // Only the first purchase answers the pending request.
                val purchase = purchases[0]
                // Maps the first purchase's state to the result: PURCHASED gives Success, PENDING
                // gives Pending, and any other state gives Unhandled.
                purchaseResponseContinuation?.let { continuation ->
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")
                            continuation.resume(GoogleStorePurchaseResult.Success(purchase))
                        }
                        Purchase.PurchaseState.PENDING -> {
                            NUIStoreLog.v("onPurchasesUpdated() - the purchase is in a PENDING state.")
                            continuation.resume(GoogleStorePurchaseResult.Pending(purchase))
                        }
                        else -> {
                            NUIStoreLog.i(
                                Store.VENDOR,
                                "onPurchasesUpdated() - the purchase is in a unhandled state. state:${purchase.purchaseState}"
                            )
                            continuation.resume(GoogleStorePurchaseResult.Unhandled(purchase))
                        }
                    }
                    // Cleared after resuming so a later update for the same product isn't matched
                    // against a request that has finished.
                    clearPurchaseResponse()
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
                purchaseResponseContinuation?.let { continuation ->
                    handlePurchasesError(result, continuation)
                }
            }
            else -> {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "onPurchasesUpdated() - Got an error.",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString())
                )

                purchaseResponseContinuation?.let { continuation ->
                    handlePurchasesError(result, continuation)
                }
            }
        }
    }

    /**
     * Launches the Play purchase screen and suspends until onPurchasesUpdated,
     * handlePurchasesError or destroy resumes the stored continuation. Returns Failure at once
     * when the client is not ready, and NotAvailableSubscriptionOffer when a subscription has no
     * offers.
     */
    suspend fun initiatePurchaseFlow(
        activity: Activity,
        details: ProductDetails,
        obfuscatedAccountId: String?,
        stampId: String?
    ): GoogleStorePurchaseResult {
        if (!isReady()) {
            return GoogleStorePurchaseResult.Failure(notInitializedError)
        }

        // update config with ready
        updateBillingConfig()

        NUIStoreLog.dd("Launching in-app purchase flow.")

        // Stored in the field so that handlePurchasesError can later pick the error path for this
        // request.
        isSubscriptionPurchases = BillingClient.ProductType.SUBS == details.productType

        // Subscriptions need the offer token of their first offer.
        val productDetailsParamsList =
            if (isSubscriptionPurchases) {
                val offers = details.subscriptionOfferDetails
                if (offers.isNullOrEmpty()) {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "unknown problem. can't request purchase flow."
                    )
                    return GoogleStorePurchaseResult.NotAvailableSubscriptionOffer
                }

                // The first offer is always used; no choice among several offers is made.
                val selectedOfferToken = offers[0].offerToken

                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .setOfferToken(selectedOfferToken)
                    .build()
            } else {
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build()
            }
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsList))
                .setIsOfferPersonalized(true)
                .apply {
                    // Null or empty IDs are left out of the params, and a stamp is also remembered
                    // for matching in isOutOfAppPurchases.
                    if (!obfuscatedAccountId.isNullOrEmpty()) setObfuscatedAccountId(obfuscatedAccountId)
                    if (!stampId.isNullOrEmpty()) {
                        setObfuscatedProfileId(stampId)
                        requestStampId = stampId
                    }
                }
                .build()

        // Set before suspending so the product ID is in place by the time the purchase update
        // arrives.
        requestProductId = details.productId
        return suspendCancellableCoroutine { continuation: CancellableContinuation<GoogleStorePurchaseResult> ->
            purchaseResponseContinuation = continuation
            // The continuation is stored before launchBillingFlow is called, so the listener can
            // find it as soon as the flow reports a result.
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    /**
     * Suspends until Play returns the billing config. The cached config, and so countryCode,
     * changes only on an OK result with a non-null config, but the coroutine resumes in every
     * case.
     */
    suspend fun updateBillingConfig() {
        return suspendCancellableCoroutine { continuation: CancellableContinuation<Unit> ->
            // Getting the billingConfig of the current Google Play Store user.
            val getBillingConfigParams = GetBillingConfigParams.newBuilder().build()
            billingClient.getBillingConfigAsync(
                getBillingConfigParams,
                object : BillingConfigResponseListener {
                    override fun onBillingConfigResponse(
                        billingResult: BillingResult,
                        billingConfig: BillingConfig?
                    ) {
                        // Process the result.
                        if (
                            billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                            billingConfig != null
                        ) {
                            this@GoogleStoreBillingClientHelper.billingConfig = billingConfig
                        }
                        continuation.resume(Unit)
                    }
                }
            )
        }
    }

    /**
     * Resolves a failed purchase request. Subscriptions and user cancellations fail at once with
     * the converted code. For other in-app errors it first looks up owned in-app purchases: a
     * product the user already has yields AlreadyOwned, or Pending when that purchase is still
     * pending.
     */
    private fun handlePurchasesError(
        result: BillingResult,
        continuation: CancellableContinuation<GoogleStorePurchaseResult>
    ) {
        val responseCode = result.responseCode
        if (isSubscriptionPurchases || responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            continuation.resume(
                GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(result))
            )
            clearPurchaseResponse()
            return
        }

        // Runs in a new IO coroutine because this method isn't suspending and is called from the
        // listener path.
        CoroutineScope(Dispatchers.IO).launch {
            queryPurchases(BillingClient.ProductType.INAPP, filterGrantEntitlement = false)
                .onSuccess { purchases ->
                    val purchase = purchases.find { requestProductId == it.products[0] }
                    if (purchase != null) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                            continuation.resume(GoogleStorePurchaseResult.Pending(purchase))
                        } else {
                            continuation.resume(GoogleStorePurchaseResult.AlreadyOwned(purchase))
                        }
                        clearPurchaseResponse()
                    } else {
                        // No owned purchase matches, so the request fails with the original error
                        // code.
                        continuation.resume(
                            GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(result))
                        )
                        clearPurchaseResponse()
                    }
                }
                .onFailure { error ->
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "Failed dispatchPendingStateItemAlreadyOwned(queryPurchases()).",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreError to (error as NUIStoreError).toString())
                    )
                    // Falls back to the original purchase error when the lookup itself fails.
                    continuation.resume(
                        GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(result))
                    )
                    clearPurchaseResponse()
                }
        }
    }

    /**
     * Logs the purchase and keeps it only when its state is PURCHASED, returning null for pending
     * or unspecified purchases.
     */
    private fun handlePurchase(purchase: Purchase): Purchase? {
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        NUIStoreLog.d(
            Store.VENDOR,
            "Got a verified.",
            mapOf(NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString())
        )

        // check PurchaseState
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return null

        return purchase
    }

    /**
     * Drops every purchase that isn't PURCHASED; null and empty inputs give an empty list.
     */
    private fun filterGrantEntitlementOnPurchases(purchases: List<Purchase>?): List<Purchase> {
        if (purchases.isNullOrEmpty()) return emptyList()
        return purchases
            .mapNotNull { purchase -> handlePurchase(purchase) }
    }

    /**
     * Resets the request state; isSubscriptionPurchases is left as it is and is overwritten by the
     * next initiatePurchaseFlow.
     */
    private fun clearPurchaseResponse() {
        purchaseResponseContinuation = null
        requestProductId = null
        requestStampId = null
    }

    /**
     * Queries the product IDs once per supported product type and merges all details. Example:
     * with subscriptions supported, INAPP is queried, then SUBS, and the result holds details from
     * both. The first failing type fails the whole call and discards what was gathered.
     */
    suspend fun queryProductDetails(productIdList: List<String>): Result<List<ProductDetails>> {
        val productTypes = getSupportedProductType()
        val productDetailsList = mutableListOf<ProductDetails>()

        return queryProductDetails(productTypes, productIdList, productDetailsList)
    }

    /**
     * Each call polls one type, appends its details to result and recurses until the queue is
     * empty; the readiness check and config refresh repeat on every step.
     */
    private suspend fun queryProductDetails(
        productTypes: Queue<String>,
        productIdList: List<String>,
        result: MutableList<ProductDetails>
    ): Result<List<ProductDetails>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        // update config with ready
        updateBillingConfig()

        // Ends the recursion and returns the details that earlier types collected.
        if (productTypes.isEmpty()) {
            return Result.success(result)
        }

        // poll returns null only on an empty queue, which the check above already handles.
        val productType = productTypes.poll() ?: return Result.success(result)

        val productList = productIdList.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(productType)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(params)
        }

        val billingResult = productDetailsResult.billingResult
        // A null list on an OK response adds nothing to the result.
        val productDetailsList = productDetailsResult.productDetailsList

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            // Error response from Google Play Store
            NUIStoreLog.e(
                Store.VENDOR,
                "ProductDetailsResponse($productType) - Got an error.",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString())
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.d(
            Store.VENDOR,
            "Response from Query ProductDetails($productType). productDetailsList: $productDetailsList"
        )
        productDetailsList?.let {
            result.addAll(it)
        }

        return queryProductDetails(productTypes, productIdList, result)
    }

    /**
     * Queries owned purchases of one product type after refreshing the config. With
     * filterGrantEntitlement only PURCHASED entries are returned; otherwise pending ones are kept
     * too.
     */
    suspend fun queryPurchases(
        productType: String,
        filterGrantEntitlement: Boolean
    ): Result<List<Purchase>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        // update config with ready
        updateBillingConfig()

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        val purchasesResult = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(params)
        }

        NUIStoreLog.d(
            Store.VENDOR,
            "Response from Query Purchases form ProductType($productType)"
        )

        val billingResult = purchasesResult.billingResult
        val purchases = purchasesResult.purchasesList

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Querying purchases($productType) got an error.",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString())
            )

            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.d(Store.VENDOR, "Querying purchases successful.")

        return if (filterGrantEntitlement) {
            Result.success(filterGrantEntitlementOnPurchases(purchases))
        } else {
            Result.success(purchases)
        }
    }

    /**
     * Collects owned PURCHASED purchases across all supported types, stopping at the first type
     * whose query fails.
     */
    suspend fun queryPurchases(): Result<List<Purchase>> {
        val result = mutableListOf<Purchase>()
        val productTypes = getSupportedProductType()

        return queryPurchases(productTypes, result)
    }

    private suspend fun queryPurchases(
        productTypes: Queue<String>,
        result: MutableList<Purchase>
    ): Result<List<Purchase>> {
        if (productTypes.isEmpty()) {
            return Result.success(result)
        }

        val productType = productTypes.poll() ?: return Result.success(result)

        // The return inside onFailure leaves the whole function because the lambda is inline;
        // onSuccess then doesn't run and no later type is queried.
        queryPurchases(productType, true)
            .onFailure { error ->
                NUIStoreLog.d(
                    Store.VENDOR,
                    "Failed response from Query Purchases($productType)"
                )
                return Result.failure(error)
            }
            .onSuccess { purchases ->
                NUIStoreLog.d(
                    Store.VENDOR,
                    "Success response from Query Purchases($productType). purchases: $purchases"
                )

                if (purchases.isNotEmpty()) {
                    result.addAll(purchases)
                }
            }

        return queryPurchases(productTypes, result)
    }

    /**
     * Consumes a purchase token after refreshing the config. On success returns the token from the
     * response, falling back to the given token when the response has none.
     */
    suspend fun consume(purchaseToken: String): Result<String> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        // update config with ready
        updateBillingConfig()

        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        val consumeResult = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(params)
        }

        val billingResult = consumeResult.billingResult
        // The fallback means a successful result always carries a token.
        val finalPurchaseToken = consumeResult.purchaseToken ?: purchaseToken

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Consume async got an error.",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString())
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.d(
            Store.VENDOR,
            "Consume async successful."
        )
        return Result.success(finalPurchaseToken)
    }

    /**
     * Acknowledges a purchase token after refreshing the config; success carries no value, and any
     * non-OK code becomes the converted error.
     */
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        // update config with ready
        updateBillingConfig()

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        val billingResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(params)
        }
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Acknowledge async got an error.",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString())
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.d(
            Store.VENDOR,
            "Acknowledge async successful."
        )
        return Result.success(Unit)
    }
}
