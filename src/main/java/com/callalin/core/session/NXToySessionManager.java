/*
 * Process-wide singleton that keeps the session JSON in private SharedPreferences, rebuilds the
 * session object from it and notifies observers on every store. initialize must run before
 * updateSession, since updateSession writes through preferences. Requests read
 * getAuthRequestCredential when they are constructed. A credential given to onUpdateCredential
 * overrides the session's until onDiscardCredential clears it.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core_ktx.core.networking.NXPNetworkManagerDeserializeRule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the session that sign-in stored, read with the session deserializer, and the credential
 * that requests carry.
 */
public class NXToySessionManager {

    private static final String PREFERENCE_NAME = "NXToySession";
    private static final String KEY_SESSION = "session";

    private static final NXToySessionManager instance = new NXToySessionManager();

    private SharedPreferences preferences;
    /**
     * Stays an empty session until initialize loads the stored one, so getValidSession answers
     * null before that.
     */
    private NXToySession session = new NXToySession();
    private NXPAuthRequestCredential credential;
    /**
     * Iteration walks a snapshot, so an observer added during a notification misses that change.
     */
    private final List<NXPToySessionObserver> observers = new CopyOnWriteArrayList<>();

    public static NXToySessionManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With nothing stored, "{}" loads an empty session and any observers hear onChange(null).
        updateSession(preferences.getString(KEY_SESSION, "{}"));
    }

    /**
     * Keeps the session that sign-in answered (its JSON) for this and later starts; "{}" signs out.
     * The observers are told: of a change when the user is another (or none), else of an update.
     */
    public void updateSession(String json) {
        NXToySession stored = new NXPNetworkManagerDeserializeRule().deserialize(json, NXToySession.class);
        String previousUserId = session.getUserId();
        // JSON that deserializes to null still leaves a non-null, empty session.
        session = stored == null ? new NXToySession() : stored;
        // The raw JSON is stored, not the parsed session, and apply writes it asynchronously.
        preferences.edit().putString(KEY_SESSION, json).apply();
        NXToySession valid = getValidSession();
        for (NXPToySessionObserver observer : observers) {
            // E.g. with previous user "u1", new JSON with "u1" gives onUpdate, "u2" gives
            // onChange, and "{}" gives onChange(null). A first sign-in from no user is also a
            // change.
            if (valid != null && valid.getUserId().equals(previousUserId)) {
                observer.onUpdate(valid);
            } else {
                observer.onChange(valid);
            }
        }
    }

    /** To be told when sign-in changes the session; an observer is added once. */
    public void addToySessionObserver(NXPToySessionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public NXToySession getSession() {
        return session;
    }

    /**
     * The session when it has a user, otherwise null.
     */
    public NXToySession getValidSession() {
        String userId = session.getUserId();
        return userId == null || userId.isEmpty() ? null : session;
    }

    /**
     * The credential given by onUpdateCredential, otherwise the session's own.
     */
    public NXPAuthRequestCredential getAuthRequestCredential() {
        if (credential != null) {
            return credential;
        }
        // Built afresh on each call from the current session, even when it has no user.
        return new NXPAuthRequestCredential(session.getUserId(), session.getNpToken(), session.getNpsn());
    }

    public void onUpdateCredential(NXPAuthRequestCredential credential) {
        this.credential = credential;
    }

    public void onDiscardCredential() {
        credential = null;
    }
}
