package com.callalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.callalin.kdandroidnative.KdAndroidNativeAPI;
import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the engine's part under Robolectric. It starts the engine's activity, calls
 * KdAndroidNativeAPI the way the engine's native code does, plays the system's answer to the
 * permission request and prints each call and its answer. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineNativeSide.class)
public class EngineHostExample {

    /** Starts the engine's activity, as the game does when it launches. */
    public static ActivityController<GameActivity> startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** Answers the permission request pending on the activity, as the system's dialog does. */
    public static void answerPermissionRequest(Activity activity, int... grantResults) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void run() {
        ActivityController<GameActivity> game = startGame();
        System.out.println("GameActivity started: " + GameActivity.Get());

        System.out.println("getSDKInt() = " + KdAndroidNativeAPI.getSDKInt());
        String camera = Manifest.permission.CAMERA;
        String microphone = Manifest.permission.RECORD_AUDIO;
        System.out.println("checkSelfPermission(CAMERA) = " + KdAndroidNativeAPI.checkSelfPermission(camera));
        System.out.println("getPermissionDenyCount(CAMERA) = " + KdAndroidNativeAPI.getPermissionDenyCount(camera));

        System.out.println("requestPermissions([CAMERA, RECORD_AUDIO]); the system grants CAMERA, denies RECORD_AUDIO");
        KdAndroidNativeAPI.requestPermissions(new String[] {camera, microphone});
        answerPermissionRequest(game.get(), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        System.out.println("checkSelfPermission(CAMERA) = " + KdAndroidNativeAPI.checkSelfPermission(camera));
        System.out.println("getPermissionDenyCount(CAMERA) = " + KdAndroidNativeAPI.getPermissionDenyCount(camera));
        System.out.println("getPermissionDenyCount(RECORD_AUDIO) = " + KdAndroidNativeAPI.getPermissionDenyCount(microphone));
        System.out.println("shouldShowRequestPermissionRationale(RECORD_AUDIO) = "
                + KdAndroidNativeAPI.shouldShowRequestPermissionRationale(microphone));
        System.out.println("getWifiRssiDbm() = " + KdAndroidNativeAPI.getWifiRssiDbm());
        System.out.println("getBluetoothConnectedDevices() = " + KdAndroidNativeAPI.getBluetoothConnectedDevices());
        System.out.println("getCellSignalStrengthLevel() = " + KdAndroidNativeAPI.getCellSignalStrengthLevel());

        game.destroy();
        System.out.println("GameActivity destroyed; getPermissionDenyCount(CAMERA) = "
                + KdAndroidNativeAPI.getPermissionDenyCount(camera));
    }
}
