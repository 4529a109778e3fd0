package com.callalin.core.requestpostman.constants;

/**
 * Result codes that NXToyResult carries.
 */
public enum NXToyErrorCode {
    SUCCESS(0),
    // The web screens (WebView load errors), custom tabs and the consent calls.
    INVALID_NETWORK(2001),
    NETWORK_UNAVAILABLE(2002),
    NETWORK_TIMEOUT(2003),
    TOYSERVER_AUTH_NOT_VALID(2101),
    WEBVIEW_FAILED_AUTHENTICATION(2201),
    WEBVIEW_FAILED_PROXY_AUTHENTICATION(2202),
    WEBVIEW_UNSUPPORTED_AUTH_SCHEME(2203),
    WEBVIEW_IO_ERROR(2204),
    WEBVIEW_REDIRECT_LOOP(2205),
    WEBVIEW_UNSUPPORTED_SCHEME(2206),
    WEBVIEW_FAILED_SSL_HANDSHAKE(2207),
    WEBVIEW_BAD_URL(2208),
    WEBVIEW_FILE_NOT_FOUND(2209),
    WEBVIEW_FILE_ERROR(2210),
    WEBVIEW_TOO_MANY_REQUESTS(2211),
    WEBVIEW_UNSAFE_RESOURCE(2212),
    WEBVIEW_UNKNOWN_ERROR(2299),
    URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED(2301),
    // The URL-call settings.
    URL_CALL_SETTINGS_INVALID_PARAMETER(2302),
    URL_CALL_SETTINGS_EMPTY_DATA(2303),
    URL_CALL_SETTINGS_BROWSER_NOT_FOUND(2304),
    URL_CALL_SETTINGS_INVALID_LINK_TYPE(2305),
    // Kakao: the login and the guild chat that needs it.
    KAKAO_LOGIN_FAILED(2401),
    KAKAO_TOKEN_NOT_VALID(2402),
    // Push: the FCM token.
    CODE_PUSH_UNKNOWN_ERROR(5001),
    CODE_PUSH_REQUEST_TOKEN_CANCELED(5002),
    // The store.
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
