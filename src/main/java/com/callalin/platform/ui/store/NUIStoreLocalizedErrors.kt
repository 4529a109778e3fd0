/*
 * Builds NUIStoreError values whose messages are read from string resources through
 * NUILocaleManager, falling back to fixed English text. Each method pairs one code with one
 * resource id and that id's English default. The solution is always null, and detail and extra are
 * either fixed or passed through from the caller.
 */
package com.callalin.platform.ui.store

import android.content.Context

import androidx.annotation.StringRes

import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * context may be null. In that case every method returns its English default instead of reading
 * resources.
 */
class NUIStoreLocalizedErrors(private val context: Context? = null) {
    /**
     * Returns the default when context is null. Otherwise it returns the string for id from
     * NUILocaleManager.localizedContext. The "" default applies only when a caller omits it, and
     * every method in this class passes one.
     */
    private fun localizedString(@StringRes id: Int, default: String = ""): String {
        var strResId = default
        context?.let { context ->
            NUILocaleManager.localizedContext(context).getString(id)?.let {
                strResId = it
            }
        }
        return strResId
    }

    /**
     * Success is reported as an NUIStoreError with the literal code 0 rather than a constant, and
     * with no detail or extra.
     */
    fun billingDeliverySuccess(): NUIStoreError {
        return NUIStoreError(0, localizedString(R.string.npres_store_delivery_success_message, "Delivery succeed."), null, null, null)
    }
    /**
     * This uses the same resource as billingPaymentDeliveryError, so the two differ only in their
     * code and in whether detail and extra can be set.
     */
    fun billingRestoreDeliveryError(): NUIStoreError {
        return NUIStoreError(NUIBillingErrorCodeConstants.RestoreDeliveryError.rawValue,
            localizedString(R.string.npres_store_delivery_failed_message, "Delivery failed."), null, null, null)
    }
    fun billingRestorePartialDeliveryError(): NUIStoreError {
        return NUIStoreError(NUIBillingErrorCodeConstants.RestorePartialDeliveryError.rawValue,
            localizedString(R.string.npres_store_delivery_partial_failed_message, "Partial delivery failed."), null, null, null)
    }
    fun billingRestoreEmptyTransactions(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
        return NUIStoreError(NUIBillingErrorCodeConstants.RestoreEmptyTransactions.rawValue,
            localizedString(R.string.npres_store_delivery_empty_transactions_message, "Empty Transactions."), errorDetail, null, extra)
    }
    fun billingPaymentDeliveryError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
        return NUIStoreError(NUIBillingErrorCodeConstants.PaymentDeliveryError.rawValue,
            localizedString(R.string.npres_store_delivery_failed_message, "Delivery failed."), errorDetail, null, extra)
    }
    /**
     * The code matches NUIStoreErrors.vendorPurchaseUserCancelError, and the English fallback is
     * the same text, so without a context the two errors are identical.
     */
    fun vendorPurchaseUserCancelError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
        return NUIStoreError(NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue,
            localizedString(R.string.npres_store_canceled_purchase_message, "User canceled."), errorDetail, null, extra)
    }
    /**
     * Only the message is localized. The detail stays the same fixed English sentence as in the
     * NUIStoreErrors version.
     */
    fun vendorItemNotConsumedError(extra: Any? = null) : NUIStoreError {
        return NUIStoreError(NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue,
            localizedString(R.string.npres_store_not_consumed_item_message, "Item not consumed at vendor yet."),
            "Failure to purchase since item is already owned.", null, extra)
    }
    /**
     * The code matches googleStoreError(PurchasePendingTransaction), but this version returns a
     * localized message, a fixed detail and no extra.
     */
    fun googlePurchasePendingTransactionError() : NUIStoreError {
        return NUIStoreError(NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction.rawValue,
            localizedString(R.string.npres_store_pending_purchase_for_google_message, "Pending transaction."),
            "The purchase is in a PENDING state.", null, null)
    }
}
