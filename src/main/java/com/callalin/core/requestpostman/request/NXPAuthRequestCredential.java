/*
 * An immutable carrier of a user's guid, token and npsn for requests.
 */
package com.callalin.core.requestpostman.request;

/**
 * What a request carries to authenticate the user: the guid, the token and the npsn, 0 when the
 * credential has none.
 */
public class NXPAuthRequestCredential {
    private final String guid;
    private final String npToken;
    private final long npsn;

    public NXPAuthRequestCredential(String guid, String npToken) {
        this(guid, npToken, 0L);
    }

    public NXPAuthRequestCredential(String guid, String npToken, long npsn) {
        this.guid = guid;
        this.npToken = npToken;
        this.npsn = npsn;
    }

    public String getGuid() {
        return guid;
    }

    public String getNpToken() {
        return npToken;
    }

    /**
     * Boxes the primitive field, so it never returns null; the two-argument constructor leaves it
     * at 0.
     */
    public Long getNpsn() {
        return npsn;
    }
}
