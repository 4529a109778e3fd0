package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Analytics, an analytics service that is not served here. It keeps what it
 * is sent: the events with their parameters and the user id.
 */
public final class FirebaseAnalytics {

    /** An event as it was logged. */
    public static final class Event {
        public final String name;
        public final Bundle parameters;

        Event(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();
    public static volatile String userId;

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Keeps any name, while Firebase Analytics drops events with invalid names, such as names over
     * 40 characters or with a firebase_ prefix.
     */
    public void logEvent(String name, Bundle parameters) {
        events.add(new Event(name, parameters));
    }

    public void setUserId(String id) {
        userId = id;
    }
}
