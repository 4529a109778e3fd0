/*
 * Builds and settles the transactions of a restore. NUIPurchaseRestoreHelper needs
 * createTransactions, then delivery, then deliveryCompletion, because the later calls read the
 * list createTransactions keeps. NUISubscriptionRestoreHelper passes a caller-held list through
 * createTransactions, skipSubscriptionLinkWhenActivated and deliveryCompletion. Every transaction
 * starts RecoverInitialized for one product and the request's user. Each step moves it to
 * Verified, Finished or Failed and records any error.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.toStoreError
import com.callalin.platform.ui.store.billing.NUIBillingDeliverer
import com.callalin.platform.ui.store.billing.order.state.stampFailure
import com.callalin.platform.ui.store.model.NUIBillingPlan
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import java.util.LinkedList

/**
 * Always one product per transaction, and always the restore request's userId, whatever user the
 * source held.
 */
private fun restoredTransaction(productId: String, quantity: Int, stampId: String?, stampToken: String?, userId: String) =
    NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).apply {
        this.products = listOf(NUIPaymentProduct(productId, quantity))
        this.stampId = stampId
        this.stampToken = stampToken
        this.userId = userId
    }

/**
 * Restores purchases: the vendor's owned purchases that the stamp server never verified are
 * verified and settled now, and the stamps the server holds undelivered are delivered again.
 */
internal class NUIPurchaseRestoreHelper(private val params: NUIRestoreParams) {
    private var transactions: List<NUIStoreMutableTransaction> = emptyList()

    suspend fun createTransactions(): List<NUIStoreMutableTransaction> {
        val vendor = NUIVendorHolder.get.vendor
        // A failed vendor query counts as no purchases. Owned purchases are verified one after
        // another.
        val owned = vendor.queryPurchases().getOrDefault(emptyList()).map { verify(it) }
        val restore = NXPStampApi.SdkApi.Restore(
            NUIStore.ticket, params.userId, NXToySessionManager.getInstance().session.type.toString(), NUIStore.marketType
        )
        // A failed restore call yields no stamps. Stamps matching any owned purchase's stamp id
        // are dropped, even when that purchase failed verification. For example, owned [s1] and
        // server stamps [s1, s2] leave only s2.
        val stamps = NXPStampApiService().restore(NXPStampApi.Sdk(restore)).getOrNull()?.stamps.orEmpty()
            .filter { stamp -> owned.none { it.stampId == stamp.stampId } }
            .map {
                restoredTransaction(it.productId.orEmpty(), it.quantity, it.stampId, it.stampToken, params.userId).apply {
                    // Server stamps are taken as already verified, so they go straight to the
                    // delivery check.
                    status = NUIStoreTransactionStatus.Verified
                }
            }
        // Vendor purchases come first in the list, then server stamps.
        transactions = owned + stamps
        return transactions
    }

    private suspend fun verify(purchase: NUIVendorPurchase): NUIStoreMutableTransaction {
        val transaction = restoredTransaction(purchase.productId, purchase.quantity, purchase.stampId, null, params.userId)
        // The stamp id carried by the vendor purchase, empty if absent, tells the server which
        // stamp the receipt belongs to.
        val api = NXPStampApi.SdkApi.Purchase(NUIStore.ticket, purchase.stampId.orEmpty(), purchase.purchaseData)
        // Consume runs only after verification succeeded, and a consume failure reaches onFailure
        // just as a stamp error does.
        NXPStampApiService().purchase(NXPStampApi.Sdk(api)).stampFailure()
            .onSuccess { transaction.stampToken = it.stampToken }
            .mapCatching { NUIVendorHolder.get.vendor.consumePurchase(purchase.purchaseToken).getOrThrow() }
            .onSuccess { transaction.status = NUIStoreTransactionStatus.Verified }
            .onFailure {
                // When only the consume failed, the stampToken set by verification stays on the
                // failed transaction.
                transaction.error = it.toStoreError()
                transaction.status = NUIStoreTransactionStatus.Failed
            }
        return transaction
    }

