package com.callalin.core.requestpostman.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

/**
 * The result the SDK hands to a caller's listener: a code from NXToyErrorCode (SUCCESS when done),
 * a text for the user and a detail for the developer.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    /** What the request was, from NXToyRequestTag. */
    public int requestTag;

    public NXToyResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }
}
