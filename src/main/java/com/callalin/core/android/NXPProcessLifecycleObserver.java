/*
 * NXPProcessLifecycleCallbackManager tells these methods from activity callbacks on the main
 * thread.
 */
package com.callalin.core.android;

/**
 * Told when the game's process comes to the foreground (its first activity resumes) and goes to
 * the background (its last resumed activity pauses).
 */
public interface NXPProcessLifecycleObserver {
    void onResume();

    void onPause();
}
