/*
 * Its single method, getName, must return a non-null value, which is the name that pages use.
 */
package com.callalin.platform.ui.web.jsinterface;

import androidx.annotation.NonNull;

/**
 * An object a page calls through JavaScript: the SDK's WebView registers it under its name.
 */
public interface NUIWebJavascriptInterface {

    @NonNull
    String getName();

}
