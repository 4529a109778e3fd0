/*
 * Contract for a web screen: show it on an activity with a URL or request, load further pages,
 * navigate back, close it, swap settings, and register a load listener and a no-argument close
 * callback.
 */
package com.callalin.platform.ui.web.legacy.interfaces;

import android.app.Activity;

import com.callalin.platform.ui.web.legacy.NUIWebSettings;
import com.callalin.platform.ui.web.legacy.NUIWebURLRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface INUIWeb {

    void show(Activity activity, String url);

    void show(Activity activity, NUIWebURLRequest request);

    void setWebViewListener(NUIWebViewListener listener);

    void load(String url);

    void load(NUIWebURLRequest request);

    boolean canGoBack();

    void goBack();

    void close();

    NUIWebSettings getWebSettings();

    void setWebSettings(NUIWebSettings webSettings);

    void setCloseListener(Function0<Unit> listener);

}
