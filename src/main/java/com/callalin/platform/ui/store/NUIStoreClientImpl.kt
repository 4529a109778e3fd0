/*
 * Runs the store operations: product lookup, payment, restore and the test helpers. Each one first
 * goes through a lazy two-step initialization: a stamp "enter" request, then vendor
 * initialization. A successful stamp step is remembered in storeInitialized, along with the
 * delivery version and any public key it returned, while vendor readiness is read from the vendor
 * holder on every call. Out-of-app purchase notices from the processor callback set needRestore
 * and are passed to the registered observer; they are also replayed when an observer is set after
 * a notice has arrived. dispose unregisters that callback and clears the flag and the observer, so
 * the next call runs the stamp step again.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.utils.concurrent.NXPSerialJobManager
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.billing.NUIBillingHandler
import com.callalin.platform.ui.store.billing.NUIBillingServerlessHandler
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.ui.NUILoadingProgressBar
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIReviewVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor

internal class NUIStoreClientImpl : NUIStoreClientInterface, NUIStoreServerlessInterface, NUIStoreTestSupportClientInterface, Disposable {
    /**
     * Every call that needs initialize() is submitted through this manager, while
     * checkPurchasableItem, finish and the vendor-screen methods call their services directly.
     */
    private val serialJobManager = NXPSerialJobManager()

    //# 앱이 실행 된 후 스토어 초기화가 성공했는지.
    override var storeInitialized = false

    //# 앱이 실행 된 후 vendor 초기화가 성공했는지.
    override val vendorInitialized: Boolean
        get() = NUIVendorHolder.get.vendor.isReadyVendor

    //# 스탬프 인증 이후 받은 상품 전달(배송) 버전. V2 = 2, V1 = 1
    override var deliveryVersion: Int = 0

    //# 현재 지급되지 않은 인앱상품이 있는지 여부. (현재 결제 완료 처리 되지 않은 트랜잭션이 있는 경우 true 로 변경)
    //# NUIStoreOutOfAppPurchasesProcessor Callback에서 업데이트한다.
    internal var needRestore = false

    //# OutOfAppPurchases 객체. (Out of app 결제 처리가 필요한 경우 호출 된다.)
    private var outOfAppPurchasesObserver: (() -> Unit)? = null

    //# 마켓 타입.
    override val marketType: String
        get() = NUIVendorHolder.get.vendor.marketType

    //# 벤더 타입.
    override val vendorType: NUIVendorType
        get() = NUIVendorHolder.get.type

    /**
     * Only the first notice does anything: while needRestore stays true, further notices neither
     * change state nor call the observer again.
     */
    init {
        NUIStoreOutOfAppPurchasesProcessor.setCallback {
            if (needRestore.not()) {
                needRestore = true
                dispatchOutOfAppPurchasesEvent()
            }
        }
    }

    /**
     * OutOfAppPurchases callback 호출함수
     */
    private fun dispatchOutOfAppPurchasesEvent() {
        // The guard matters for setOutOfAppPurchasesObserver, which calls this without knowing
        // whether a notice arrived; if nothing is pending, an observer registered later is not
        // triggered.
        if (needRestore) {
            outOfAppPurchasesObserver?.let { it() }
        }
    }

    override suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>> =
        serialJobManager.submit {
            // An initialization failure stops the call before any billing work, and a fresh
            // billing handler is created for each successful request.
            val initializeError = initialize().exceptionOrNull()
            if (initializeError != null) {
                Result.failure(initializeError as NUIStoreError)
            } else {
                val handler = NUIBillingHandler()
                handler.requestProducts(params)
            }
        }

    override suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<NUIStoreError?, NUIStoreTransaction?> =
        serialJobManager.submit {
            // Same gate as requestProducts, but the failure is reported in the first slot of the
            // pair, with no transaction.
            val initializeError = initialize().exceptionOrNull()
            if (initializeError != null) {
                Pair(initializeError as NUIStoreError, null)
            } else {
                NUIBillingHandler().requestPayment(activity, params)
            }
        }

    override suspend fun restore(activity: Activity, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>?> =
        serialJobManager.submit {
            // Restore follows the same pattern, with a null transaction list when initialization
            // fails.
            val initializeError = initialize().exceptionOrNull()
            if (initializeError != null) {
                Pair(initializeError as NUIStoreError, null)
            } else {
                NUIBillingHandler().restore(activity, params)
            }
        }

    override suspend fun setOutOfAppPurchasesObserver(observer: (() -> Unit)?) {
        serialJobManager.submit {
            // The observer is stored before initialization, so it stays registered even if
            // initialization fails, and a later processor notice can still reach it.
            outOfAppPurchasesObserver = observer
            val initializeError = initialize().exceptionOrNull()
            if (initializeError != null) return@submit
            // A notice that arrived before any observer existed is delivered here, but only after
            // initialization succeeds.
            dispatchOutOfAppPurchasesEvent()
        }
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        // For vendors that don't implement the subscription interface, this and
        // openPaymentMethodsManagement do nothing.
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor
        subscriptionVendor?.openSubscriptionManagement(activity, productId)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor
        subscriptionVendor?.openPaymentMethodsManagement(activity)
    }

    override suspend fun checkPurchasableItem(clientId: String?, userId: String?, productId: String?): Result<NUIStoreItem> {
        // Null ids are sent as empty strings, together with the shared NUIStore ticket.
        val args = NXPStampApi.SdkApi.CheckCountry(NUIStore.ticket, clientId.orEmpty(), userId.orEmpty(), productId.orEmpty())
        return NXPStampApiService().checkCountry(NXPStampApi.Sdk(args)).fold(
            onSuccess = { response ->
                NUIStoreLog.dd("[check/country - success] responseObject:$response")
                val item = NUIStoreItem(productId, response.isPurchasable)
                Result.success(item)
            },
            onFailure = { exception ->
                (exception as NXPError).let {
                    // The error is logged as JSON and wrapped as a stamp store error, the same
                    // type that a stamp "enter" failure produces.
                    NUIStoreLog.e(Store.STAMP, "[check/country - fail]", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to it.toJsonString().toString()))
                    Result.failure(NUIStoreErrors.stampError(exception))
                }
            }
        )
    }

    override fun requestStoreReview(activity: Activity) {
        // Review requests silently do nothing when the current vendor has no review support.
        val reviewVendor = NUIVendorHolder.get.vendor as? NUIReviewVendor
        reviewVendor?.requestStoreReview(activity)
    }

    /**
     * Finishing a transaction skips both the job manager and initialization, and is handed
     * straight to the serverless handler.
     */
    override suspend fun finish(transactionId: String): Result<Unit> =
        NUIBillingServerlessHandler().finish(transactionId)

    override suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean {
        // If the vendor has no test support, the method returns false before any initialization or
        // queued job.
        val vendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return false

        return serialJobManager.submit {
            val initializeError = initialize().exceptionOrNull()
            if (initializeError != null) return@submit false
            // The progress bar stays visible for the whole simulated payment, and the vendor's
            // result is returned after it is hidden.
            val progressBar = NUILoadingProgressBar()
            progressBar.show(activity)
            val rc = vendor.simulateOutOfAppPayment(activity, productId, isPromotion)
            progressBar.hide()
            rc
        }
    }

    override suspend fun clearTransactions() {
        // As in simulateOutOfAppPayment, a vendor without test support makes this return at once,
        // without initializing.
        val vendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return

        serialJobManager.submit {
            val initializeError = initialize().exceptionOrNull()
            if (initializeError != null) return@submit
            vendor.clearTransactions()
        }
    }

    /**
     * NUIStoreClient 객체 리소스 해제.
     */
    override fun dispose() {
        // Once storeInitialized is false, the next submitted call repeats the stamp "enter"
        // request before doing anything else.
        NUIStoreOutOfAppPurchasesProcessor.removeCallback()
        storeInitialized = false
        outOfAppPurchasesObserver = null
    }

    /**
     * vendor & stamp 초기화.
     */
    private suspend fun initialize() = stampInitialize().fold(
            onSuccess = {
                vendorInitialize()
            },
            onFailure = { exception ->
                Result.failure(exception)
            }
    )

    /**
     * Stamp 초기화
     * Stamp 서비스를 통하여 Public Key 정보를 관리한다.
     * @return 초기화 결과.
     */
    private suspend fun stampInitialize(): Result<Unit> {
        // After one successful "enter", later calls skip the network; a failure leaves the flag
        // false, so the next call tries again.
        if (storeInitialized) {
            return Result.success(Unit)
        }
        val clientId = NUIStore.clientId
        NUIStoreLog.dd("nexon-store sdk version:[3.0.0]")
        NUIStoreLog.dd("nexon-store initialize. clientId:$clientId, type:${NUIStore.marketType}")

        // The "enter" request carries the ticket, market type, client id and package name from
        // NUIStore.
        return NXPStampApiService().enter(NXPStampApi.Sdk(NXPStampApi.SdkApi.Enter(NUIStore.ticket, NUIStore.marketType, clientId, NUIStore.packageName))).let {
            // On success, the public key is stored only when present, and the delivery version
            // becomes 2 when the response reports V2 and 1 otherwise. storeInitialized is set
            // last, so it is never true without a delivery version.
            it.fold(
                onSuccess = { response ->
                    NUIStoreLog.dd("[enter - success] responseObject:$response")
                    response.publicKeyData?.let { publicKeyData ->
                        NXPStorePreference.setLicenseKeyForOneStore(publicKeyData)
                    }
                    deliveryVersion = if (response.isDeliveryV2()) 2 else 1
                    storeInitialized = true
                    Result.success(Unit)
                },
                onFailure = { exception ->
                    (exception as NXPError).let {
                        // Failures get the same JSON logging and stamp-error wrapping as the
                        // country check, and storeInitialized stays false.
                        NUIStoreLog.e(Store.STAMP, "[enter - fail]", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to it.toJsonString().toString()))
                        Result.failure(NUIStoreErrors.stampError(exception))
                    }
                }
            )
        }
    }

    /**
     * Vendor 초기화
     * @return 초기화 성공 여부.
     */
    private suspend fun vendorInitialize(): Result<Unit> {
        // Readiness comes from the vendor itself, so once the vendor reports ready, no further
        // initialize call is made to it.
        if (vendorInitialized) {
            return Result.success(Unit)
        }
        NUIStoreLog.dd("nexon-store vendor initialize. type:${NUIVendorHolder.get.vendor.name}")
        // Without an application context, vendor initialization fails with a store-initialize
        // error before the vendor is touched.
        val context: Context = NXPApplicationManager.getInstance().applicationContext
            ?: return Result.failure(NUIStoreErrors.storeInitializeFailError("Context is null."))
        // Both fold branches return from vendorInitialize directly, so the vendor's failure
        // reaches callers unchanged after a debug log.
        NUIVendorHolder.get.vendor.initialize(context).fold(
            onSuccess = {
                return Result.success(Unit)
            }, onFailure = { exception ->
                NUIStoreLog.dd("onFailure : $exception")
                return Result.failure(exception)
            }
        )
    }
}
