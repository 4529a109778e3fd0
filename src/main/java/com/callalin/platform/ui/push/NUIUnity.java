/*
 * Sends messages to a Unity game object through reflection, so this code loads whether or not the
 * Unity runtime is present.
 */
package com.callalin.platform.ui.push;

import java.lang.reflect.Method;

public final class NUIUnity {

    public static final NUIUnity INSTANCE = new NUIUnity();

    private NUIUnity() {

    }

    private static final Class<?> unityPlayerClass;

    // Unity 런타임이 없으면 null 로 남습니다.
    static {
        Class<?> playerClass = null;

        try {
            playerClass = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            // Ignored
        }

        unityPlayerClass = playerClass;
    }

    public final void unitySendMessage(String gameObject, String method, String payload) {
        // The class lookup ran once at class load, and without Unity every send is skipped
        // silently.
        if (unityPlayerClass == null) {
            return;
        }

        try {
            Method unitySendMessage = unityPlayerClass.getMethod("UnitySendMessage",
                    String.class,
                    String.class,
                    String.class
            );

            // Passing null as the receiver calls UnitySendMessage as a static method; any failure
            // is printed, not thrown.
            unitySendMessage.invoke(null, gameObject, method, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Class<?> getUnityPlayerClass() {
        return unityPlayerClass;
    }
}