    /** Waits for the delivery of each verified transaction, under delivery version 2. */
    suspend fun delivery(): List<NUIStoreMutableTransaction> {
        val verified = transactions.filter { it.status == NUIStoreTransactionStatus.Verified }
        // Under any other delivery version no check runs, and every verified transaction counts as
        // delivered.
        if (NUIStore.deliveryVersion != 2 || verified.isEmpty()) return verified
        return NUIBillingDeliverer(LinkedList(verified)).start()
    }

    /** Every restored transaction; a verified one that was not delivered fails. */
    fun deliveryCompletion(delivered: List<NUIStoreMutableTransaction>): List<NUIStoreMutableTransaction> {
        // Membership compares the transaction objects the deliverer returned. Ones it dropped
        // already carry its error, so the retry error is filled in only when none is set.
        transactions.filter { it.status == NUIStoreTransactionStatus.Verified && it !in delivered }.forEach {
            if (it.error == null) it.error = NUIStoreErrors.exceedRetryError()
            it.status = NUIStoreTransactionStatus.Failed
        }
        // Returns the whole list, including transactions that failed during creation.
        return transactions
    }
}

/**
 * Restores subscriptions: the vendor's unacknowledged subscriptions are linked to the user on the
 * stamp server and acknowledged.
 */
internal class NUISubscriptionRestoreHelper(private val params: NUIRestoreParams) {
    suspend fun createTransactions(): List<NUIStoreMutableTransaction> {
        // A vendor without subscription support restores no subscriptions.
        val vendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return emptyList()
        // A failed query counts as no subscriptions.
        return vendor.querySubscriptions().getOrDefault(emptyList()).map {
            restoredTransaction(it.productId, it.quantity, it.stampId, null, params.userId).apply {
                type = NUIBillingPlan.Subscription
                purchaseData = it.purchaseData
                purchaseToken = it.purchaseToken
            }
        }
    }

    /** Drops the subscriptions that the user's active subscriptions on the stamp server hold already. */
    suspend fun skipSubscriptionLinkWhenActivated(transactions: List<NUIStoreMutableTransaction>) {
        val active = NXPStampApiService().subscriptions(
            NXPStampApi.Sdk(NXPStampApi.SdkApi.Subscriptions(NUIStore.ticket, params.userId))
        ).getOrNull()?.productIds.orEmpty()
        // An already active product is marked Finished, which keeps deliveryCompletion from
        // linking it. A failed subscriptions call gives an empty active list, so nothing is
        // skipped.
        transactions.filter { it.products.firstOrNull()?.productId in active }.forEach {
            it.status = NUIStoreTransactionStatus.Finished
        }
    }

    suspend fun deliveryCompletion(transactions: List<NUIStoreMutableTransaction>): List<NUIStoreMutableTransaction> {
        // Without subscription support the list comes back unchanged.
        val vendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return transactions
        // Only transactions still RecoverInitialized are linked, one at a time, so those finished
        // by the skip step are left alone.
        transactions.filter { it.status == NUIStoreTransactionStatus.RecoverInitialized }.forEach { transaction ->
            val link = NXPStampApi.SdkApi.SubscriptionLink(
                NUIStore.ticket, transaction.products.firstOrNull()?.productId.orEmpty(), transaction.purchaseData.orEmpty()
            )
            // The stamp id and token from the link are stored before acknowledging, so a failed
            // acknowledge still keeps them.
            NXPStampApiService().subscriptionLink(NXPStampApi.Sdk(link)).stampFailure()
                .onSuccess {
                    transaction.stampId = it.stampId
                    transaction.stampToken = it.stampToken
                }
                .mapCatching { vendor.acknowledgePurchase(transaction.purchaseToken.orEmpty()).getOrThrow() }
                .onSuccess { transaction.status = NUIStoreTransactionStatus.Finished }
                .onFailure {
                    // Either a link or an acknowledge failure fails the transaction with that
                    // error.
                    transaction.error = it.toStoreError()
                    transaction.status = NUIStoreTransactionStatus.Failed
                }
        }
        return transactions
    }
}

/**
 * Groups the transactions by member (user) id.
 */
internal class NUICommonRestoreHelper {
    fun resolveTransactions(transactions: MutableList<NUIStoreMutableTransaction>) {
        // Sorting puts each user's transactions next to each other, with a null id sorting as
        // empty and so first. The sort is stable, so each user's transactions keep their order.
        transactions.sortBy { it.userId.orEmpty() }
    }
}
