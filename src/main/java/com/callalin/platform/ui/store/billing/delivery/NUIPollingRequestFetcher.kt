package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase

/**
 * Fetches what a poll asks for.
 */
interface NUIPollingRequestFetcher<T : NXPStampResponseBase> {
    /**
     * @return 폴링 데이터가 포함된 객체
     */
    suspend fun fetch(): Result<T>
}
