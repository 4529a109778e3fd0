/*
 * Static entry points for permission handling and device signal state. Every method except
 * getSDKInt first fetches the activity returned by the reflective GameActivity.Get() lookup. When
 * that lookup fails, the method returns a fallback value, such as false, true, -1 or -2, depending
 * on the method. Permission requests and deny counts go through the KdFragment attached to that
 * activity. Results come back through the native onRequestPermissionsResult, which KdFragment
 * calls after it updates the stored counts.
 */
package com.callalin.kdandroidnative;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class KdAndroidNativeAPI {

    private static final String LOG_TAG = "KdAndroidNativeAPI";

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static void requestPermissions(final String[] permissions) {
        // Without an activity the request is dropped, so no result callback ever arrives.
        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            return;
        }

        // The fragment lookup and attachment run on the UI thread, where fragment transactions
        // must be executed.
        finalActivity.runOnUiThread(new Runnable(){
            public void run() {
                KdFragment kdFragment = KdFragment.getInstance(finalActivity);
                // getInstance returns null when attaching the fragment throws; the request is then
                // skipped.
                if ( null != kdFragment ) {
                    kdFragment.requestPermissions(permissions);
                }
            }
        });
    }

    // -1:not init activity, -2:kd fragment is null, -3:default value
    public static int getPermissionDenyCount(final String permission) {
        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            return -1;
        }

        // The fragment is found or attached on the UI thread, as in requestPermissions, because
        // executePendingTransactions must be called there; the caller's thread waits for it.
        FutureTask<KdFragment> fragmentTask = new FutureTask<>(new Callable<KdFragment>() {
            public KdFragment call() {
                return KdFragment.getInstance(finalActivity);
            }
        });
        // Activity.runOnUiThread runs the task at once when the caller is already on the UI
        // thread, so the get below does not deadlock in that case.
        finalActivity.runOnUiThread(fragmentTask);
        KdFragment kdFragment;
        try {
            // Blocks until the UI thread has run the task; an interrupt or a failure in the task
            // leaves null, which leads to -2.
            kdFragment = fragmentTask.get();
        } catch (Exception e) {
            kdFragment = null;
        }
        if ( null != kdFragment ) {
            // Gives -3 for a permission with no stored count, from the default in KdFragment.
            return kdFragment.getPermissionDenyCount(permission);
        }

        return -2;
    }

    public static boolean checkSelfPermission(final String permission) {
        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            // With no activity, the permission is reported as not granted.
            return false;
        }

        return (ContextCompat.checkSelfPermission(finalActivity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean shouldShowRequestPermissionRationale(final String permission) {
        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            // The fallback here is true, unlike the false that checkSelfPermission returns.
            return true;
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(finalActivity, permission);
    }

    // -1:not init activity
    public static int getWifiRssiDbm() {
        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            return -1;
        }

        Context context = finalActivity.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getRssi reports the received signal strength of the current connection in dBm.
        return wifiManager.getConnectionInfo().getRssi();
    }

    /**
     * Reports only whether the Bluetooth adapter is enabled; connected devices are never queried.
     */
    public static boolean getBluetoothConnectedDevices() {
        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            return false;
        }

        Context context = finalActivity.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // False covers a missing Bluetooth service, a device with no adapter, and an adapter that
        // is turned off.
        if ( null == bluetoothManager ) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if ( null == bluetoothAdapter ) {
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }

    // 0:none, 1:poor, 2:moderate, 3:good, 4:great
    // -1:version is low, -2:not init activity, -3:is null
    public static int getCellSignalStrengthLevel() {
        // TelephonyManager.getSignalStrength exists only from API 28 (P), so older releases get
        // -1.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.P ) {
            return -1;
        }

        final Activity finalActivity = getForegroundActivity();
        if ( null == finalActivity ) {
            return -2;
        }

        TelephonyManager manager = (TelephonyManager) finalActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when no signal information is available, which is reported as -3.
        if ( null == manager.getSignalStrength()) {
            return -3;
        }

        // getLevel returns 0 to 4, the scale listed in the comment above.
        return manager.getSignalStrength().getLevel();
    }

    /**
     * Loads GameActivity by name at runtime and calls its static Get(). Any failure, including a
     * missing class, is logged and returns null, and each caller then returns its fallback value.
     */
    private static Activity getForegroundActivity() {
        try {
            Class<?> ue4ActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            Method get = ue4ActivityClass.getMethod("Get");

            return (Activity) get.invoke(null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "GameActivity.Get() failed");
            return null;
        }
    }

    /**
     * Implemented in native code; KdFragment calls it after it stores the deny counts.
     */
    public static native void onRequestPermissionsResult(String[] permissions, int[] grantResults);
}
