/*
 * Builds the list of event-key providers from marketing tool flags, in a fixed order: NXLog, then
 * Firebase Analytics, then Adjust. For example, useNxLog false with useFA and useAdjust true gives
 * [Firebase Analytics, Adjust].
 */
package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo
import com.callalin.platform.ui.analytics.eventkeys.providers.adjust.NUIEventKeysAdjust
import com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics.NUIEventKeysFirebaseAnalytics
import com.callalin.platform.ui.analytics.eventkeys.providers.nxlog.NUIEventKeysNXLog

internal class NUIEventKeysProviders {
    companion object {
        fun getProviders(info: NXPMarketingToolInfo?): List<NUIEventKeysProvider> {
            val providers = mutableListOf<NUIEventKeysProvider>()
            // A null info skips the whole block, so the caller gets an empty list.
            info?.run {
                if (useNxLog) providers.add(NUIEventKeysNXLog)
                if (useFA) providers.add(NUIEventKeysFirebaseAnalytics)
                if (useAdjust) providers.add(NUIEventKeysAdjust)
            }
            return providers
        }
    }
}
