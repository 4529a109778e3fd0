/*
 * Only records the calls in its public static fields and sends nothing, unlike the Adjust SDK,
 * which reports sessions and events to its servers.
 */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adjust SDK, an ad attribution service that is not served here. It keeps what it
 * is sent: the configuration, the events, the opened links and the count of resumes and pauses.
 */
public final class Adjust {
    public static volatile AdjustConfig config;
    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();
    public static final List<Uri> openedUrls = new CopyOnWriteArrayList<>();
    public static volatile int resumes;
    public static volatile int pauses;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumes++;
    }

    public static void onPause() {
        pauses++;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }
}
