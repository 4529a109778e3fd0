/*
 * Mutable result record whose constructors all chain to the three-argument one. Texts default to
 * empty strings, and requestTag stays 0 unless the four-argument form sets it.
 */
package com.callalin.core.requestpostman.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

/**
 * The result the SDK hands to a caller's listener: a code from NXToyErrorCode (SUCCESS when done),
 * a text for the user and a detail for the developer, and the tag of the request it answers.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * No arguments means success: the SUCCESS code with empty text and detail.
     */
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

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }
}
