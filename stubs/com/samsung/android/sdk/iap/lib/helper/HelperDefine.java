package com.samsung.android.sdk.iap.lib.helper;

/**
 * Stand-in for the Samsung IAP SDK's constants: the operation modes and the answer codes that the
 * stand-in gives.
 */
public final class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_ITEM_NOT_OWNED = 2;
    public static final int IAP_ERROR_NETWORK_NOT_AVAILABLE = 3;

    private HelperDefine() {
    }

    public enum OperationMode {
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST
    }
}
