/*
 * Lets page script open an image picker and get the chosen path back. Script calls callGallery
 * under the name from getName, the activity is looked up through a weak reference, and the picked
 * path goes to the listener with the string the script passed.
 */
package com.callalin.platform.ui.web.legacy;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;

import java.lang.ref.WeakReference;

public class NUIGalleryJsInterface implements NUIWebJavascriptInterface {

    private final static String NAME = "toyGalleryJS";

    private final NXPToyGalleryJsListener listener;
    private final String requestPermissionTitle;
    /**
     * Held weakly so this bridge does not keep a closed activity alive; callGallery does nothing
     * once it is cleared or finishing.
     */
    private final WeakReference<Activity> weakActivity;

    public NUIGalleryJsInterface(@NonNull Activity activity, @Nullable String requestPermissionTitle, NXPToyGalleryJsListener listener) {
        this.weakActivity = new WeakReference<>(activity);
        this.requestPermissionTitle = requestPermissionTitle;
        this.listener = listener;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @JavascriptInterface
    public void callGallery() {
        // Same as passing null, so the listener gets null data.
        callGallery(null);
    }

    @JavascriptInterface
    public void callGallery(final String data) {
        Activity activity = weakActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        NUIFileChooser.INSTANCE.show(activity, requestPermissionTitle, "image/*", (path) -> {
            // The listener may be null, in which case the picked path is dropped.
            if (listener != null) {
                listener.onResult(path, data);
            }
        });
    }


    public interface NXPToyGalleryJsListener {
        void onResult(String path, String data);
    }
}
