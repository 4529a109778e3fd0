/*
 * Checks NXPatcher.checkPatchVersion against the test server's published patch tables. Before each
 * test, setUp publishes version "12" with three file groups, clears every market's version and
 * writes core.pak locally at its published size. The check helper starts one check and blocks
 * until its callback has stored the status, error and groups. A check reports which files of the
 * default group and the asked groups are missing or have the wrong size, and their total download
 * size. It also posts a device snapshot to /patch/version, which the first test reads back from
 * the server's request log.
 */
package com.callalin.pub.bar

import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import com.callalin.example.EngineHostExample.awaitMain
import com.callalin.example.SdkTestBase
import gameserver.PatchPaths
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NXPatcherTest : SdkTestBase() {

    /**
     * One callback's three arguments, kept so the test can assert on them after the check ends.
     */
    private class End(val status: NXPatcher.PatchStatus, val error: NXPatcher.Error?, val groups: Array<String>)

    /**
     * Passing null for groupNames asks about every published group, as the "all" case shows.
     */
    private fun check(groupNames: Array<String>?): End {
        var end: End? = null
        /**
         * The callback may come later on the main thread, so it only stores its arguments in end.
         */
        NXPatcher.checkPatchVersion(game.get(), groupNames) { status, error, groups -> end = End(status, error, groups) }
        /**
         * Runs main-looper work until the callback has stored end.
         */
        awaitMain { end != null }
        return end!!
    }

    @Before
    fun publishPatch() {
        // No market has a version until a test sets one, so the error test gets the server's 404
        // for "google".
        PatchPaths.versions.clear()
        // Each group maps file names to byte sizes. The download size is the sum over missing
        // files: with nothing asked, track1.pak (5) plus kr.pak (9) gives 14.
        PatchPaths.patches["12"] = mapOf("default" to mapOf("core.pak" to 3L), "maps" to mapOf("track1.pak" to 5L),
            "voice" to mapOf("kr.pak" to 9L))
        File(game.get().filesDir, "patch").mkdirs()
        // Three bytes match core.pak's published size, so the default group lacks nothing and
        // never adds to the download.
        File(game.get().filesDir, "patch/core.pak").writeBytes(ByteArray(3))
    }

    @Test
    fun checkTellsWhatTheDefaultAndAskedGroupsLackAndSendsTheDeviceSnapshot() {
        PatchPaths.versions["google"] = "12"
        // The snapshot's bt_level is level over scale, so 40 of 80 must read 0.5, and bt_state is
        // the sticky status.
        game.get().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
            .putExtra(BatteryManager.EXTRA_SCALE, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))

        // The groups in the answer always include "default" besides the asked "maps".
        val asked = check(arrayOf("maps"))
        assertNull(asked.error)
        assertEquals(NXPatcher.Status.Patch.Required, asked.status.status)
        assertEquals(listOf("track1.pak"), asked.status.files)
        assertEquals(5L, asked.status.downloadSize)
        assertEquals(setOf("default", "maps"), asked.groups.toSet())

        val all = check(null)
        assertEquals(setOf("track1.pak", "kr.pak"), all.status.files.toSet())
        assertEquals(14L, all.status.downloadSize)
        assertEquals(setOf("default", "maps", "voice"), all.groups.toSet())

        // With track1.pak now at its published 5 bytes, the "maps" group is complete and the check
        // answers Latest.
        File(game.get().filesDir, "patch/track1.pak").writeBytes(ByteArray(5))
        assertEquals(NXPatcher.Status.Patch.Latest, check(arrayOf("maps")).status.status)

        // The snapshot is the JSON body of the first version request, and it must hold exactly the
        // nine listed keys.
        val snapshot = JSONObject(String(server.requests.first { it.path == "/patch/version" }.body))
        assertEquals(Build.MODEL, snapshot.getString("model"))
        assertEquals("google", snapshot.getString("market"))
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, snapshot.getInt("bt_state"))
        assertEquals(0.5, snapshot.getDouble("bt_level"), 0.0)
        assertEquals(setOf("model", "bt_state", "bt_level", "free_space", "free_mem", "country", "language", "market", "os_ver"),
            snapshot.keySet())
    }

    @Test
    fun errorAnswerFinishesTheCheckWithTheError() {
        // No version is set for "google", so the server's 404 and its message come back as the
        // error. The groups are then the ones asked, without "default".
        val end = check(arrayOf("maps"))
        assertEquals(NXPatcher.Status.Patch.Error, end.status.status)
        assertEquals(404, end.error!!.code)
        assertEquals("No patch is published for google", end.error!!.message)
        assertArrayEquals(arrayOf("maps"), end.groups)
    }
}
