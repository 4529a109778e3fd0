package com.callalin.core.session;

/**
 * The signed-in user as the server describes it; Gson fills it from JSON.
 */
public class NXToySession {
    private String userId;
    private long npsn;
    private String npToken;

    public String getUserId() {
        return userId;
    }

    public long getNpsn() {
        return npsn;
    }

    public String getNpToken() {
        return npToken;
    }
}
