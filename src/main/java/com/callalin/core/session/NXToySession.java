package com.callalin.core.session;

/**
 * The signed-in user as the server describes it; Gson fills it from JSON.
 */
public class NXToySession {
    private String userId;
    private long npsn;
    private String npToken;
    /** The login type the user signed in with. */
    private int type;
    private boolean isBindBeanfun;
    private String displayName;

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

    public boolean isBindBeanfun() {
        return isBindBeanfun;
    }

    public String getDisplayName() {
        return displayName;
    }
}
