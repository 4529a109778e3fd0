package com.callalin.core_ktx.core.extensions;

import android.content.res.Resources;

public final class NXPFloatExtKt {
   public static final float dpToPx(float value) {
      Resources resources = Resources.getSystem();
      // Density is dpi over the 160 dpi baseline. For example, at 480 dpi, 10 dp becomes 30 px.
      float density = (float)resources.getDisplayMetrics().densityDpi / 160.0F;
      return value * density;
   }
}
