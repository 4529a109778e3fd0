/*
 * Drives the native API from Java the way an engine's native code would, then starts the SDK and
 * walks through its service calls, printing each result. SdkTestBase reuses startGame and
 * startSdk, and the tests built on it wait through awaitMain. Callbacks are posted to the
 * Robolectric main looper, which runs only when idled, so every wait pumps that looper until a
 * condition holds. The run test goes in a fixed order: the activity, the native permission calls,
 * a server and the SDK, and last the activity's destruction.
 */
package com.callalin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.core.networking.NXPNetworkCallback;
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.core_ktx.service.games.NXPGames;
import com.callalin.kdandroidnative.KdAndroidNativeAPI;
import com.callalin.platform.ui.push.NUIFirebaseMessagingService;
import com.epicgames.ue4.GameActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The start: does the engine's part under Robolectric. It starts the engine's activity, calls
 * KdAndroidNativeAPI the way the engine's native code does, plays the system's answer to the
 * permission request, starts the SDK as the game does, against the stand-in game server, and
 * prints each call and its answer. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineNativeSide.class)
public class EngineHostExample {

    /** Starts the engine's activity, as the game does when it launches. */
    public static ActivityController<GameActivity> startGame() {
        // setup() takes the activity through create, start and resume and makes it visible, the
        // state it is in once a game has launched.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /**
     * Starts the SDK as the game does once its activity runs, with the server URL setting pointed
     * at the stand-in game server. The start asks the server for the marketing event keys: this
     * waits for that call and forgets it, so that the server's requests are the caller's own.
     */
    public static void startSdk(Activity activity, GameServer server) {
        NXPApplicationManager.initialize(activity);
        NXPApplicationConfigManager.getInstance().setServerURL(server.url());
        // The event-keys request may not be recorded when initialize returns, so this pumps the
        // main looper until it is. Clearing the requests any earlier could let it arrive
        // afterwards and show up as the caller's last request.
        awaitMain(() -> server.requests.stream().anyMatch(request -> request.path.equals("/bolt/analytics/eventkeys")));
        server.requests.clear();
    }

    /** Runs the main looper until done holds, as the app's main thread would; fails after 10 s. */
    public static void awaitMain(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the main thread");
            }
            // idle runs every task already queued on the main looper, and yield gives other
            // threads a chance to progress before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Answers the permission request pending on the activity, as the system's dialog does. */
    public static void answerPermissionRequest(Activity activity, int... grantResults) {
        // Idling first runs whatever the request posted, so the permission activity has been
        // started for a result before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The answer carries the same permission names back with their results, in the extras the
        // platform's permission dialog uses, so the activity reads it as a real reply.
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults);
        // grantResults must have one entry for each permission, in the same order. Only granted
        // permissions are recorded in the shadow application, so a later checkSelfPermission sees
        // CAMERA granted while RECORD_AUDIO stays denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            }
        }
        // The result is delivered with RESULT_OK against the intent that was started, so it goes
        // through the activity's result handling as when the dialog closes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void run() throws Exception {
        ActivityController<GameActivity> game = startGame();
        System.out.println("GameActivity started: " + GameActivity.Get());

        // Each native call below is a static method on KdAndroidNativeAPI; these first prints show
        // the answers before any permission has been requested.
        System.out.println("getSDKInt() = " + KdAndroidNativeAPI.getSDKInt());
        String camera = Manifest.permission.CAMERA;
        String microphone = Manifest.permission.RECORD_AUDIO;
        System.out.println("checkSelfPermission(CAMERA) = " + KdAndroidNativeAPI.checkSelfPermission(camera));
        System.out.println("getPermissionDenyCount(CAMERA) = " + KdAndroidNativeAPI.getPermissionDenyCount(camera));

