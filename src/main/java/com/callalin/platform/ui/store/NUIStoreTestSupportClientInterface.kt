package com.callalin.platform.ui.store

import android.app.Activity

/**
 * NUI Store 테스트지원 인터페이스입니다.
 */
interface NUIStoreTestSupportClientInterface {
    /**
     * 스토어 결제/구독내역을 초기화합니다.
     *
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     */
    suspend fun clearTransactions()

    /**
     * 아웃오브앱 결제를 시뮬레이션합니다.
     *
     * @param activity 스토어 결제 동작을 수행할 액티비티
     * @param productId 대상 프로덕트 아이디
     * @param isPromotion 프로모션 결제 여부
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     */
    suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean
}
