/*
 * Callback contract that returns one NXToyResult to legacy-compatible callers.
 */
package com.callalin.platform.ui.legacy.compatible;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NUILegacyListener {
    void onResult(NXToyResult result);
}
