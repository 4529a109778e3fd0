/*
 * Describes a GET request for one board's thread list: the board id becomes a path variable,
 * paginationType is always sent, and every other paging or search argument is added as a string
 * only when it is non-null.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

/**
 * 게시글 목록 조회 요청
 */
class NXPGetCommunityThreadsRequest(
    boardId: Long,
    pageSize: Int? = 25,
    paginationType: String = "MORE",
    lastKey: List<Long>? = null,
    pageNo: Int? = null,
    blockSize: Int? = null,
    blockStartKey: List<Long>? = null,
    blockStartNo: Int? = null,
    searchKeywordType: String? = null,
    keywords: String? = null
) : NXPCommunityRequestBase() {
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val pathVariable: List<Pair<String, String>> = listOf(
        "board" to boardId.toString()
    )

    override val requestValues: Map<String, Any> = buildMap {
        this["paginationType"] = paginationType
        pageSize?.let { this["pageSize"] = it.toString() }
        // Keys are joined with joinToString's default ", " separator, so listOf(10L, 20L) is sent
        // as "10, 20"; an empty list still adds the key with an empty string.
        lastKey?.let { this["lastKey"] = it.joinToString { key -> key.toString() } }
        pageNo?.let { this["pageNo"] = it.toString() }
        blockSize?.let { this["blockSize"] = it.toString() }
        blockStartKey?.let { this["blockStartKey"] = it.joinToString { key -> key.toString() } }
        blockStartNo?.let { this["blockStartNo"] = it.toString() }
        searchKeywordType?.let { this["searchKeywordType"] = it }
        keywords?.let { this["keywords"] = it }
    }

    override val path: String = "/api/v1/${assembledPaths()}/threads"
}
