/*
 * Shared setup for the legacy store tests. signIn stores a session and loads it, storeType writes
 * the store type into the app settings by reflection, and initialize sets the type, then calls
 * NexonStore.initialize and returns its error. answer turns a callback into a value by idling the
 * main looper, and awaitPolling also advances the clock. disposeStore resets the store after each
 * test.
 */
package com.callalin.platform.store

import android.content.Context
import android.os.Looper
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.store.vendor.VendorHolder
import org.json.JSONObject
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The legacy store as a game starts it: a signed-in user, the store type in the settings, and
 * NexonStore initialized against the stand-in stamp server.
 */
abstract class LegacyStoreTestBase : SdkTestBase() {
    val activity get() = game.get()

    @After
    fun disposeStore() = NexonStore.dispose()

    fun signIn(userId: String = "70001") {
        // commit() writes at once, so the session is stored before the manager is initialized from
        // the activity.
        activity.getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
            .putString("session", """{"userId":"$userId","npsn":1001,"type":9999}""").commit()
        NXToySessionManager.getInstance().initialize(activity)
    }

    /** Names the store in the settings, as a game's own settings file would; the holder reads it anew. */
    fun storeType(type: String) {
        // The settings JSON is changed in place, so later reads see the new storeType.
        val config = NXPApplicationConfigManager::class.java.getDeclaredField("config").apply { isAccessible = true }
        (config.get(NXPApplicationConfigManager.getInstance()) as JSONObject).put("storeType", type)
        VendorHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    fun initialize(type: String = "samsung"): NexonStore.Error? {
        storeType(type)
        return answer { done ->
            NexonStore.initialize("kartdrift-android", activity, object : NexonStore.InitializeCallback {
                // A null error means success, and getOrNull hands it back unchanged.
                override fun onInitialized(error: NexonStore.Error?) = done(Result.success(error))
                override fun onUpdateStoreInfo(version: Int) {}
            })
        }.getOrNull()
    }

    fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        // NONE marks "no answer yet", since null is a valid answer.
        var result: Any? = NONE
        call { result = it }
        EngineHostExample.awaitMain { result !== NONE }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** Lets the game's clock run, as the stamp polling waits on it, until done holds. */
    fun awaitPolling(done: () -> Boolean) {
        // Real time bounds the loop at 20 s; each round moves the shadow clock 20 ms, runs due
        // main-looper work, and sleeps 1 ms so other threads can run.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for the polling" }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    /**
     * Parses the body of the last request to path; with no such request, last throws
     * NoSuchElementException.
     */
    fun body(path: String) = JSONObject(String(server.requests.last { it.path == path }.body))

    private companion object {
        val NONE = Any()
    }
}
