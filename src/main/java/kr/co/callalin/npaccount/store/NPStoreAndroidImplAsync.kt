/*
 * Bridges the store module's suspend calls to the SDK's callback results. Each function awaits one
 * store call, builds the matching result type and hands it to the callback once. failedWith then
 * copies any store error into that result's code, text and detail. On success the error fields
 * keep whatever values the result type starts with.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreServerlessInterface
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.toStoreError
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver

/** Puts the store's error into the result the game gets. */
private fun <T : NXToyResult> T.failedWith(error: Throwable?): T = apply {
    // A null error leaves the result as built. apply returns the same receiver either way, so
    // callers can chain it straight after construction.
    if (error == null) return@apply
    val storeError = error.toStoreError()
    errorCode = storeError.code
    // A missing description or detail becomes an empty string, not null.
    errorText = storeError.errorDescription.orEmpty()
    errorDetail = storeError.errorDetail.orEmpty()
}

internal suspend fun NPStoreAndroidImpl.requestProductAsync(
    productIds: List<String>,
    callback: (NXToyRequestProductsResult) -> Unit
) {
    val params = NUIProductsParams.Builder(productIds, systemType).build()
    val products = NUIStore.store.requestProducts(params)
    // On failure the product list is empty and the error fields are filled, so the game always
    // gets one result object and never an exception.
    callback(NXToyRequestProductsResult().failedWith(products.exceptionOrNull()).apply {
        result.products = products.getOrDefault(emptyList()).map { createBy(it) }
    })
}

internal suspend fun NPStoreAndroidImpl.checkPurchasableItemAsync(
    userId: String?,
    itemCode: String,
    callback: (NXToyBillingCheckPurchasableItemResult) -> Unit
) {
    val item = NUIStore.store.checkPurchasableItem(NUIStore.clientId, userId, itemCode)
    callback(NXToyBillingCheckPurchasableItemResult().failedWith(item.exceptionOrNull()).apply {
        // result stays unset when the check failed, and only the error fields describe the
        // outcome.
        item.getOrNull()?.let { result = createBy(it) }
    })
}

internal suspend fun NPStoreAndroidImpl.requestPaymentAsync(
    activity: Activity,
    params: NUIPaymentParams,
    callback: (NXToyBillingResult) -> Unit
) {
    val (error, transaction) = NUIStore.store.requestPayment(activity, params)
    // listOfNotNull turns a missing transaction into an empty list. failedWith runs after
    // makeBillingResult, so a store error overwrites the error fields that call set.
    callback(makeBillingResult(listOfNotNull(transaction), NXToyRequestTag.BillingPayment).failedWith(error))
}

internal suspend fun NPStoreAndroidImpl.restoreAsync(
    activity: Activity?,
    params: NUIRestoreParams,
    callback: (NXToyBillingResult) -> Unit
) {
    // Without an activity the store is never called, and the game gets a parameter error tagged as
    // a restore.
    if (activity == null) {
        return callback(NXToyBillingResult(NXToyErrorCode.PARAMETER_INVALID_ERR.code, "Parameter is invalid.",
            "The activity is null.", NXToyRequestTag.BillingRestore.value))
    }
    val (error, transactions) = NUIStore.store.restore(activity, params)
    // A null transaction list becomes empty, so a restore that found nothing still yields a result
    // with zero transactions.
    callback(makeBillingResult(transactions.orEmpty(), NXToyRequestTag.BillingRestore).failedWith(error))
}

internal suspend fun NPStoreAndroidImpl.setOutOfAppPurchaseObserverAsync(observer: NXPBillingOutOfAppPurchasesObserver) {
    // The store's notification only triggers onUpdated, and nothing from it is passed on.
    NUIStore.store.setOutOfAppPurchasesObserver { observer.onUpdated() }
}

internal suspend fun NPStoreAndroidImpl.finishAsync(
    store: NUIStoreServerlessInterface,
    stampToken: String,
    callback: (NXToyBillingResult) -> Unit
) {
    // This uses the store passed in rather than NUIStore.store. The finish result carries no
    // transactions, only success or the store's error.
    val finished = store.finish(stampToken)
    callback(makeBillingResult(emptyList(), NXToyRequestTag.BillingFinish).failedWith(finished.exceptionOrNull()))
}
