package com.callalin.core.requestpostman.constants;

/**
 * Result codes that NXToyResult carries.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    CODE_PUSH_UNKNOWN_ERROR(5001),
    CODE_PUSH_REQUEST_TOKEN_CANCELED(5002),
    TOYSERVER_AUTH_NOT_VALID(4100),
    PARAMETER_INVALID_ERR(2501),
    BILLING_STORE_NOT_SUPPORT_ERR(7503);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
