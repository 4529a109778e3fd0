/*
 * Paints a view's background from a color resource, resolving it against the context's theme where
 * the platform allows. The video dialog colors its camera tabs with it.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video;

import android.content.Context;
import android.os.Build;
import android.view.View;

public final class BackgroundColors {

    static final void setBG(View view, int color, Context context) {
        // Resources.getColor(int, Theme) exists only from API 23, so older devices need the
        // theme-less overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(context.getResources().getColor(color, context.getTheme()));
        } else {
            view.setBackgroundColor(context.getResources().getColor(color));
        }
    }
}
