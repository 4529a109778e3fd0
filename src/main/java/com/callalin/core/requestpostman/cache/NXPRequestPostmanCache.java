/*
 * Joins requests that share a key onto one send: the first caller for a key sends, later callers
 * wait in its list, and all of them get the same result. The key is stored before sending and
 * removed when the result arrives, so a later call sends anew.
 */
package com.callalin.core.requestpostman.cache;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the requests in flight by key: a request whose key is already in flight is not sent again,
 * and its listener gets the result of the one in flight.
 */
public final class NXPRequestPostmanCache {

    /** Sends the request and hands its result to the listener. */
    public interface Sender<T> {
        void send(T request, NXToyRequestListener listener);
    }

    private static final Map<String, List<NXToyRequestListener>> inFlight = new HashMap<>();

    private NXPRequestPostmanCache() {
    }

    public static <T> void postRequest(T request, String key, Sender<T> sender, NXToyRequestListener listener) {
        synchronized (inFlight) {
            List<NXToyRequestListener> waiting = inFlight.get(key);
            if (waiting != null) {
                waiting.add(listener);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(listener);
            inFlight.put(key, waiting);
        }
        // Sent outside the lock so that other callers are not blocked meanwhile. The key is
        // already stored, so a sender that completes at once still finds its list.
        sender.send(request, result -> complete(key, result));
    }

    private static void complete(String key, NXToyResult result) {
        List<NXToyRequestListener> waiting;
        synchronized (inFlight) {
            waiting = inFlight.remove(key);
        }
        // Listeners run outside the lock, so one of them may post the same key and start a fresh
        // send.
        if (waiting != null) {
            for (NXToyRequestListener listener : waiting) {
                listener.onComplete(result);
            }
        }
    }
}
