/*
 * Read-only record of the signed-in user. It has no setters, so its fields come only from
 * deserialization or stay at their defaults, as in the empty session NXToySessionManager starts
 * with.
 */
package com.callalin.core.session;

import com.callalin.core_ktx.auth.NXPLoginType;

/**
 * The signed-in user as the server describes it; Gson fills it from JSON.
 */
public class NXToySession {
    /**
     * Null or empty means no user, and NXToySessionManager.getValidSession then answers null.
     */
    private String userId;
    private long npsn;
    /**
     * npToken, userId and npsn make up the credential that NXToySessionManager builds for requests
     * when none was set explicitly.
     */
    private String npToken;
    /**
     * The sign-in's login type; a session that sign-in did not store is not logged in.
     */
    private int type = NXPLoginType.LoginTypeNotLogined.getValue();
    private String umKey;
    private long nexonSn;
    /**
     * Null in a session made by the no-arg constructor.
     */
    private NjUserInfo njUserInfo;
    private ArenaUserInfo arenaUserInfo;
    private boolean isBindBeanfun;
    private String displayName;

    /** The member of the Nj membership that the user signed in with. */
    public static class NjUserInfo {
        public long memberSN;
    }

    /** The user of the Arena membership that the user signed in with. */
    public static class ArenaUserInfo {
        public long globalUserNo;
    }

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

    public String getUMKey() {
        return umKey;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public NjUserInfo getNjUserInfo() {
        return njUserInfo;
    }

    public ArenaUserInfo getArenaUserInfo() {
        return arenaUserInfo;
    }

    public boolean isBindBeanfun() {
        return isBindBeanfun;
    }

    public String getDisplayName() {
        return displayName;
    }
}
