/*
 * Exercises CipherUtil, the activity-result dispatcher and the serial job manager. The cipher
 * tests show that PRIVATE encryption is keyed by the npsn, and they rebuild that key by hand. The
 * dispatcher test shows that a callback is bound to one request code and used only once. The job
 * tests show that submitted blocks never overlap, even when the caller that submitted one is
 * cancelled.
 */
package com.callalin.core_ktx.core.utils

import android.content.Intent
import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.android.NXPActivityResultManager
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.utils.concurrent.NXPSerialJobManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreUtilitiesTest {

    @Test
    fun cipherUtilEncryptsAndDecryptsByCryptoType() {
        val data = "payload".toByteArray()
        // PRIVATE derives its key from the npsn passed in, so decryption has to use the same npsn.
        val encrypted = CipherUtil.encrypt(data, NXPCryptoType.PRIVATE, 98765L)!!

        assertArrayEquals(data, CipherUtil.decrypt(encrypted, NXPCryptoType.PRIVATE, 98765L))
        // With the next npsn, 98766, the key differs, so decryption either returns null or gives
        // other bytes. takeIf turns a wrong result into null, so both count as a pass.
        assertNull(CipherUtil.decrypt(encrypted, NXPCryptoType.PRIVATE, 98766L)?.takeIf { it.contentEquals(data) })
        // NONE returns the data unchanged and needs no npsn.
        assertArrayEquals(data, CipherUtil.encrypt(data, NXPCryptoType.NONE, null))
        // Without an npsn there is no private key, and the COMMON key is a placeholder.
        assertNull(CipherUtil.encrypt(data, NXPCryptoType.PRIVATE, null))
        assertNull(CipherUtil.encrypt(data, NXPCryptoType.COMMON, null))
    }

    @Test
    fun privateKeyIsTheNpsnDigitsEncryptedUnderThemselves() {
        // The npsn is zero-padded to 19 digits and its first 3 are dropped. For 98765 this leaves
        // the 16 characters 0000000000098765, which is the length of an AES-128 key.
        val digits = "0000000000000098765".substring(3)
        // Those 16 digits are encrypted under themselves to give the actual key; encrypting the
        // payload with it must match what PRIVATE produces.
        val key = CipherUtil.encryptWithAES128(digits, digits.toByteArray())!!
        val data = "payload".toByteArray()

        assertArrayEquals(CipherUtil.encryptWithAES128(key, data), CipherUtil.encrypt(data, NXPCryptoType.PRIVATE, 98765L))
    }

    @Test
    fun activityResultReachesTheCallbackOfItsRequestCodeOnce() {
        val results = mutableListOf<Pair<Int, Int>>()
        val callback = object : NXPActivityResultManager.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                results.add(requestCode to resultCode)
            }
        }
        // Request code 8 is registered with null, so a result for 8 has no callback to reach.
        NXPActivityResultManager.registerActivityResultCallback(7, callback)
        NXPActivityResultManager.registerActivityResultCallback(8, null)

        // The result for 8 finds no callback and is dropped without an error.
        NXPActivityResultManager.onActivityResult(8, 1, Intent())
        NXPActivityResultManager.onActivityResult(7, 2, Intent())
        // A second result for 7 is not delivered, which shows that a callback is removed after its
        // first use; only (7, 2) is recorded.
        NXPActivityResultManager.onActivityResult(7, 3, Intent())

        assertEquals(listOf(7 to 2), results)
    }

    @Test
    fun serialJobManagerRunsJobsOneAfterAnother() = runBlocking {
        val manager = NXPSerialJobManager()
        val events = mutableListOf<String>()
        (1..3).map { job ->
            async(Dispatchers.Default) {
                manager.submit(Dispatchers.Default) {
                    events.add("start $job")
                    delay(20)
                    events.add("end $job")
                }
            }
        }.awaitAll()

        assertEquals(6, events.size)
        // Chunking the events in pairs checks that every start is followed at once by its own end,
        // whatever order the jobs ran in.
        events.chunked(2).forEach { (start, end) -> assertEquals(start.replace("start", "end"), end) }
    }

    @Test
    fun serialJobManagerWaitsForTheTaskOfACancelledCaller() = runBlocking {
        val manager = NXPSerialJobManager()
        val events = mutableListOf<String>()
        val started = CompletableDeferred<Unit>()
        // The caller is cancelled after its block has begun, while the block is still suspended in
        // delay.
        val caller = launch(Dispatchers.Default) {
            manager.submit(Dispatchers.Default) {
                started.complete(Unit)
                delay(100)
                events.add("end 1")
            }
        }
        started.await()
        caller.cancel()
        // This second submit still waits for the first block to finish. Because end 1 is recorded
        // before start 2, cancelling the caller neither stops its block nor lets the next block go
        // first.
        manager.submit(Dispatchers.Default) { events.add("start 2") }

        assertEquals(listOf("end 1", "start 2"), events)
    }
}
