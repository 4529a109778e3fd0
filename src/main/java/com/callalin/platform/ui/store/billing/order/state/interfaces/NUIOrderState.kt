/*
 * Declares one step of a payment chain. NUIOrder calls run with itself as the handler, and steps
 * pass results to each other only through the handler's transaction.
 */
package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandler

/**
 * A step of an order: it does its work on the handler's transaction and answers the next step,
 * null when the order is done, or a failure that ends the order.
 */
interface NUIOrderState {
    suspend fun run(handler: NUIOrderStateHandler): Result<NUIOrderState?>
}
