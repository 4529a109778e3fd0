/*
 * Checks that GoogleStoreReviewManager hands a review request to Play In-App Review, and that the
 * SDK logs the failure that comes back. Both waits read the shadowed log: one for the SDK's
 * failure line under ToyLog, one for Play Core's own request entry.
 */
package com.callalin.platform.store.review

import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoogleStoreReviewManagerTest : SdkTestBase() {
    /** This machine has no Play Store app, so Play In-App Review answers its error, which is logged. */
    @Test
    fun reviewIsAskedOfPlayInAppReview() {
        GoogleStoreReviewManager.requestStoreReview(game.get())
        EngineHostExample.awaitMain {
            ShadowLog.getLogsForTag("ToyLog").any { it.msg.endsWith("requestStoreReview() call was failed. message[-1]") }
        }
        EngineHostExample.awaitMain {
            ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("requestInAppReview (com.callalin.platform.ui)") }
        }
    }
}
