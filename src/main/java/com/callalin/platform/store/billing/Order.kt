/*
 * Bridges the legacy Transaction to the newer store. Order.process dispatches on the transaction's
 * state inside a main-thread coroutine and hands the same transaction, updated, to the callback.
 * Restore wraps each transaction returned by the newer store in a new legacy one. update copies a
 * newer transaction's outcome back, and toError turns its failures into legacy Errors.
 */
package com.callalin.platform.store.billing

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.NUIBillingRestore
import com.callalin.platform.ui.store.billing.NUIBillingServerlessHandler
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.state.paymentRequest
import com.callalin.platform.ui.store.model.NUIBillingPlan
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** A failure of the newer store as a legacy error. */
internal fun Throwable.toError(): Error = when (this) {
    is NUIStoreError -> Error.createError(code, errorDescription, errorDetail)
    else -> Error.createError(Constants.ErrorCode.UnknownError.value, Constants.ErrorCode.UnknownError.message, toString())
}

/** Takes on what the newer store's transaction reached. */
internal fun Transaction.update(from: NUIStoreMutableTransaction): Transaction {
    // The state carries over by number: the newer status's raw value is looked up with
    // convertIntToState.
    setState(Transaction.State.convertIntToState(from.status.rawValue))
    // An error is copied only when present, so an earlier error stays when the newer transaction
    // has none.
    from.error?.let { setError(it.toError()) }
    setStampId(from.stampId)
    setStampToken(from.stampToken)
    setPurchaseData(from.purchaseData)
    setUserId(from.userId)
    setBillingPlanType(if (from.type == NUIBillingPlan.Subscription) Transaction.Type.Subscription else Transaction.Type.Inapp)
    // Products are copied only into an empty list, so a transaction that already has products
    // keeps them and a second update adds nothing.
    if (paymentProductList.isEmpty()) {
        from.products.forEach { addPaymentProduct(PaymentProduct(it.productId, it.quantity)) }
    }
    return this
}

/**
 * Runs a transaction through the newer store by its state: a new one is paid for, a verified one
 * is finished, a simulated one is bought outside the app.
 */
class Order internal constructor(private val transaction: Transaction) {
    fun interface Callback {
        fun onProcessed(transaction: Transaction)
    }

    /**
     * Must be set before process for the Initialized and SimulateInitialized states; these use
     * activity!! and throw NullPointerException inside the coroutine when it is null.
     */
    private var activity: Activity? = null

    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun process(callback: Callback) {
        // Runs on the main dispatcher, so process returns at once and the callback comes later on
        // the main thread.
        MainScope().launch {
            when (transaction.state) {
                Transaction.State.Initialized -> pay(activity!!)
                // A missing stamp token is sent as an empty string. Success marks the transaction
                // Finished; failure records the error and marks it Failed.
                Transaction.State.Verified -> NUIBillingServerlessHandler().finish(transaction.stampToken.orEmpty())
                    .onSuccess { transaction.setState(Transaction.State.Finished) }
                    .onFailure { transaction.setError(it.toError()).setState(Transaction.State.Failed) }
                Transaction.State.SimulateInitialized -> simulate(activity!!)
                else -> transaction.setError(NUIStoreErrors.billingUnknownOrderStateError(transaction.state.name).toError())
                    .setState(Transaction.State.Failed)
            }
            callback.onProcessed(transaction)
        }
    }

    private suspend fun pay(activity: Activity) {
        // Missing user and product ids become empty strings. character_id becomes null when absent
        // or empty, because optString answers "" for a missing key; for example, {} gives null and
        // {"character_id":"c1"} gives "c1".
        val params = NUIPaymentParams.Builder(
            transaction.userId.orEmpty(),
            transaction.paymentProductList.map { NUIPaymentProduct(it.productId.orEmpty(), it.quantity) },
            NUIStoreSystemType.Universal,
            transaction.stampParameters.optString("character_id").ifEmpty { null },
            transaction.meta,
            transaction.servicePayload,
            transaction.quantityDialogFlag,
            transaction.inflowPath,
        ).build()
        // The newer store works on this separate mutable transaction, and update then copies its
        // status, error, stamp and user back.
        val paid = NUIStoreMutableTransaction(NUIStoreTransactionStatus.Initialized).apply { paymentParams = params }
        NUIOrder(paid).process(paymentRequest(activity, paid))
        transaction.update(paid)
    }

    private suspend fun simulate(activity: Activity) {
        // This is null unless the current vendor supports test simulation, and null leads to the
        // failure branch.
        val vendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor
        val productId = transaction.paymentProductList.firstOrNull()?.productId.orEmpty()
        // The flag is true when the transaction has an encrypted user id; the == true check also
        // treats a null vendor as a failure.
        if (vendor?.simulateOutOfAppPayment(activity, productId, transaction.encryptedUserId != null) == true) {
            transaction.setState(Transaction.State.VendorPurchased)
        } else {
            transaction.setError(NUIStoreErrors.vendorUnhandledError("The simulated payment did not complete.").toError())
                .setState(Transaction.State.Failed)
        }
    }
}

object OrderFactory {
    @JvmStatic
    fun createOrder(transaction: Transaction): Order = Order(transaction)
}

/**
 * Restores the user's purchases, then their subscriptions, through the newer store's restore.
 */
object Restore {
    fun interface Callback {
        fun onRestored(transactions: List<Transaction>)
    }

    @JvmStatic
    fun restore(restoreInfo: RestoreInfo, callback: Callback) =
        restoreWith(callback) { NUIBillingRestore(NUIRestoreParams(restoreInfo.userId)).restorePurchaseTransactions() }

    @JvmStatic
    fun restoreSubscriptions(restoreInfo: RestoreInfo, callback: Callback) =
        restoreWith(callback) { NUIBillingRestore(NUIRestoreParams(restoreInfo.userId)).restoreSubscriptionTransactions() }

    /**
     * Each result starts as a new RecoverInitialized Transaction, and update then replaces that
     * state with the newer status; the list keeps the order of the restore.
     */
    private fun restoreWith(callback: Callback, restore: suspend () -> List<NUIStoreMutableTransaction>) {
        MainScope().launch {
            callback.onRestored(restore().map { Transaction(Transaction.State.RecoverInitialized).update(it) })
        }
    }
}
