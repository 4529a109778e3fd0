package com.callalin.core.requestpostman.constants;

/**
 * Result codes that NXToyResult carries.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    LOGIN_USER_CANCELED(1001),
    LOGIN_TYPE_NOT_SUPPORTED(1002),
    TOYSERVER_AUTH_NOT_VALID(1003),
    NAVERCHN_LOGIN_FAILED(2101),
    NAVERCHN_LOGIN_USER_CANCELED(2102),
    NAVERCHN_FORCE_DESTROYED(2103),
    NAVERCHN_TOKEN_EXPIRED(2104),
    NAVERCHN_GET_TOKEN_FAILED(2105),
    NAVERCHN_NOT_CONNECTED(2106),
    LINE_LOGIN_FAILED(2301),
    NEXONPLAY_LOGIN_FAILED(2401);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
