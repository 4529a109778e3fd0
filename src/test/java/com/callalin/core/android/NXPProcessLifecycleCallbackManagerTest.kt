/*
 * Checks that an observer added after the SDK started hears exactly one pause when the game
 * activity pauses.
 */
package com.callalin.core.android

import com.callalin.example.SdkTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The process's lifecycle, with the SDK started on the game's resumed activity. */
@RunWith(RobolectricTestRunner::class)
class NXPProcessLifecycleCallbackManagerTest : SdkTestBase() {
    @Test
    fun theFirstPauseOfTheActivityTheSdkStartedOnIsHeard() {
        var pauses = 0
        val observer = object : NXPProcessLifecycleObserver {
            override fun onResume() {}
            override fun onPause() {
                pauses++
            }
        }
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(observer)
        // game comes from SdkTestBase.
        game.pause()
        // The observer is removed before the assertion, so it counts no later events and does not
        // carry into other tests.
        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(observer)
        assertEquals(1, pauses)
    }
}
