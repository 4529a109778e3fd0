/*
 * Two enums of error codes. ErrorCode pairs each code with a fixed English message; the code is
 * read through getRawValue from the newer store's constants when the enum loads. InternalErrorCode
 * adds a failure-reason format string, filled in with the detail of each case.
 */
package com.callalin.platform.store.billing;

import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants;
import com.callalin.platform.ui.store.NUIBillingErrorCodeConstants;
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants;
import com.callalin.platform.ui.store.NUIStoreErrorCodeConstants;
import com.callalin.platform.ui.store.NUIStoreInnerErrorCodeConstants;
import com.callalin.platform.ui.store.NUIVendorErrorCodeConstants;

/**
 * The store's error codes; each is the code that the newer store gives the same error.
 */
public class Constants {
    public enum ErrorCode {
        /**
         * No numbers are written here: each constant takes the raw value of its newer counterpart,
         * so the codes change whenever those constants do.
         */
        BillingIabInProgressError(NUIVendorErrorCodeConstants.AnotherInProgress.getRawValue(), "Another request is in progress."),
        BillingParameterInvalidError(NUIBillingErrorCodeConstants.ParameterInvalid.getRawValue(), "Invalid parameter."),
        StoreUserSettingError(NUIStoreErrorCodeConstants.UserSettingFailed.getRawValue(), "Invalid store setting."),
        StoreNotSupport(NUIStoreErrorCodeConstants.NotSupport.getRawValue(), "Not supported by the store."),
        UnknownError(NXPStoreErrorCodeConstants.Unknown.getRawValue(), "Unknown error."),
        BillingVendorUnregisteredProduct(NUIVendorErrorCodeConstants.UnregisteredProduct.getRawValue(), "The product is not registered in the store."),
        BillingVendorServiceUnavailableError(NUIGoogleStoreErrorCodeConstants.ServiceUnavailable.getRawValue(), "The store service is unavailable."),
        ExceedRetry(NXPStoreErrorCodeConstants.ExceedRetry.getRawValue(), "Exceeded the retry count."),
        StoreLibraryNotFound(NUIStoreErrorCodeConstants.LibraryNotFound.getRawValue(), "The store library is not found."),
        /**
         * Error.createError(ErrorCode) uses this message as both the message and the description.
         */
        StoreInitializeFailError(NUIStoreErrorCodeConstants.InitializeFailed.getRawValue(), "Failed to initialize the store.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        /**
         * This is the number that Error.getCode later reports.
         */
        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum InternalErrorCode {
        /**
         * For example, String.format(getFailureReason(), 3) gives "The stamp status is 3.", so the
         * argument must be an integer to fit %d.
         */
        InvalidDeliveryStatus(NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.getRawValue(),
                "Invalid delivery status.", "The stamp status is %d."),
        /**
         * The format is just %s, so the reason is whatever text is passed in, unchanged.
         */
        CheckDeliveryForceStop(NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.getRawValue(),
                "The delivery check stopped.", "%s");

        private final int code;
        private final String errorDescription;
        private final String failureReason;

        InternalErrorCode(int code, String errorDescription, String failureReason) {
            this.code = code;
            this.errorDescription = errorDescription;
            this.failureReason = failureReason;
        }

        /**
         * This is the same number as the matching NUIStoreInnerErrorCodeConstants raw value.
         */
        public int getCode() {
            return code;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        /** A format string for the detail. */
        public String getFailureReason() {
            return failureReason;
        }
    }
}
