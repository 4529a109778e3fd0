package com.callalin.core.requestpostman.constants;

/**
 * Result codes that NXToyResult carries.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    CODE_PUSH_UNKNOWN_ERROR(5001),
    CODE_PUSH_REQUEST_TOKEN_CANCELED(5002);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
