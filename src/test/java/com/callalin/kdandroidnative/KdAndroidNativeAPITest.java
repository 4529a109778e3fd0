/*
 * Drives the permission and device API through a started game activity under Robolectric, with
 * EngineNativeSide recording the last permission result that reaches native code. A permission
 * answer goes from the activity's fragment both into a per-permission denial count, kept in the
 * shared preferences file permissionRequestCounts, and on to the native side. Device readings come
 * from Robolectric shadows of the Wi-Fi, Bluetooth and telephony services, and with the activity
 * destroyed each call falls back to a fixed answer.
 */
package com.callalin.kdandroidnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.callalin.example.EngineHostExample;
import com.callalin.example.EngineNativeSide;
import com.epicgames.ue4.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineNativeSide.class)
public class KdAndroidNativeAPITest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private ActivityController<GameActivity> game;

    @Before
    public void startGame() {
        // The native side's fields are static, so they are cleared here; otherwise a result from
        // an earlier test would defeat the assertNull checks of later ones.
        EngineNativeSide.lastPermissions = null;
        EngineNativeSide.lastGrantResults = null;
        game = EngineHostExample.startGame();
    }

    @After
    public void stopGame() {
        // A test may destroy the activity itself, after which Get() is null and a second destroy
        // is skipped.
        if (GameActivity.Get() != null) {
            game.destroy();
        }
    }

    @Test
    public void requestPermissionsCountsDenialsAndReachesTheNativeSide() {
        // -3 is what a permission never asked about reads as; READ_CONTACTS below still reads -3
        // after other permissions were counted.
        assertEquals(-3, KdAndroidNativeAPI.getPermissionDenyCount(CAMERA));

        KdAndroidNativeAPI.requestPermissions(new String[] {CAMERA, MICROPHONE});
        // Both denied: the native side gets the permissions in request order, each with its
        // result.
        EngineHostExample.answerPermissionRequest(game.get(), DENIED, DENIED);
        assertArrayEquals(new String[] {CAMERA, MICROPHONE}, EngineNativeSide.lastPermissions);
        assertArrayEquals(new int[] {DENIED, DENIED}, EngineNativeSide.lastGrantResults);

        KdAndroidNativeAPI.requestPermissions(new String[] {CAMERA, MICROPHONE});
        // The second answer differs per permission, so the counts below tell a grant from a
        // denial.
        EngineHostExample.answerPermissionRequest(game.get(), GRANTED, DENIED);
        assertArrayEquals(new int[] {GRANTED, DENIED}, EngineNativeSide.lastGrantResults);

        // A grant keeps the count it had; each denial adds one.
        assertEquals(1, KdAndroidNativeAPI.getPermissionDenyCount(CAMERA));
        assertEquals(2, KdAndroidNativeAPI.getPermissionDenyCount(MICROPHONE));
        assertEquals(-3, KdAndroidNativeAPI.getPermissionDenyCount(Manifest.permission.READ_CONTACTS));
        // After the granted answer the camera check passes, though checksPermissionAndRationale
        // shows such checks start out false.
        assertTrue(KdAndroidNativeAPI.checkSelfPermission(CAMERA));
    }

    @Test
    public void cancelledRequestIsNeitherCountedNorForwarded() {
        KdFragment fragment = KdFragment.getInstance(game.get());
        // Empty arrays, as Android delivers for an interrupted request, must neither count as
        // denials nor reach native code.
        fragment.onRequestPermissionsResult(1129, new String[0], new int[0]);
        // A result under request code 7 is dropped likewise, though it holds a denial.
        fragment.onRequestPermissionsResult(7, new String[] {CAMERA}, new int[] {DENIED});

        assertNull(EngineNativeSide.lastPermissions);
        assertEquals(-3, KdAndroidNativeAPI.getPermissionDenyCount(CAMERA));
    }

    @Test
    public void nativeThreadReadsTheStoredCountBeforeAnyRequest() throws InterruptedException {
        // commit() writes synchronously, so the stored 2 is in place before the other thread reads
        // it.
        game.get().getSharedPreferences("permissionRequestCounts", 0).edit().putInt(CAMERA, 2).commit();
        final int[] count = new int[1];
        Thread nativeThread = new Thread(() -> count[0] = KdAndroidNativeAPI.getPermissionDenyCount(CAMERA));
        nativeThread.start();
        // If the call waits on work posted to the main looper, that work runs only when the test
        // idles it; so the loop idles, then waits up to 10 ms for the thread, until it ends.
        while (nativeThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            nativeThread.join(10);
        }

        assertEquals(2, count[0]);
    }

    @Test
    public void checksPermissionAndRationale() {
        assertFalse(KdAndroidNativeAPI.checkSelfPermission(MICROPHONE));
        assertFalse(KdAndroidNativeAPI.shouldShowRequestPermissionRationale(MICROPHONE));

        // Grant the microphone to the app, and make the rationale answer true for the camera only.
        shadowOf(game.get().getApplication()).grantPermissions(MICROPHONE);
        shadowOf(game.get().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        assertTrue(KdAndroidNativeAPI.checkSelfPermission(MICROPHONE));
        assertTrue(KdAndroidNativeAPI.shouldShowRequestPermissionRationale(CAMERA));
    }

    @Test
    public void readsTheDevice() {
        Context context = game.get().getApplicationContext();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-58);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        BluetoothManager bluetooth = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        TelephonyManager telephony = (TelephonyManager) game.get().getSystemService(Context.TELEPHONY_SERVICE);

        assertEquals(35, KdAndroidNativeAPI.getSDKInt());
        assertEquals(-58, KdAndroidNativeAPI.getWifiRssiDbm());
        // False while the Bluetooth adapter is disabled; enabling it below flips the answer.
        assertFalse(KdAndroidNativeAPI.getBluetoothConnectedDevices());
        assertEquals(-3, KdAndroidNativeAPI.getCellSignalStrengthLevel());

        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        CellSignalStrengthLte lte = new CellSignalStrengthLte(-60, -90, -10, 20, 10, 5);
        // Only the LTE slot is filled, and the expected level comes from lte.getLevel() rather
        // than a fixed number, so the test doesn't depend on how the platform maps those values to
        // a level.
        shadowOf(telephony).setSignalStrength(new SignalStrength(
                null, null, null, null, lte, null));

        assertTrue(KdAndroidNativeAPI.getBluetoothConnectedDevices());
        assertEquals(lte.getLevel(), KdAndroidNativeAPI.getCellSignalStrengthLevel());
    }

    @Test
    public void answersTheFallbacksWithoutTheActivity() {
        // Destroying the activity leaves the API without it, so each call below returns its
        // fallback and requestPermissions forwards nothing.
        game.destroy();

        assertEquals(-1, KdAndroidNativeAPI.getPermissionDenyCount(CAMERA));
        assertFalse(KdAndroidNativeAPI.checkSelfPermission(CAMERA));
        assertTrue(KdAndroidNativeAPI.shouldShowRequestPermissionRationale(CAMERA));
        assertEquals(-1, KdAndroidNativeAPI.getWifiRssiDbm());
        assertFalse(KdAndroidNativeAPI.getBluetoothConnectedDevices());
        assertEquals(-2, KdAndroidNativeAPI.getCellSignalStrengthLevel());
        KdAndroidNativeAPI.requestPermissions(new String[] {CAMERA});
        assertNull(EngineNativeSide.lastPermissions);
    }
}
