package com.callalin.platform.ui.store

/**
 * NUI Store 서버리스 결제 인터페이스입니다.
 */
interface NUIStoreServerlessInterface {
    /**
     * 서버리스 구매를 완료처리합니다.
     *
     * @param transactionId 트랜잭션 아이디
     * @param continuation  비동기 Continuation
     */
    suspend fun finish(transactionId: String): Result<Unit>
}
