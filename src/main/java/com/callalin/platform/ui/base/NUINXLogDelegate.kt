/*
 * A single process-wide slot that stays null until it is set, so nothing is logged before then.
 */
package com.callalin.platform.ui.base

import com.callalin.core_ktx.core.utils.NXPNXLogDelegate

/**
 * Holds the NXLog sender that the UI's logs (the permission request logs) go to; NXLog sets it.
 */
class NUINXLogDelegate {
    companion object {
        var nxLogDelegate: NXPNXLogDelegate? = null
    }
}
