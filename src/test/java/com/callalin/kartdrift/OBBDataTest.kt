/*
 * Checks that the engine reports its main expansion file as delivered only once shared storage
 * exists and the obb directory holds a file named for version 2703 and the package, at exactly
 * 1,026,420,731 bytes; one byte fewer is not enough.
 */
package com.callalin.kartdrift

import com.callalin.example.EngineHostExample
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class OBBDataTest {

    @Test
    fun engineFindsTheMainExpansionFileOnlyAtItsVersionAndSize() {
        val game = EngineHostExample.startGame().get()
        assertFalse(game.expansionFilesDelivered())
        ShadowEnvironment.addExternalDir("shared-storage")
        assertFalse(game.expansionFilesDelivered())

        val main = File(game.obbDir, "main.2703.${game.packageName}.obb")
        // setLength sizes the file without writing its content, so no gigabyte of data is written.
        RandomAccessFile(main, "rw").use { it.setLength(1_026_420_730L) }
        assertFalse(game.expansionFilesDelivered())
        RandomAccessFile(main, "rw").use { it.setLength(1_026_420_731L) }
        assertTrue(game.expansionFilesDelivered())
    }
}
