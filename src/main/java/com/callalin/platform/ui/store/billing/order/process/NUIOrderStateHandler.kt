package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/**
 * 구매 흐름의 상태 변화 과정별로 어떤 과정을 거쳐야 할 지 정의한 인터페이스입니다.
 */
interface NUIOrderStateHandler {

    /**
     * 구매 처리를 위한 함수입니다.
     * 상태에 따른 주문 과정을 담당합니다.
     */
    suspend fun process(to: NUIOrderState)

    /**
     * 구매 실패 처리를 위한 함수입니다.
     * 상태에 따른 실패 처리 과정을 담당합니다.
     */
    suspend fun processFail(to: NUIOrderState)

    /**
     * 구매가 진행 중인 트랜잭션입니다.
     */
    val transaction: NUIStoreMutableTransaction
}
