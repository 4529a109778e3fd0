/*
 * Adapts the shared vendor held by NUIVendorHolder to the callback-style VendorInterface. Each
 * asynchronous call launches a coroutine on a MainScope, waits for the vendor's Result-returning
 * call and answers its callback on the main thread, turning failures into errors with toError. The
 * vendor is looked up in the holder on each access rather than kept. The subclasses differ only in
 * the store type string.
 */
package com.callalin.platform.store.vendor

import android.app.Activity
import android.content.Context
import com.callalin.platform.store.NexonStore
import com.callalin.platform.store.billing.toError
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface
import com.callalin.platform.store.vendor.interfaces.VendorInterface
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.PromotionType
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The legacy store's view of the vendor that the settings' store type names: each call runs on
 * that vendor and answers its callback on the main thread.
 */
abstract class StoreManager(private val storeType: String) : VendorInterface {
    /**
     * Uses the main dispatcher, so every callback below runs on the main thread.
     */
    private val scope = MainScope()
    /**
     * A getter, not a stored value: each use asks NUIVendorHolder again.
     */
    private val vendor: NUIVendor get() = NUIVendorHolder.get.vendor

    override fun initializeIAB(context: Context, gameUserKey: String?, iabCallback: VendorInterface.IABInitCallback) {
        scope.launch {
            // The failure is split into code, message and description because this callback takes
            // them as separate values.
            vendor.initialize(context).onSuccess { iabCallback.onSuccess() }.onFailure {
                val error = it.toError()
                iabCallback.onFailedToRequest(error.code, error.message, error.description)
            }
        }
    }

    override fun checkPurchasableProduct(sku: String, callback: VendorInterface.IABPurchasableProductCallback) {
        scope.launch {
            // Exactly one of product and error is non-null in what this passes.
            vendor.checkPurchasableProduct(sku).onSuccess { callback.onResult(it, null) }
                .onFailure { callback.onResult(null, it.toError()) }
        }
    }

    override fun purchaseProduct(
        activity: Activity, productId: String, quantity: Int, stampId: String?, gameUserKey: String?,
        purchaseCallback: VendorInterface.IABPurchaseCallback
    ) {
        scope.launch {
            vendor.purchaseProduct(activity, productId, quantity, stampId, gameUserKey)
                .onSuccess { purchaseCallback.onSuccess(it) }.onFailure { purchaseCallback.onFailed(it.toError()) }
        }
    }

    override fun consumeProduct(purchaseToken: String, consumeCallback: VendorInterface.IABConsumeCallback?) {
        scope.launch {
            // A null consumeCallback still consumes; the outcome is then dropped.
            vendor.consumePurchase(purchaseToken).onSuccess { consumeCallback?.onSuccess() }
                .onFailure { consumeCallback?.onFailed(it.toError()) }
        }
    }

    override fun requestProductDetails(productIdList: List<String>, queryProductDetailsCallback: VendorInterface.IABProductDetailsCallback) {
        scope.launch {
            // On failure the list is empty rather than null, which keeps the callback's NonNull
            // products.
            vendor.requestProducts(productIdList).onSuccess { queryProductDetailsCallback.onResult(it, null) }
                .onFailure { queryProductDetailsCallback.onResult(emptyList(), it.toError()) }
        }
    }

    /**
     * Disposes the holder's shared vendor, not only this manager.
     */
    override fun dispose() = NUIVendorHolder.dispose()

    override fun getStoreType(): String = storeType

    override fun isReadyVendor(): Boolean = vendor.isReadyVendor

    override fun isNotReadyVendor(): Boolean = vendor.isNotReadyVendor

    /**
     * Always false, for every vendor here.
     */
    override fun isAvailableMultiQuantityPayment(): Boolean = false

    /**
     * False when the vendor is not a NUIPromotionVendor or reports Unknown; the cast to
     * NUIVendorPurchase throws ClassCastException for any other PurchaseInterface.
     */
    override fun isPromotionPurchase(iabPurchase: PurchaseInterface): Boolean =
        (vendor as? NUIPromotionVendor)?.getPromotionType(iabPurchase as NUIVendorPurchase)
            ?.let { it != PromotionType.Unknown } ?: false

    override fun queryPurchases(queryPurchasesCallback: VendorInterface.IABQueryPurchasesCallback) {
        // A failed query is reported as an empty list, so the callback cannot tell a failure from
        // having no purchases.
        scope.launch { queryPurchasesCallback.onResult(vendor.queryPurchases().getOrDefault(emptyList())) }
    }

    /** The vendors carry the stamp id itself as the purchase's payload. */
    override fun getStampIdFromDeveloperPayload(developerPayload: String?): String? = developerPayload
}

class GoogleStoreManager : StoreManager(NexonStore.MARKET_TYPE_GOOGLE_STORE)

class BillingOneStoreManager : StoreManager(NexonStore.MARKET_TYPE_ONE_STORE)

class BillingSamsungStoreManager : StoreManager(NexonStore.MARKET_TYPE_SAMSUNG_STORE)
