/*
 * A store transaction as plain fields: its products, quantity, type, stamp data and service
 * payload, a State mapped from the store's numeric status, and an error block that is always
 * present.
 */
package kr.co.callalin.npaccount.auth.result.model

import kr.co.callalin.npaccount.billing.NXPPaymentProduct

/**
 * A store transaction as the game gets it.
 */
class NXToyBillingTransaction {
    var state: State = State.Unknown
    var products: List<NXPPaymentProduct> = emptyList()
    var productId: String = ""
    var quantity: Int = 0
    var type: Type = Type.Inapp
    var stampId: String? = null
    var stampToken: String? = null
    var servicePayload: String? = null
    /**
     * Never null, so callers can read error.code without a check; it stays at 0 with no texts
     * until set.
     */
    var error = Error()

    class Error {
        var code: Int = 0
        var message: String? = null
        var description: String? = null
    }

    enum class Type { Inapp, Subscription }

    /**
     * The values are the store transaction's status values.
     */
    enum class State(val value: Int) {
        Unknown(-1), Initialized(0), RecoverInitialized(1), VendorChecked(5), Issued(10), VendorPurchased(15),
        Purchased(20), Verified(40), Finished(50), Failed(99);

        companion object {
            /**
             * Looks the number up among the states; a value that matches none, say 30, gives
             * Unknown instead of failing.
             */
            @JvmStatic
            fun getStateFromValue(value: Int): State = values().firstOrNull { it.value == value } ?: Unknown
        }
    }
}
