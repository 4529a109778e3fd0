/*
 * Checks NexonStore.initialize against the stamp server: two calls in a row, the vendor named by
 * the store type, the entry request and its ticket, and that failed attempts leave initialize
 * usable.
 */
package com.callalin.platform.store

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NexonStoreTest : LegacyStoreTestBase() {
    @Test
    fun initializeEntersTheStampServerAndStartsTheVendorOfTheStoreType() {
        signIn()
        storeType("samsung")
        var version = 0
        val errors = mutableListOf<NexonStore.Error?>()
        val callback = object : NexonStore.InitializeCallback {
            override fun onInitialized(error: NexonStore.Error?) {
                errors += error
            }

            override fun onUpdateStoreInfo(v: Int) {
                version = v
            }
        }
        NexonStore.initialize("kartdrift-android", activity, callback)
        // A second call comes before the first answered; errors keeps answers in arrival order,
        // and the earlier one carries 7206 while the later one carries none.
        NexonStore.initialize("kartdrift-android", activity, callback)
        awaitMain { errors.size == 2 }
        assertEquals(7206, errors[0]!!.code)
        assertNull(errors[1])
        assertEquals(2, version)
        assertTrue(NexonStore.isInitialized())
        val enter = body("/stamp/enter")
        // The store type chosen above reaches the server as marketType "sgs", with the same ticket
        // the store holds.
        assertEquals("sgs", enter.getString("marketType"))
        assertEquals(NexonStore.getTicket(), enter.getString("ticket"))
        assertTrue(NexonStore.getTicket().startsWith("ttc.ne1."))

        // After success, initialize answers null again, and dispose clears the initialized state.
        assertNull(initialize())
        NexonStore.dispose()
        assertFalse(NexonStore.isInitialized())
    }

    @Test
    fun aFailingValidationOrStoreTypeDoesNotLockInitialize() {
        signIn()
        storeType("samsung")
        val thrown = runCatching {
            NexonStore.initialize("kartdrift-android", null, object : NexonStore.InitializeCallback {
                override fun onInitialized(error: NexonStore.Error?) {}
                override fun onUpdateStoreInfo(version: Int) {}
            })
        }.exceptionOrNull()
        // A null activity throws at once, before any answer.
        assertTrue(thrown is NullPointerException)

        // The "appstore" type answers 7002, yet a following call with the working type still
        // succeeds.
        assertEquals(7002, initialize("appstore")!!.code)
        assertNull(initialize("samsung"))
    }

    /**
     * Waits through EngineHostExample, as the base class does.
     */
    private fun awaitMain(done: () -> Boolean) = com.callalin.example.EngineHostExample.awaitMain { done() }
}
