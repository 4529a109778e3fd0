/*
 * Singleton that opens a page in the NUIWeb dialog, copying only the URL and title-bar flag from
 * NXPWebInfo, and tells an optional NPListener when the dialog calls back.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.board.NUIWeb;
import com.callalin.platform.ui.web.legacy.NUIWebInfo;

import kotlin.Unit;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Shows the SDK's web pages in its web dialog; the listener hears when the page is closed.
 */
public class NXBoardManager {
    private static final NXBoardManager instance = new NXBoardManager();

    public static NXBoardManager getInstance() {
        return instance;
    }

    public void showWeb(Activity activity, NXPWebInfo webInfo, NPListener listener) {
        showWeb(activity, webInfo, false, listener);
    }

    public void showWeb(Activity activity, NXPWebInfo webInfo, boolean isOverlay, NPListener listener) {
        NUIWebInfo info = new NUIWebInfo(webInfo.getUrl());
        info.setHasTitleBar(webInfo.getTitleBar());
        // The dialog's tag and result code are dropped; a non-null listener always gets a new
        // NXToyResult made with no arguments.
        NUIWeb.showWeb(activity, info, isOverlay, (tag, resultCode) -> {
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }
            // The callback is a Kotlin function type, so the Java lambda returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }
}
