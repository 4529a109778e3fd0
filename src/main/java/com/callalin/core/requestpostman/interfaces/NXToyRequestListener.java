package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answers a request that the postman sent.
 */
public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}
