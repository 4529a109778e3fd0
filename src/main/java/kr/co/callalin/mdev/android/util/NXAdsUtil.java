/*
 * The advertising-ID lookup runs on a named background thread. A found ID is written to the common
 * preferences, and the optional listener gets the ID, or "", through the UI thread.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising ID, looked up off the main thread and kept in the common preferences,
 * where the requests read it.
 */
public class NXAdsUtil {

    /** Receives the advertising ID on the main thread; empty when the device has none to give. */
    public interface AdvertisingIdListener {
        void onResult(String advertisingId);
    }

    public static void getAdvertisingIdAfterCaching(Context context, @Nullable AdvertisingIdListener listener) {
        // The application context, so the thread keeps no reference to the caller's activity.
        Context applicationContext = context.getApplicationContext();
        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the thread.
        new Thread(() -> {
            // Stays "" when tracking is limited, the ID is null, or the lookup throws.
            String advertisingId = "";
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                // A user who limits ad tracking gives no ID.
                if (!info.isLimitAdTrackingEnabled() && info.getId() != null) {
                    advertisingId = info.getId();
                    // Written only when an ID is found, so a failed lookup leaves the previously
                    // cached value in place.
                    NXToyCommonPreferenceController.getInstance().setAdvertisingId(advertisingId);
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed, and the listener still gets "".
                ToyLog.d("NXAdsUtil : no advertising ID : " + e);
            }
            if (listener != null) {
                // An effectively final copy so the lambda can capture it; with a null listener,
                // the call only caches.
                String result = advertisingId;
                NXPActivityUtil.runOnUiThread(() -> listener.onResult(result));
            }
        }, "NXAdsUtil").start();
    }
}
