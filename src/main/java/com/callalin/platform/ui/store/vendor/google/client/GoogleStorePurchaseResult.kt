package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.NUIStoreError

/**
 * Result of a Google Play purchase flow.
 */
public sealed interface GoogleStorePurchaseResult {
    /** Whether this result is a [Success]. */
    public val isSuccess: Boolean
        get() = this is Success

    /** Returns the associated Google Play [Purchase] for [Success], [Pending] and [AlreadyOwned], or `null` otherwise. */
    public fun getOrNull(): Purchase? = when (this) {
        is Success -> value
        is Pending -> value
        is AlreadyOwned -> value
        else -> null
    }

    /** Returns [NUIStoreError] for failure cases, or `null` otherwise. */
    public fun errorOrNull(): NUIStoreError? = (this as? Failure)?.error

    /**
     * Routes to the provided callback for the current result variant.
     */
    public fun <R> fold(
        onSuccess: (Purchase) -> R,
        onPending: (Purchase) -> R,
        onAlreadyOwned: (Purchase) -> R,
        onUnhandled: (Purchase) -> R,
        onNotAvailableSubscriptionOffer: () -> R,
        onFailure: (NUIStoreError) -> R,
    ): R {
        // The when has no else branch, so the compiler requires every variant of the sealed
        // interface to be covered, and a new variant will not compile until fold gets a callback
        // for it. getOrNull instead uses else, which returns null for Unhandled even though it
        // carries a Purchase; here that Purchase still reaches onUnhandled.
        // NotAvailableSubscriptionOffer is a payload-free object, so its callback takes no
        // argument.
        return when (this) {
            is Success -> onSuccess(value)
            is Pending -> onPending(value)
            is AlreadyOwned -> onAlreadyOwned(value)
            is Unhandled -> onUnhandled(value)
            is NotAvailableSubscriptionOffer -> onNotAvailableSubscriptionOffer()
            is Failure -> onFailure(error)
        }
    }

    /** Purchase completed successfully. */
    public data class Success(val value: Purchase) : GoogleStorePurchaseResult

    /** Purchase is still pending. */
    public data class Pending(val value: Purchase) : GoogleStorePurchaseResult

    /** The item was already owned. */
    public data class AlreadyOwned(val value: Purchase) : GoogleStorePurchaseResult

    /**
     * Purchase that did not match any known branch.
     */
    public data class Unhandled(val value: Purchase) : GoogleStorePurchaseResult

    /**
     * The requested subscription offer is not available.
     */
    public object NotAvailableSubscriptionOffer : GoogleStorePurchaseResult

    /** Purchase flow failed. */
    public data class Failure(val error: NUIStoreError) : GoogleStorePurchaseResult
}
