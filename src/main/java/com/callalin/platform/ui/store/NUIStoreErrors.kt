/*
 * Builds NUIStoreError values for store, billing and vendor failures through companion factories
 * that hold no state. Most factories pass their own code and message along with the caller's
 * detail and extra. googleStoreError, oneStoreError and samsungStoreError instead pick the message
 * from the given enum, and for some codes they also fill in a solution or a default detail.
 * stampError converts an NXPError from the networking layer: a few codes go to internalParseError
 * or networkError, and the rest keep the NXPError's own code, text and detail. Every factory
 * outside those three mappers leaves the solution null.
 */
package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants

/**
 * Factories for NUIStoreError, whose arguments run code, message, detail, solution, extra.
 * Messages are fixed English text, and codes come from several constant sets, so callers should
 * tell errors apart by code, not by message.
 */
class NUIStoreErrors {
    /**
     * The factories live in the companion, so they are called as NUIStoreErrors.name(...) without
     * creating the outer class.
     */
    companion object {
        /**
         * The status appears only in the detail text. For example, status 7 gives "Invalid
         * delivery status(7).", and the code stays InvalidDeliveryStatus whatever the status is.
         */
        fun innerInvalidDeliveryStatusError(status: Int) : NUIStoreError {
            return NUIStoreError(NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.rawValue,
                "Failed delivery.", "Invalid delivery status($status).", null, null)
        }
        /**
         * The detail defaults to null, so a call with no argument produces an error that carries
         * only a code and a message.
         */
        fun innerCheckDeliveryForceStopError(errorDetail: String? = null) : NUIStoreError {
            return NUIStoreError(NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.rawValue,
                "Force stop checking delivery.", errorDetail, null, null)
        }
        /**
         * extra is untyped and goes unchanged into the last slot, so callers can attach any object
         * for later inspection.
         */
        fun unknownError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NXPStoreErrorCodeConstants.Unknown.rawValue,
                "Unknown error occurred.", errorDetail, null, extra)
        }
        /**
         * There is no detail parameter, so the detail is always null. stampError calls this with
         * the NXPError's JSON text as extra.
         */
        fun networkError(extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NXPStoreErrorCodeConstants.NetworkError.rawValue,
                "Network error occurred.", null, null, extra)
        }
        /**
         * stampError calls this with a null detail and the NXPError's JSON text as extra, so the
         * parse failure has no detail of its own.
         */
        fun internalParseError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NXPStoreErrorCodeConstants.InternalParse.rawValue,
                "Internal parsing error.", errorDetail, null, extra)
        }
        /**
         * This takes no parameters, so every instance carries the same code and message, with null
         * detail, solution and extra.
         */
        fun serverResponseInvalidError() : NUIStoreError {
            return NUIStoreError(NXPStoreErrorCodeConstants.ServerResponseInvalid.rawValue,
                "Server response data is invalid.", null, null, null)
        }
        /**
         * Like serverResponseInvalidError, every result is identical: fixed code and message, with
         * everything else null.
         */
        fun exceedRetryError() : NUIStoreError {
            return NUIStoreError(NXPStoreErrorCodeConstants.ExceedRetry.rawValue,
                "Exceed retry count.", null, null, null)
        }
        /**
         * From here the codes come from NUIStoreErrorCodeConstants rather than the
         * NXPStoreErrorCodeConstants used by the factories above.
         */
        fun storeInitializeFailError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIStoreErrorCodeConstants.InitializeFailed.rawValue,
                "Store can't initialize.", errorDetail, null, extra)
        }
        fun storeUserSettingError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIStoreErrorCodeConstants.UserSettingFailed.rawValue,
                "User setting error occur in nexon store.", errorDetail, null, extra)
        }
        fun storeLibraryNotFoundError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIStoreErrorCodeConstants.LibraryNotFound.rawValue,
                "Cannot find store library.", errorDetail, null, extra)
        }
        fun storeNotSupportError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIStoreErrorCodeConstants.NotSupport.rawValue,
                "Not support.", errorDetail, null, extra)
        }
        /**
         * The billing factories draw their codes from NUIBillingErrorCodeConstants.
         * NUIStoreLocalizedErrors adds further billing codes with localized messages.
         */
        fun billingInvalidTransactionStateError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIBillingErrorCodeConstants.InvalidTransactionState.rawValue,
                "The billing transaction state is not valid.", errorDetail, null, extra)
        }
        fun billingParameterInvalidError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIBillingErrorCodeConstants.ParameterInvalid.rawValue,
                "The billing parameter is invalid.", errorDetail, null, extra)
        }
        /**
         * The message says "Unknown next state", which does not match the method name, so identify
         * this error by UnknownOrderState rather than by its text.
         */
        fun billingUnknownOrderStateError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIBillingErrorCodeConstants.UnknownOrderState.rawValue,
                "Internal error. Unknown next state.", errorDetail, null, extra)
        }
        fun billingInvalidFailStateError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIBillingErrorCodeConstants.InvalidFailState.rawValue,
                "Internal error. Unknown error.", errorDetail, null, extra)
        }
        /**
         * NUIStoreLocalizedErrors has a factory with the same code whose message comes from
         * resources. This one always returns the fixed English text.
         */
        fun vendorPurchaseUserCancelError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue,
                "User canceled.", errorDetail, null, extra)
        }
        /**
         * Unlike most factories here, the detail is fixed and cannot come from the caller, so only
         * extra varies between calls.
         */
        fun vendorItemNotConsumedError(extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue,
                "Item not consumed at vendor yet.", "Failure to purchase since item is already owned.", null, extra)
        }
        fun vendorParameterInvalidError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.ParameterInvalid.rawValue,
                "The vendor parameter is invalid.", errorDetail, null, extra)
        }
        fun vendorUnhandledError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.Unhandled.rawValue,
                "Internal error. Unhandled.", errorDetail, null, extra)
        }
        fun vendorNotInitializedError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.NotInitialized.rawValue,
                "Vendor not initialized.", errorDetail, null, extra)
        }
        fun vendorAnotherInProgressError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.AnotherInProgress.rawValue,
                "Another operation in progress.", errorDetail, null, extra)
        }
        fun vendorItemNotOwnedError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.ItemNotOwned.rawValue,
                "Item not owned in store account.", errorDetail, null, extra)
        }
        /**
         * The caller decides what goes into the detail, for instance which request had no
         * identifiers. This factory only fixes the code and message.
         */
        fun vendorEmptyProductIdentifiersError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.EmptyProductIdentifiers.rawValue,
                "Empty productIdentifiers.", errorDetail, null, extra)
        }
        fun vendorUnregisteredProductError(errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.UnregisteredProduct.rawValue,
                "Unregistered product.", errorDetail, null, extra)
        }
        /**
         * There are no parameters, so detail, solution and extra are always null.
         */
        fun vendorNotAvailableToPurchaseError() : NUIStoreError {
            return NUIStoreError(NUIVendorErrorCodeConstants.NotAvailableToPurchase.rawValue,
                "Not available to purchase.", null, null, null)
        }

        // region vendor errors
        internal fun googleStoreError(code: NUIGoogleStoreErrorCodeConstants, errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            // errorMessage is a val that each when branch assigns exactly once. The else branch
            // covers any enum value without its own text, so the value is always set before the
            // return.
            val errorMessage: String
            // errorDetailped starts as the caller's detail. It is replaced only in the
            // ItemUnavailable branch, and only when that detail is null or empty.
            var errorDetailped = errorDetail
            var solutionMessage: String? = null
            // For example, googleStoreError(ItemUnavailable) with no detail returns the message
            // "Item unavailable in store.", the solution "Check product id." and the detail "The
            // product isn’t available.". Called with the detail "sku missing", it keeps that
            // detail.
            when (code) {
                NUIGoogleStoreErrorCodeConstants.FeatureNotSupported -> errorMessage = "Requested feature is not supported by Play Store on the current device."
                NUIGoogleStoreErrorCodeConstants.ServiceDisconnected -> errorMessage = "Play Store service is not connected now - potentially transient state."
                NUIGoogleStoreErrorCodeConstants.ServiceUnavailable -> errorMessage = "Service unavailable in store."
                NUIGoogleStoreErrorCodeConstants.BillingUnavailable -> errorMessage = "Unavailable in store."
                NUIGoogleStoreErrorCodeConstants.ItemUnavailable -> {
                    errorMessage = "Item unavailable in store."
                    solutionMessage = "Check product id."
                    // An empty string counts as missing, so "" is replaced in the same way as
                    // null.
                    if (errorDetailped.isNullOrEmpty()) {
                        errorDetailped = "The product isn’t available."
                    }
                }
                NUIGoogleStoreErrorCodeConstants.DeveloperError -> errorMessage = "Developer error in store."
                NUIGoogleStoreErrorCodeConstants.Error -> errorMessage = "Error in store."
                NUIGoogleStoreErrorCodeConstants.NetworkError -> errorMessage = "A network error occurred in store."
                NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction -> errorMessage = "The purchase is in a PENDING state."
                else -> errorMessage = "Undefined error in store."
            }
            // The returned code is the enum's own rawValue, so mapped vendor errors carry codes
            // from the vendor constant set, not from the shared sets above.
            return NUIStoreError(code.rawValue, errorMessage, errorDetailped, solutionMessage, extra)
        }
        /**
         * oneStoreError follows the same pattern as googleStoreError but covers more codes. Its
         * ItemUnavailable branch behaves identically.
         */
        internal fun oneStoreError(code: NUIOneStoreErrorCodeConstants, errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            val errorMessage: String
            var errorDetailped = errorDetail
            var solutionMessage: String? = null
            when (code) {
                NUIOneStoreErrorCodeConstants.PurchaseFailed -> errorMessage = "The payment has failed. Please check the payment method and availability then try again."
                NUIOneStoreErrorCodeConstants.ServiceUnavailable -> errorMessage = "Service unavailable in store."
                NUIOneStoreErrorCodeConstants.BillingUnavailable -> errorMessage = "Unavailable in store."
                NUIOneStoreErrorCodeConstants.NeedLogin -> errorMessage = "Store app login required."
                NUIOneStoreErrorCodeConstants.NeedUpdate -> errorMessage = "Payment module update required."
                NUIOneStoreErrorCodeConstants.SecurityError -> errorMessage = "Payment has been requested from an unrecognized app."
                NUIOneStoreErrorCodeConstants.BlockedApp -> errorMessage = "The request has been blocked."
                NUIOneStoreErrorCodeConstants.ItemUnavailable -> {
                    errorMessage = "Item unavailable in store."
                    solutionMessage = "Check product id."
                    if (errorDetailped.isNullOrEmpty()) {
                        errorDetailped = "The product isn’t available."
                    }
                }
                NUIOneStoreErrorCodeConstants.DeveloperError -> errorMessage = "Developer error in store."
                NUIOneStoreErrorCodeConstants.Error -> errorMessage = "Error in store."
                NUIOneStoreErrorCodeConstants.NotSupportSandbox -> errorMessage = "This feature is not supported in the test environment(sandbox)."
                NUIOneStoreErrorCodeConstants.DataParsing -> errorMessage = "A response data analysis error has occurred."
                NUIOneStoreErrorCodeConstants.SignatureVerification -> errorMessage = "A signature verification error in the purchase information has occurred."
                NUIOneStoreErrorCodeConstants.IllegalArgument -> errorMessage = "An invalid parameter has been entered."
                NUIOneStoreErrorCodeConstants.UndefinedCode -> errorMessage = "An undefined error has occurred."
                // This is the only One Store case besides ItemUnavailable that sets a solution. It
                // leaves the caller's detail unchanged, even when that detail is null.
                NUIOneStoreErrorCodeConstants.SignatureNotValidation -> {
                    errorMessage = "An invalid license key has been entered."
                    solutionMessage = "Check license key."
                }
                NUIOneStoreErrorCodeConstants.PaymentModuleUpdateOrInstallFailed -> errorMessage = "Failed to install payment module."
                NUIOneStoreErrorCodeConstants.ServiceDisconnected -> errorMessage = "The connection with the payment module has been lost."
                NUIOneStoreErrorCodeConstants.FeatureNotSupported -> errorMessage = "This function is not supported."
                NUIOneStoreErrorCodeConstants.ServiceTimeout -> errorMessage = "Communication with the service has timed out."
                NUIOneStoreErrorCodeConstants.ClientNotEnabled -> errorMessage = "Unable to bind with the service app."
                NUIOneStoreErrorCodeConstants.EmergencyError -> errorMessage = "The server is under maintenance."
                else -> errorMessage = "Undefined error in store."
            }
            return NUIStoreError(code.rawValue, errorMessage, errorDetailped, solutionMessage, extra)
        }
        /**
         * samsungStoreError follows the same pattern. ItemUnavailable is its only case that sets a
         * solution or a default detail.
         */
        internal fun samsungStoreError(code: NUISamsungStoreErrorCodeConstants, errorDetail: String? = null, extra: Any? = null) : NUIStoreError {
            val errorMessage: String
            var errorDetailped = errorDetail
            var solutionMessage: String? = null
            when (code) {
                NUISamsungStoreErrorCodeConstants.ServiceUnavailable -> errorMessage = "Service unavailable in store."
                NUISamsungStoreErrorCodeConstants.BillingUnavailable -> errorMessage = "Unavailable in store."
                NUISamsungStoreErrorCodeConstants.ItemUnavailable -> {
                    errorMessage = "Item unavailable in store."
                    solutionMessage = "Check product id."
                    if (errorDetailped.isNullOrEmpty()) {
                        errorDetailped = "The product isn’t available."
                    }
                }
                NUISamsungStoreErrorCodeConstants.DeveloperError -> errorMessage = "Developer error in store."
                NUISamsungStoreErrorCodeConstants.InitializationError -> errorMessage = "Failure during IAP initialization."
                NUISamsungStoreErrorCodeConstants.NotSupportCountry -> errorMessage = "IAP is not serviced in the country."
                NUISamsungStoreErrorCodeConstants.NetworkError -> errorMessage = "A network error occurred in store."
                NUISamsungStoreErrorCodeConstants.BlockedSuspiciousTransaction -> errorMessage = "Blocked as a suspicious transaction."
                NUISamsungStoreErrorCodeConstants.CertificationFailed -> errorMessage = "Certification fail."
                NUISamsungStoreErrorCodeConstants.UnexpectedError -> errorMessage = "Request result does not return normally due to unexpected error."
                NUISamsungStoreErrorCodeConstants.DisagreeRuntimePermission -> errorMessage = "Disagree Runtime Permission."
                else -> errorMessage = "Undefined error in store."
            }
            return NUIStoreError(code.rawValue, errorMessage, errorDetailped, solutionMessage, extra)
        }
        // endregion

        fun stampError(error: NXPError): NUIStoreError {
            // Codes 10001–10003 become InternalParse and 10008–10010 become NetworkError. Both
            // drop errorText and errorDetail, so the NXPError survives only as toJsonString() in
            // extra. Any other code is copied as is, with the same JSON in extra.
            when (error.errorCode) {
                10001, 10002, 10003 -> return internalParseError(null, error.toJsonString())
                10008, 10009, 10010 -> return networkError(error.toJsonString())
                else -> return NUIStoreError(error.errorCode, error.errorText, error.errorDetail, null, error.toJsonString())
            }
        }
    }
}
