/*
 * On the plain JVM, touching the facade runs its initialization, which must not throw when the
 * library can't load.
 */
package com.callalin.livestream

import org.junit.Assert.assertNotNull
import org.junit.Test

/** Without Robolectric and without the native library, as on a device that lacks it. */
class NXPLivestreamAndroidLibraryTest {

    @Test
    fun facadeStartsWhenTheNativeLibraryIsMissing() {
        assertNotNull(NXPLivestreamAndroid)
    }
}
