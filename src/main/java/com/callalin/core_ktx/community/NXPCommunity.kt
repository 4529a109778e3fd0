/*
 * Front door for community features: it reads and writes two persisted flags through the shared
 * preference controller, and it sends community info, thread list and new-record-count requests.
 * Each fetch builds a request object and hands it to a newly created request manager, and the
 * result arrives later through the caller's callback. A community info fetch with no community ID
 * uses the last accessed one, so setting that property first changes what such a fetch asks for.
 */
package com.callalin.core_ktx.community

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.NXPCommunityRequestManager
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityRequest
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityThreadsRequest
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.request.NXPNewRecordNumRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse

object NXPCommunity {

    /**
     * Reads always come from preferences rather than the backing field; setting 0 removes the
     * stored entry instead of saving zero.
     */
    var lastAccessCommunityId: Long = 0
        get() = NXToyCommonPreferenceController.getInstance().lastAccessCommunityId
        set(communityId) {
            field = communityId

            if (communityId == 0L) {
                NXToyCommonPreferenceController.getInstance().removeLastAccessCommunityId()
            } else {
                NXToyCommonPreferenceController.getInstance().setLastAccessCommunityId(field)
            }
        }

    /**
     * Same pattern: false deletes the preference and true marks the alert as shown.
     */
    var regionChangeAlertShown: Boolean = false
        get() = NXToyCommonPreferenceController.getInstance().isRegionChangeAlertShown
        set(isShown) {
            field = isShown

            if (isShown == false) {
                NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown()
            } else {
                NXToyCommonPreferenceController.getInstance().setRegionChangeAlertShown()
            }
        }

    /**
     * Default arguments are evaluated on each call, so clientId and communityId reflect the config
     * and the preference at that moment.
     */
    fun fetchCommunityInfo(
        clientId: String = NXPApplicationConfigManager.getInstance().clientId,
        countryCode: String,
        communityId: Long = lastAccessCommunityId,
        metaData: Map<String, String> = mapOf(),
        callback: NXPNetworkCallback<NXPGetCommunityResponse>
    ) {
        NXPGetCommunityRequest(clientId, countryCode, communityId, metaData).also {
            NXPCommunityRequestManager().enqueue(it, NXPGetCommunityResponse::class.java, callback)

        }
    }

    /**
     * Preview overload that asks for 4 threads with "MORE" paging and no cursor or search fields.
     */
    fun fetchThreads(
        communityId: Long,
        callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>
    ) {
        this.fetchThreads(
            communityId = communityId,
            size = 4,
            callback = callback
        )
    }

    /**
     * Defaults to 25 threads with "MORE" paging; every other paging and search field stays null
     * unless given, and all are passed straight into the request.
     */
    fun fetchThreads(
        communityId: Long,
        size: Int? = 25,
        paginationType: String = "MORE",
        lastKey: List<Long>? = null,
        pageNo: Int? = null,
        blockSize: Int? = null,
        blockStartKey: List<Long>? = null,
        blockStartNo: Int? = null,
        searchKeywordType: String? = null,
        keywords: String? = null,
        callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>
    ) {
        val request = NXPGetCommunityThreadsRequest(
            communityId,
            size,
            paginationType,
            lastKey = lastKey,
            pageNo = pageNo,
            blockSize = blockSize,
            blockStartKey = blockStartKey,
            blockStartNo = blockStartNo,
            searchKeywordType = searchKeywordType,
            keywords = keywords
        ).also { NXPCommunityRequestManager().enqueue(it, NXPGetCommunityThreadsResponse::class.java, callback) }
    }

    fun fetchNewRecordNum(
        communityId: Long,
        callback: NXPNetworkCallback<NXPNewRecordNumResponse>
    ) {
        // The sender ID is the configured prefix with the decimal community ID appended, so ID 42
        // adds "42"; this request goes through the inface manager, not the community one.
        NXPNewRecordNumRequest(boaraSenderId = NXPApplicationConfigManager.getInstance().boaraSenderIdPrefix + communityId).also {
            NXPInfaceRequestManager().enqueue(it, NXPNewRecordNumResponse::class.java, callback)
        }
    }

}
