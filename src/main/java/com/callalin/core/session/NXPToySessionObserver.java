/*
 * Two callbacks that NXToySessionManager.updateSession picks between, for each observer, by
 * whether the user id stayed the same.
 */
package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told when the session changes to another user (or none) and when the same session is updated.
 */
public interface NXPToySessionObserver {
    void onChange(@Nullable NXToySession newSession);

    void onUpdate(@NonNull NXToySession newSession);
}
