/*
 * An unchangeable set of code, message and description. It can be built only through the two
 * createError factories, because the constructor is private.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;

/**
 * A store error: its code, a message and a description for the developer.
 */
public class Error {
    private final int code;
    private final String message;
    private final String description;

    private Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public static Error createError(Constants.ErrorCode errorCode) {
        // The enum carries one text, which is used for both the message and the description.
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, code 5 with message "x" and a null description prints {code:5, message:x,
        // description:null}.
        return "{code:" + code + ", message:" + message + ", description:" + description + "}";
    }
}
