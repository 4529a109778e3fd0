/*
 * Receives the outcome of a network call: a typed NXPResponse on success, or an NXPError on
 * failure.
 */
package com.callalin.core_ktx.core.networking;

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse;

public interface NXPNetworkCallback<T extends NXPResponse> {
   void onSuccess(T response);

   void onFailure(NXPError error);
}
