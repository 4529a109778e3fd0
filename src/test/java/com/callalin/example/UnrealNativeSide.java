/*
 * Records each push payload passed to the native receiver and echoes it to standard output.
 */
package com.callalin.example;

import com.callalin.platform.ui.push.NUIUnreal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in, under Robolectric, for the Unreal engine's native side of
 * {@link NUIUnreal#OnReceivePushNotification}: it keeps and prints each push it got.
 */
@Implements(NUIUnreal.class)
public class UnrealNativeSide {

    /**
     * Static, so payloads stay for the whole run unless a test clears them; the copy-on-write list
     * can be read while another thread adds.
     */
    public static final List<String> notifications = new CopyOnWriteArrayList<>();

    @Implementation
    protected void OnReceivePushNotification(String rawNotification) {
        notifications.add(rawNotification);
        System.out.println("native OnReceivePushNotification: " + rawNotification);
    }
}
