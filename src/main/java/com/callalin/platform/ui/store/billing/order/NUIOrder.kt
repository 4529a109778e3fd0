/*
 * Drives a payment's state chain. process runs each NUIOrderState against this handler and follows
 * the state it returns until one returns null or fails. On failure the step's error is stored on
 * the transaction before processFail runs. processFail therefore keeps that error and fills in a
 * generic one only when none was set.
 */
package com.callalin.platform.ui.store.billing.order

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.toStoreError
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandler
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Runs an order's steps in turn on its transaction; a failing step fails the transaction.
 */
internal class NUIOrder(override val transaction: NUIStoreMutableTransaction) : NUIOrderStateHandler {
    override suspend fun process(to: NUIOrderState) {
        var state: NUIOrderState? = to
        while (state != null) {
            val current: NUIOrderState = state
            // A failing step's Throwable is stored as a store error. A non-store throwable becomes
            // the unknown error with its text.
            state = current.run(this).getOrElse { error ->
                transaction.error = error.toStoreError()
                processFail(current)
                // Null ends the loop, so no step runs after a failure.
                null
            }
        }
    }

    override suspend fun processFail(to: NUIOrderState) {
        if (transaction.error == null) {
            // Set only when no error is present, so a step's own error is never replaced.
            transaction.error = NUIStoreErrors.billingInvalidFailStateError("Failed in ${to::class.simpleName}.")
        }
        NUIStoreLog.e(Store.BILLING, "[order - fail] ${to::class.simpleName}",
            mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString()))
        // The status is set after the log line is written.
        transaction.status = NUIStoreTransactionStatus.Failed
    }
}
