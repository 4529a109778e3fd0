package com.callalin.core.session;

import com.callalin.core_ktx.auth.NXPLoginType;

/**
 * The signed-in user as the server describes it; Gson fills it from JSON.
 */
public class NXToySession {
    private String userId;
    private long npsn;
    private String npToken;
    /**
     * The sign-in's login type; a session that sign-in did not store is not logged in.
     */
    private int type = NXPLoginType.LoginTypeNotLogined.getValue();

    public String getUserId() {
        return userId;
    }

    public long getNpsn() {
        return npsn;
    }

    public String getNpToken() {
        return npToken;
    }

    public int getType() {
        return type;
    }
}
