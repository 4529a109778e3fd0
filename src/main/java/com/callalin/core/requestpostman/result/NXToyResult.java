package com.callalin.core.requestpostman.result;

/**
 * A request's result as the game gets it: errorCode 0 on success, else the error, and the tag of
 * the request it answers.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText = "";
    public String errorDetail = "";
    public int requestTag;

    public NXToyResult() {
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
