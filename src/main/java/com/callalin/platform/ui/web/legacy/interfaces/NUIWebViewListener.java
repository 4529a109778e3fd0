/*
 * Receives load start and finish URLs, and errors wrapped as NUIError, from a web view.
 */
package com.callalin.platform.ui.web.legacy.interfaces;

import com.callalin.platform.ui.model.NUIError;

public interface NUIWebViewListener {

    void onStartedLoading(String url);

    void onFinishedLoading(String url);

    void onReceivedError(NUIError error);

}
