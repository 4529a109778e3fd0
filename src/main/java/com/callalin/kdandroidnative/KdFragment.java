/*
 * Headless fragment, found or attached under a fixed tag, that issues runtime permission requests
 * and keeps a per-permission deny count in SharedPreferences. getInstance must run on the UI
 * thread because it executes the add transaction at once, which makes the fragment usable
 * immediately. For each result with the matching request code, the stored count grows by one for
 * every permission not granted. The raw results are then forwarded to native code.
 */
package com.callalin.kdandroidnative;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentCompat;

public class KdFragment extends Fragment implements FragmentCompat.OnRequestPermissionsResultCallback {

    private static final String PERMISSION_TAG = "TAG_KdFragment";
    private static final int PERMISSION_REQUEST_CODE = 1129;
    private static final String PERMISSION_REQUESTS_COUNT = "permissionRequestCounts";

    public static KdFragment getInstance(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();

        // Reuses the fragment already registered under the tag, so repeated calls share one
        // instance.
        KdFragment kdFragment = (KdFragment) fragmentManager.findFragmentByTag(PERMISSION_TAG);
        if ( kdFragment == null ) {
            try {
                kdFragment = new KdFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(kdFragment, PERMISSION_TAG);
                fragmentTransaction.commit();
                // Runs the add now, so the fragment is attached before the caller uses it.
                fragmentManager.executePendingTransactions();
            } catch (Throwable e) {
                // Any failure, for example a commit after the activity has saved its state, gives
                // null.
                return null;
            }
        }

        return kdFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty array means the request was interrupted; nothing is counted or forwarded.
            if (permissions.length > 0) {
                SharedPreferences prefs = getActivity().getSharedPreferences(PERMISSION_REQUESTS_COUNT, Context.MODE_PRIVATE);
                for (int i = 0; i < permissions.length; i++) {
                    // A missing count starts at 0. For example, a permission denied twice before
                    // is stored as 3 after a third denial, while a grant writes the old count back
                    // unchanged.
                    int numOfRequest = prefs.getInt(permissions[i], 0);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ++numOfRequest;
                    }
                    // apply writes in the background; getPermissionDenyCount reads the count back
                    // from the same preferences file.
                    prefs.edit().putInt(permissions[i], numOfRequest).apply();
                }

                // Native code receives the results only after the counts have been stored.
                KdAndroidNativeAPI.onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment instance across activity recreation instead of destroying it.
        setRetainInstance(true);
    }

    public void requestPermissions(String[] permissions) {
        // Results arrive in onRequestPermissionsResult with request code 1129.
        FragmentCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    // -3:default value
    public int getPermissionDenyCount(String permission) {
        // The default of -3 separates a permission that was never recorded from a stored count of
        // 0, which a granted request writes.
        return getActivity().getSharedPreferences(PERMISSION_REQUESTS_COUNT, Context.MODE_PRIVATE).getInt(permission, -3);
    }
}
