/*
 * Gives each test a fresh activity, server and SDK, started in the same order as
 * EngineHostExample.run, and a helper that turns an SDK callback into a Result. Tests read
 * server.lastRequest() after awaitCallback; this works because startSdk clears the start-up
 * request before the test begins.
 */
package com.callalin.example

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.epicgames.ue4.GameActivity
import gameserver.GameServer
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController

/**
 * Starts the game's activity, the stand-in game server and the SDK before each test, as the
 * start example does, and stops them after it.
 */
abstract class SdkTestBase {
    /**
     * These are assigned in startSdk before every test and read by the subclasses' tests.
     */
    lateinit var game: ActivityController<GameActivity>
    lateinit var server: GameServer

    @Before
    fun startSdk() {
        game = EngineHostExample.startGame()
        server = GameServer.start()
        EngineHostExample.startSdk(game.get(), server)
    }

    @After
    fun stopSdk() {
        server.close()
        game.destroy()
    }

    /** Hands a callback to call and waits on the main thread until it answers. */
    fun <T : NXPResponse> awaitCallback(call: (NXPNetworkCallback<T>) -> Unit): Result<T> {
        // The callback sets this when the main looper runs it, and awaitMain pumps that looper on
        // this thread.
        var result: Result<T>? = null
        call(object : NXPNetworkCallback<T> {
            override fun onSuccess(response: T) {
                result = Result.success(response)
            }

            override fun onFailure(error: NXPError) {
                result = Result.failure(error)
            }
        })
        EngineHostExample.awaitMain { result != null }
        // awaitMain returns only once result is set and throws when its timeout passes, so result
        // is never null here.
        return result!!
    }
}
