/*
 * Declares the actions a community screen hands off to its host: tab changes, routing a link with
 * its payload, failure pages, and opening a browser or custom tabs.
 */
package com.callalin.platform.ui.community.interfaces;

import android.app.Activity;
import android.net.Uri;

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse;
import com.callalin.platform.ui.community.NUICommunityDialog;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface NUICommunityLinkHandler {
    void changeTab(NUICommunityDialog.NUICommunityTab selectedTab);

    void handlePage(String linkUrl, HashMap<String, Object> payload);

    void showFailPage(HashMap<String, Object> payload);

    void openBrowser(Uri uri);

    /**
     * The callback takes an NXPResponse and returns Unit, so a Java implementation must return
     * Unit.INSTANCE.
     */
    void showCustomTabs(Activity activity, String url, Function1<? super NXPResponse, Unit> callback);
}