        System.out.println("requestPermissions([CAMERA, RECORD_AUDIO]); the system grants CAMERA, denies RECORD_AUDIO");
        // The request only starts the permission activity. Its outcome exists only after
        // answerPermissionRequest plays the reply, which grants the first permission and denies
        // the second, in array order.
        KdAndroidNativeAPI.requestPermissions(new String[] {camera, microphone});
        answerPermissionRequest(game.get(), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        // These are read again after the reply, so the output can be compared with the readings
        // taken before it.
        System.out.println("checkSelfPermission(CAMERA) = " + KdAndroidNativeAPI.checkSelfPermission(camera));
        System.out.println("getPermissionDenyCount(CAMERA) = " + KdAndroidNativeAPI.getPermissionDenyCount(camera));
        System.out.println("getPermissionDenyCount(RECORD_AUDIO) = " + KdAndroidNativeAPI.getPermissionDenyCount(microphone));
        System.out.println("shouldShowRequestPermissionRationale(RECORD_AUDIO) = "
                + KdAndroidNativeAPI.shouldShowRequestPermissionRationale(microphone));
        System.out.println("getWifiRssiDbm() = " + KdAndroidNativeAPI.getWifiRssiDbm());
        System.out.println("getBluetoothConnectedDevices() = " + KdAndroidNativeAPI.getBluetoothConnectedDevices());
        System.out.println("getCellSignalStrengthLevel() = " + KdAndroidNativeAPI.getCellSignalStrengthLevel());

        // try-with-resources closes the server when the block ends, before the activity is
        // destroyed.
        try (GameServer server = GameServer.start()) {
            startSdk(game.get(), server);
            NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
            System.out.println("SDK started: serviceId = " + config.getServiceId() + ", Bolt server = "
                    + config.getServerURL(ServerType.Bolt));
            System.out.println("NXPService.getAuthenticationEnvironment() = " + NXPService.INSTANCE.getAuthenticationEnvironment());

            NXPGames.INSTANCE.setWorldID("world-7");
            NXPGames.INSTANCE.setChannelID("channel-2");
            System.out.println("NXPGames: worldID = " + NXPGames.INSTANCE.getWorldID() + ", channelID = " + NXPGames.INSTANCE.getChannelID());

            // The gtable is stored under the configured serviceId, the same id the fetch sends, so
            // the server finds it.
            server.gtables.put(config.getServiceId(), Map.of("maxPlayers", "8", "season", "3"));
            AtomicReference<Object> gtable = new AtomicReference<>();
            // Success and failure both go into one AtomicReference, so the wait below ends on
            // either outcome and the print shows whichever arrived.
            NXPService.INSTANCE.fetchGtable(new NXPNetworkCallback<NXPGtableResponse>() {
                @Override
                public void onSuccess(NXPGtableResponse response) {
                    gtable.set(response);
                }

                @Override
                public void onFailure(NXPError error) {
                    gtable.set(error);
                }
            });
            awaitMain(() -> gtable.get() != null);
            // The last request here is the gtable call, whose headers carry the world and channel
            // ids set above.
            GameServer.Recorded request = server.lastRequest();
            System.out.println("NXPService.fetchGtable -> " + gtable.get() + " (sent world_id = "
                    + request.headers.get("world_id") + ", channel_id = " + request.headers.get("channel_id") + ")");

            AtomicReference<String> country = new AtomicReference<>();
            // The callback is a Kotlin function type returning Unit. A Java lambda for it must
            // return a value, so it returns null.
            NXPService.INSTANCE.getCountry(5, 450, (error, countryCode, ping) -> {
                country.set("error " + error.getErrorCode() + ", country " + countryCode + ", ping " + ping);
                return null;
            });
            awaitMain(() -> country.get() != null);
            System.out.println("NXPService.getCountry(mnc 5, mcc 450) -> " + country.get());

            // The thumbnail URL points at the same server, so any image fetch for the notification
            // goes to that server.
            Map<String, String> push = Map.of("pushid", "p-1", "subject", "Cup day", "body", "Race <b>now</b>",
                    "contenttype", "1", "thumbnail", server.url() + "/images/900x600.png");
            // The service is created through Robolectric and handed the message directly, as if
            // the message had arrived through Firebase Cloud Messaging.
            Robolectric.buildService(NUIFirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("push@fcm.googleapis.com").setMessageId("m-1").setData(push).build());
            // Notifications posted for the message are read back from the NotificationManager,
            // with their title and template.
            for (StatusBarNotification posted : game.get().getSystemService(NotificationManager.class).getActiveNotifications()) {
                System.out.println("Push message -> notification " + posted.getId() + ": "
                        + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ", "
                        + posted.getNotification().extras.getString(Notification.EXTRA_TEMPLATE));
            }
            // The last entry in UnityPlayer.messages is printed as an array.
            System.out.println("UnityPlayer.UnitySendMessage got " + Arrays.toString(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)));
        }

        // The deny count is read once more after destroy, to show what it holds once the activity
        // is gone.
        game.destroy();
        System.out.println("GameActivity destroyed; getPermissionDenyCount(CAMERA) = "
                + KdAndroidNativeAPI.getPermissionDenyCount(camera));
    }
}
