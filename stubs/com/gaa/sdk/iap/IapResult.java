package com.gaa.sdk.iap;

/**
 * Stand-in for the OneStore SDK's answer code: 0 is success, 1 a cancel by the user.
 */
public class IapResult {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 9;

    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == RESULT_OK;
    }

    @Override
    public String toString() {
        return "IapResult(" + responseCode + ", " + message + ")";
    }
}
