/*
 * Returns the non-null request that a poll sends, so each call can build it anew.
 */
package com.callalin.platform.store.billing.delivery;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.request.NXToyRequest;

/** Makes the request of each poll. */
public interface PollingRequestFetcher {
    @NonNull
    NXToyRequest fetch();
}
