package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Shows the SDK's web pages; the listener hears when the page is closed.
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
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webInfo.getUrl())));
        if (listener != null) {
            listener.onResult(new NXToyResult());
        }
    }
}
