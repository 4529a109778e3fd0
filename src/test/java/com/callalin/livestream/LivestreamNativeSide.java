/*
 * Plays the native livestream library for Robolectric tests: shadows of the facade, HTTP client
 * and WebSocket classes replace their external functions, and each replacement records its call
 * through record. The facade keeps a small connection, auth and subscription state in static
 * fields and answers 0 or -1 from it. Once the matching Register method was called, it calls the
 * Kotlin callbacks by name through callBack. Tests await and read the shared calls list and
 * lastArgs map.
 */
package com.callalin.livestream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in, under Robolectric, for the game's native livestream library (NexonPlatformModules):
 * its side of each external function of the livestream classes, and its calls back into their
 * Kotlin callbacks, which it makes by reflection as JNI does. It keeps and prints what it got.
 */
public class LivestreamNativeSide {

    /** Each call that reached the native side, in order, as "Name(arg, ...)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** The arguments of the last call of each name. */
    public static final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

    /**
     * E.g. record("SubscribeStream", "stream-9", "live") gives "SubscribeStream(stream-9, live)"
     * and no arguments give "Initialize()"; every bracket is swapped, including one inside an
     * argument, so exact values are read from lastArgs.
     */
    static void record(String name, Object... args) {
        String call = name + Arrays.toString(args).replace('[', '(').replace(']', ')');
        // lastArgs is filled before the call shows in calls, so a test that saw the call can
        // already read its arguments.
        lastArgs.put(name, args);
        calls.add(call);
        System.out.println("native " + call);
    }

    /** Calls a Kotlin method of the target, private ones too, as native code does through JNI. */
    static void callBack(Object target, String name, Object... args) {
        // Only the target's own class is searched, and a method matches on name and argument count
        // alone, so among such overloads the first in reflection order wins; invoke unboxes boxed
        // arguments for primitive parameters.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    method.invoke(target, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    // An exception thrown by the callback itself also arrives here, wrapped in
                    // InvocationTargetException, and fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("No callback " + name);
    }

    /** The livestream module: its settings, connection, authentication and streams. */
    @Implements(NXPLivestreamAndroid.class)
    public static class Facade {
        /**
         * Static state of the facade; only the methods below change it.
         */
        static boolean connected;
        static String authId;
        /**
         * Keys are type + ":" + streamId, e.g. "live:stream-9".
         */
        static final Set<String> streams = new LinkedHashSet<>();
        /**
         * Names of the Register methods called so far; a contains check gates each callback.
         */
        static final List<String> registered = new ArrayList<>();

        private static void event(String name, String message) {
            // The event callback needs RegisterListener; the log callback always fires, with a
            // line end, e.g. "connected {}\n".
            if (registered.contains("RegisterListener")) {
                callBack(NXPLivestreamAndroid.INSTANCE, "liveStreamEventCallbackFunc", name, message);
            }
            callBack(NXPLivestreamAndroid.INSTANCE, "livestreamLogCallbackFunc", name + " " + message + "\n");
        }

        @Implementation
        protected void Initialize() {
            record("Initialize");
        }

        @Implementation
        protected int ConfigSetup(String url, String stage, String sid, String locale, String country, String clientVersion) {
            record("ConfigSetup", url, stage, sid, locale, country, clientVersion);
            // -1 only for an empty URL.
            return url.isEmpty() ? -1 : 0;
        }

        @Implementation
        protected void Connect() {
            record("Connect");
            connected = true;
            event("connected", "{}");
        }

        @Implementation
        protected void Disconnect() {
            record("Disconnect");
            connected = false;
            event("disconnected", "{}");
        }

        @Implementation
        protected int HasAuth() {
            // HasAuth and IsActive, like the Register methods, aren't recorded, so they never
            // appear in calls.
            return authId == null ? 0 : 1;
        }

        @Implementation
        protected int AttachAuth(String id, String token) {
            record("AttachAuth", id, token);
            // A null id leaves HasAuth answering 0.
            authId = id;
            if (registered.contains("RegisterChangedAuthListener")) {
                callBack(NXPLivestreamAndroid.INSTANCE, "liveStreamChangedAuthCallbackFunc", 0);
            }
            return 0;
        }

        @Implementation
        protected int SubscribeStream(String streamId, String type) {
            record("SubscribeStream", streamId, type);
            // 0 only while connected and for a key not yet held; && skips the add when
            // disconnected, so nothing is stored then, and a repeat gives -1.
            return connected && streams.add(type + ":" + streamId) ? 0 : -1;
        }

        @Implementation
        protected int UnsubscribeStream(String streamId, String type) {
            record("UnsubscribeStream", streamId, type);
            // Works whether or not connected; -1 when the key isn't held.
            return streams.remove(type + ":" + streamId) ? 0 : -1;
        }

        @Implementation
        protected int IsActive() {
            return connected ? 1 : 0;
        }

        @Implementation
        protected int NotifyConnectGame(String serviceId, String characterId, String tokeninfo) {
            record("NotifyConnectGame", serviceId, characterId, tokeninfo);
            return 0;
        }

        @Implementation
        protected int SubscribeStreamSdkTarget(String message) {
            record("SubscribeStreamSdkTarget", message);
            if (registered.contains("RegisterSdkTargetListener")) {
                callBack(NXPLivestreamAndroid.INSTANCE, "liveStreamSdkTargetCallbackFunc", "subscribed", message);
            }
            return 0;
        }

        @Implementation
        protected void SetCountry(String country) {
            record("SetCountry", country);
        }

        @Implementation
        protected void SetLocale(String locale) {
            record("SetLocale", locale);
        }

        @Implementation
        protected void RegisterListener() {
            registered.add("RegisterListener");
        }

        @Implementation
        protected void RegisterSdkTargetListener() {
            registered.add("RegisterSdkTargetListener");
        }

        @Implementation
        protected void RegisterChangedAuthListener() {
            registered.add("RegisterChangedAuthListener");
        }
    }

    /** The HTTP client's answer. */
    @Implements(NXPHttpClientAndroid.class)
    public static class HttpClient {
        @Implementation
        protected void OnResponse(long nativePtr, int code, String body, Map<String, String> headers) {
            // Records the response rather than acting on it; tests read the pointer, code, body
            // and headers from lastArgs.
            record("OnResponse", nativePtr, code, body, headers);
        }
    }

    /** The WebSocket's events. */
    @Implements(NXPWebSocketAndroid.class)
    public static class WebSocket {
        @Implementation
        protected void ConnectComplete(long nativePtr) {
            // Each WebSocket event is only recorded, pointer first, e.g. "ConnectComplete(5)".
            record("ConnectComplete", nativePtr);
        }

        @Implementation
        protected void CloseComplete(long nativePtr, int code) {
            record("CloseComplete", nativePtr, code);
        }

        @Implementation
        protected void ConnectFailed(long nativePtr, int code) {
            record("ConnectFailed", nativePtr, code);
        }

        @Implementation
        protected void MessageReceived(long nativePtr, String message) {
            record("MessageReceived", nativePtr, message);
        }

        @Implementation
        protected void PingReceived(long nativePtr) {
            record("PingReceived", nativePtr);
        }

        @Implementation
        protected void PongReceived(long nativePtr) {
            record("PongReceived", nativePtr);
        }
    }
}
