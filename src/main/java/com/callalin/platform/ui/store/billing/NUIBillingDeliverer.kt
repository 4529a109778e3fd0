/*
 * Waits for the game's server to deliver each transaction by polling the stamp server for its
 * stamp status. start registers for process lifecycle events and checks the transactions one after
 * another on the IO dispatcher. It unregisters in finally, even when cancelled. A pause sets
 * forceStopped, which ends the current check and every later one at their next try. Each
 * transaction gets its status or error set here, and only the delivered ones are returned.
 */
package com.callalin.platform.ui.store.billing

import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Polls the stamp server until the game's server has delivered each transaction: every 2 s, at
 * most 5 times. Verified and delivery-failed stamps are polled again, finished ones are delivered,
 * any other status (refunds, abusers) drops the transaction, as does the game going to the
 * background.
 */
internal class NUIBillingDeliverer(private val transactions: LinkedList<NUIStoreMutableTransaction>) : NXPProcessLifecycleObserver {
    /**
     * Written on the lifecycle callback's thread and read on the IO dispatcher, so it is Volatile.
     * It is never reset, so one instance serves one start.
     */
    @Volatile
    private var forceStopped = false

    suspend fun start(): List<NUIStoreMutableTransaction> {
        val lifecycle = NXPProcessLifecycleCallbackManager.getInstance()
        lifecycle.addProcessLifecycleObserver(this)
        try {
            // filter runs sequentially. With n transactions the worst case is n × 5 × 2 s, so
            // three transactions can wait up to 30 s.
            return withContext(Dispatchers.IO) { transactions.filter { deliver(it) } }
        } finally {
            lifecycle.removeProcessLifecycleObserver(this)
        }
    }

    private suspend fun deliver(transaction: NUIStoreMutableTransaction): Boolean {
        repeat(MAX_TRIES) {
            // The delay comes before each poll. The first status is read 2 s after a check starts
            // and the fifth after 10 s.
            delay(INTERVAL_MS)
            if (forceStopped) {
                transaction.error = NUIStoreErrors.innerCheckDeliveryForceStopError("The game went to the background.")
                return false
            }
            val status = NXPStampApiService().stampStatus(
                NXPStampApi.Sdk(NXPStampApi.SdkApi.StampStatus(NUIStore.ticket, transaction.stampId.orEmpty()))
            ).getOrNull()?.txStatus ?: return@repeat
            when (status) {
                // These two statuses mean the delivery is still pending, so the next try polls
                // again.
                VERIFIED, DELIVERY_FAILED -> return@repeat
                FINISHED, FINISHED_DELIVERY_REJECT -> {
                    transaction.status = NUIStoreTransactionStatus.Finished
                    return true
                }
                else -> {
                    transaction.error = NUIStoreErrors.innerInvalidDeliveryStatusError(status)
                    NUIStoreLog.e(Store.DELIVERY, "[delivery - invalid status] $status")
                    return false
                }
            }
        }
        // Reached only when all five tries saw pending or unreadable statuses.
        transaction.error = NUIStoreErrors.exceedRetryError()
        return false
    }

    override fun onResume() {}

    override fun onPause() {
        forceStopped = true
    }

    private companion object {
        const val MAX_TRIES = 5
        const val INTERVAL_MS = 2000L
        const val VERIFIED = 40
        const val DELIVERY_FAILED = 41
        const val FINISHED = 50
        const val FINISHED_DELIVERY_REJECT = 51
    }
}
