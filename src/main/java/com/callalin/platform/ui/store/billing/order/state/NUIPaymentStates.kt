/*
 * Defines the payment chain that NUIOrder runs: vendor check, stamp issue, vendor purchase, then
 * stamp verification and consume. Each state reads what earlier states wrote on the shared
 * transaction: params, stampId, userId, purchaseData and purchaseToken. A state advances the
 * status only on success, so before processFail marks it Failed the status names the last step
 * that finished. stampFailure turns stamp server errors into store errors before they reach the
 * transaction.
 */
package com.callalin.platform.ui.store.billing.order.state

import android.app.Activity
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandler
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

/** The payment's first step. */
internal fun paymentRequest(activity: Activity, transaction: NUIStoreMutableTransaction): NUIOrderState =
    NUIVendorCheckState(activity).also { transaction.status = NUIStoreTransactionStatus.Initialized }

/** The stamp server's failures as store errors. */
internal fun <T> Result<T>.stampFailure(): Result<T> =
    recoverCatching { throw (it as? NXPError)?.let(NUIStoreErrors::stampError) ?: it }

/**
 * Checks the request (one product) and that the vendor sells the product.
 */
internal class NUIVendorCheckState(private val activity: Activity) : NUIOrderState {
    override suspend fun run(handler: NUIOrderStateHandler): Result<NUIOrderState?> {
        val products = handler.transaction.paymentParams?.products.orEmpty()
        // An empty list, two products or a blank id all fail before any network call. For example,
        // products [A, B] fails with both listed in the message.
        if (products.size != 1 || products[0].productId.isBlank()) {
            return Result.failure(NUIStoreErrors.billingParameterInvalidError("Request exactly one product. products:$products"))
        }
        // Only a successful check moves on. The vendor's failure passes through unchanged.
        return NUIVendorHolder.get.vendor.checkPurchasableProduct(products[0].productId).map {
            handler.transaction.status = NUIStoreTransactionStatus.VendorChecked
            NUIIssueState(activity)
        }
    }
}

/**
 * Issues the stamp that the purchase is made for.
 */
internal class NUIIssueState(private val activity: Activity) : NUIOrderState {
    override suspend fun run(handler: NUIOrderStateHandler): Result<NUIOrderState?> {
        val transaction = handler.transaction
        // Safe to assert because the vendor check already failed the order when params were
        // missing: orEmpty gave an empty list there.
        val params = transaction.paymentParams!!
        val product = params.products[0]
        // The purchase type sent is always inapp, and a missing characterId is sent as an empty
        // string.
        val issue = NXPStampApi.SdkApi.Issue(
            NUIStore.ticket, NUIStore.clientId, NUIStore.packageName, params.userId,
            NXToySessionManager.getInstance().session.type.toString(), NUIStore.marketType, product.productId,
            "inapp", params.meta, params.servicePayload, params.characterId.orEmpty(), params.inflowPath, product.quantity
        )
        // stampId and userId are written only after a successful issue, so a failed issue leaves
        // both unset.
        return NXPStampApiService().issue(NXPStampApi.Sdk(issue)).stampFailure().map {
            transaction.stampId = it.stampId
            transaction.userId = params.userId
            transaction.status = NUIStoreTransactionStatus.Issued
            NUIVendorPurchaseState(activity)
        }
    }
}

/**
 * Buys the product at the vendor for the stamp.
 */
internal class NUIVendorPurchaseState(private val activity: Activity) : NUIOrderState {
    override suspend fun run(handler: NUIOrderStateHandler): Result<NUIOrderState?> {
        val transaction = handler.transaction
        val product = transaction.paymentParams!!.products[0]
        // Passes the stamp id and user from the issue step to the vendor along with the purchase.
        return NUIVendorHolder.get.vendor.purchaseProduct(
            activity, product.productId, product.quantity, transaction.stampId, transaction.userId
        ).map { purchase ->
            transaction.purchaseData = purchase.purchaseData
            transaction.purchaseToken = purchase.purchaseToken
            transaction.status = NUIStoreTransactionStatus.VendorPurchased
            NUIStampPurchaseState()
        }
    }
}

/**
 * Hands the vendor's purchase to the stamp server, which verifies it, then settles it at the
 * vendor.
 */
internal class NUIStampPurchaseState : NUIOrderState {
    override suspend fun run(handler: NUIOrderStateHandler): Result<NUIOrderState?> {
        val transaction = handler.transaction
        // A missing stampId or purchaseData is sent as an empty string and is not rejected here.
        val purchase = NXPStampApi.SdkApi.Purchase(NUIStore.ticket, transaction.stampId.orEmpty(), transaction.purchaseData.orEmpty())
        // The return inside getOrElse leaves run at once, so nothing is consumed when verification
        // fails.
        val verified = NXPStampApiService().purchase(NXPStampApi.Sdk(purchase)).stampFailure().getOrElse {
            return Result.failure(it)
        }
        // stampToken and Purchased are written before consuming, so a failed consume still leaves
        // the verified stampToken on the transaction.
        transaction.stampToken = verified.stampToken
        transaction.status = NUIStoreTransactionStatus.Purchased
        return NUIVendorHolder.get.vendor.consumePurchase(transaction.purchaseToken.orEmpty()).map {
            transaction.status = NUIStoreTransactionStatus.Verified
            // Event inflows are delivered by their event, not checked here.
            transaction.needToCheckDelivery = transaction.paymentParams?.inflowPath != "eve"
            // Null tells NUIOrder the chain is done.
            null
        }
    }
}
