/*
 * Passes each launching or re-delivered intent to NUINotificationActionProcessor and then closes
 * itself at once.
 */
package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class NUINotificationOpenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NUINotificationActionProcessor.processFromContext(
            this,
            intent,
        )

        finish()
    }

    /**
     * Reached when SINGLE_TOP reuses a running instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NUINotificationActionProcessor.processFromContext(
            this,
            intent,
        )

        finish()
    }
}
