/*
 * Callbacks a web view client forwards for page start, page finish, load errors and whether to
 * override a URL load.
 */
package com.callalin.platform.ui.web.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface NUIWebViewClientDelegate {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);

}
