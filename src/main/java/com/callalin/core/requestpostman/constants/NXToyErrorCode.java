package com.callalin.core.requestpostman.constants;

/**
 * Result codes that NXToyResult carries.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    // The URL-call settings and the signed-in user that they need.
    TOYSERVER_AUTH_NOT_VALID(2101),
    URL_CALL_SETTINGS_INVALID_PARAMETER(2302),
    URL_CALL_SETTINGS_EMPTY_DATA(2303),
    URL_CALL_SETTINGS_BROWSER_NOT_FOUND(2304),
    URL_CALL_SETTINGS_INVALID_LINK_TYPE(2305),
    // Kakao: the login and the guild chat that needs it.
    KAKAO_LOGIN_FAILED(2401),
    KAKAO_TOKEN_NOT_VALID(2402);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
