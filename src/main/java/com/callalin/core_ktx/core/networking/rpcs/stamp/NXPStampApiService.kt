/*
 * Maps each stamp RPC to a suspend function that wraps the caller's NXPStampApi value in the
 * matching request object. It passes that request, with the class of the expected response, to
 * NXPStampRequestManager.execute and returns whatever execute returns, with no handling of its
 * own. The generic argument of each parameter ties a method to one endpoint marker: enter, for
 * example, accepts only NXPStampApi<NXPStampApi.SdkApi.Enter>, so a value built for another
 * endpoint does not compile. Every method creates a new NXPStampRequestManager per call, so the
 * class holds no fields and nothing is shared between calls through it. Return types are inferred
 * from execute, so changing execute's signature changes what every method here returns. Nothing in
 * this class enforces an order among the calls.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampCheckCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampEnterRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampFinishRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampMarketProductsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampProductInfoRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseHistoriesRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampRestoreRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampStatusRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionLinkRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampCheckCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampEnterResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampFinishResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampMarketProductsResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampProductInfoResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseHistoriesResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionLinkResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionsResponse

/**
 * 네트워킹 - 스탬프 API
 */
internal class NXPStampApiService {
    /**
     * 입장
     */
    suspend fun enter(api: NXPStampApi<NXPStampApi.SdkApi.Enter>) = NXPStampRequestManager().execute(
        NXPStampEnterRequest(api), NXPStampEnterResponse::class.java
    )

    /**
     * 국가 검증
     */
    suspend fun checkCountry(api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>) =
        NXPStampRequestManager().execute(
            NXPStampCheckCountryRequest(api), NXPStampCheckCountryResponse::class.java
        )

    /**
     * 상품 목록 조회
     */
    suspend fun marketProducts(api: NXPStampApi<NXPStampApi.SdkApi.MarketProducts>) =
        NXPStampRequestManager().execute(
            NXPStampMarketProductsRequest(api), NXPStampMarketProductsResponse::class.java
        )

    /**
     * 상품 정보
     */
    suspend fun product(api: NXPStampApi<NXPStampApi.SdkApi.Product>) =
        NXPStampRequestManager().execute(NXPStampProductInfoRequest(api), NXPStampProductInfoResponse::class.java)

    /**
     * 발급
     */
    suspend fun issue(api: NXPStampApi<NXPStampApi.SdkApi.Issue>) = NXPStampRequestManager().execute(
        NXPStampIssueRequest(api), NXPStampIssueResponse::class.java
    )

    /**
     * 구매
     */
    suspend fun purchase(api: NXPStampApi<NXPStampApi.SdkApi.Purchase>) =
        NXPStampRequestManager().execute(NXPStampPurchaseRequest(api), NXPStampPurchaseResponse::class.java)

    /**
     * 복원
     */
    suspend fun restore(api: NXPStampApi<NXPStampApi.SdkApi.Restore>) =
        NXPStampRequestManager().execute(NXPStampRestoreRequest(api), NXPStampRestoreResponse::class.java)

    /**
     * 구독 발급
     */
    suspend fun subscriptionIssue(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>) =
        NXPStampRequestManager().execute(
            NXPStampSubscriptionIssueRequest(api),
            NXPStampSubscriptionIssueResponse::class.java
        )

    /**
     * 구독 연결
     */
    suspend fun subscriptionLink(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>) =
        NXPStampRequestManager().execute(
            NXPStampSubscriptionLinkRequest(api),
            NXPStampSubscriptionLinkResponse::class.java
        )

    /**
     * 구독 목록
     */
    suspend fun subscriptions(api: NXPStampApi<NXPStampApi.SdkApi.Subscriptions>) =
        NXPStampRequestManager().execute(
            NXPStampSubscriptionsRequest(api),
            NXPStampSubscriptionsResponse::class.java
        )

    /**
     * 스탬프 상태 조회
     */
    suspend fun stampStatus(api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>) =
        NXPStampRequestManager().execute(
            NXPStampStatusRequest(api),
            NXPStampStatusResponse::class.java
        )

    /**
     * 스탬프 구매 히스토리 조회
     */
    suspend fun purchaseHistories(api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>) =
        NXPStampRequestManager().execute(
            NXPStampPurchaseHistoriesRequest(api),
            NXPStampPurchaseHistoriesResponse::class.java
        )

    /**
     * This is the only method whose parameter carries a ServerApi marker rather than an SdkApi
     * one, so callers must hold an NXPStampApi<NXPStampApi.ServerApi.Finish>; passing a value
     * tagged with any SdkApi marker is rejected at compile time. Apart from that it takes the same
     * path as the others: it builds an NXPStampFinishRequest and hands it, with
     * NXPStampFinishResponse, to a fresh NXPStampRequestManager.
     */
    suspend fun finish(api: NXPStampApi<NXPStampApi.ServerApi.Finish>) =
        NXPStampRequestManager().execute(
            NXPStampFinishRequest(api),
            NXPStampFinishResponse::class.java
        )
}
