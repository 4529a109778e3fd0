/*
 * Asks the stamp API to finish a stamp token under the store's current ticket and reports the
 * outcome as a Result. An empty token fails before any request; an API failure is logged with its
 * error JSON and returned as a stamp error.
 */
package com.callalin.platform.ui.store.billing

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog

internal class NUIBillingServerlessHandler {
    suspend fun finish(token:String):Result<Unit> {
        if (token.isEmpty())
            return Result.failure(NUIStoreErrors.billingParameterInvalidError("StampToken is empty."))

        val ticket = NUIStore.ticket
        val server = NXPStampApi.Server(NXPStampApi.ServerApi.Finish(ticket, token))
        val apiService = NXPStampApiService()
        val response = apiService.finish(server)

        response.onSuccess {
            NUIStoreLog.dd("[finish - success]")
        }.onFailure {
            val error = it as NXPError
            NUIStoreLog.e(Store.BILLING, "[finish - fail]", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString()))

            return Result.failure(NUIStoreErrors.stampError(error))
        }

        return Result.success(Unit)

    }
}
