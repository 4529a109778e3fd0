/*
 * Every result that PatchRequest builds has exactly one of response and error set.
 */
package com.callalin.pub.bar;

import org.json.JSONObject;

/**
 * The patch server's answer to a request: its status code (-1 when no answer came), its JSON body
 * on success, else the error text.
 */
class PatchResult {
    /**
     * This holds the HTTP status of successes too, such as 200.
     */
    private final int errorCode;
    private final JSONObject response;
    private final String error;

    PatchResult(int errorCode, JSONObject response, String error) {
        this.errorCode = errorCode;
        this.response = response;
        this.error = error;
    }

    int getErrorCode() {
        return errorCode;
    }

    JSONObject getResponse() {
        return response;
    }

    String getError() {
        return error;
    }
}
