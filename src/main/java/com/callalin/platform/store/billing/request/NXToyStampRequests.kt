/*
 * Four request types, each of which builds an NXPStampApi.Sdk call from its constructor values
 * plus the store's current ticket and sends it through a new NXPStampApiService. The reply becomes
 * the matching result class through toToyResult, and the lambda given to it picks the reply fields
 * the result keeps. send is a suspend function, so each request runs inside a coroutine.
 */
package com.callalin.platform.store.billing.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.store.NexonStore
import com.callalin.platform.store.billing.result.NXPToyStampStatusResult
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult
import com.callalin.platform.store.billing.result.NXToyEnterResult
import com.callalin.platform.store.billing.result.NXToyMarketProductsResult

// The legacy store's stamp server calls, sent as the newer store's stamp requests.

class NXToyEnterRequest(private val clientId: String) : NXToyRequest() {
    /**
     * Enter also sends the store's market type and package name, and the result keeps whether
     * delivery v2 is on along with the public key data.
     */
    override suspend fun send() = NXPStampApiService().enter(
        NXPStampApi.Sdk(NXPStampApi.SdkApi.Enter(NexonStore.getTicket(), NexonStore.getMarketType(), clientId, NexonStore.getPackageName()))
    ).toToyResult { NXToyEnterResult(it.isDeliveryV2(), it.publicKeyData) }
}

class NXToyCheckCountryRequest(
    private val clientId: String, private val userId: String, private val itemCode: String
) : NXToyRequest() {
    /**
     * The reply's isPurchasable is kept unchanged as is_purchasable.
     */
    override suspend fun send() = NXPStampApiService().checkCountry(
        NXPStampApi.Sdk(NXPStampApi.SdkApi.CheckCountry(NexonStore.getTicket(), clientId, userId, itemCode))
    ).toToyResult { NXToyCheckCountryResult(it.isPurchasable) }
}

class NXToyMarketProductsRequest(
    private val marketType: String, private val clientId: String, private val pids: String,
    private val deviceCountry: String, private val marketCountry: String
) : NXToyRequest() {
    /**
     * pids goes out as one string, but the result's pids is a list.
     */
    override suspend fun send() = NXPStampApiService().marketProducts(
        NXPStampApi.Sdk(NXPStampApi.SdkApi.MarketProducts(NexonStore.getTicket(), marketType, clientId, pids, deviceCountry, marketCountry))
    ).toToyResult { NXToyMarketProductsResult(it.pids) }
}

class NXPToyStampStatusRequest(private val stampId: String) : NXToyRequest() {
    /**
     * The reply's txStatus is kept as the raw int tx_status, with no mapping.
     */
    override suspend fun send() = NXPStampApiService().stampStatus(
        NXPStampApi.Sdk(NXPStampApi.SdkApi.StampStatus(NexonStore.getTicket(), stampId))
    ).toToyResult { NXPToyStampStatusResult(it.txStatus) }
}
