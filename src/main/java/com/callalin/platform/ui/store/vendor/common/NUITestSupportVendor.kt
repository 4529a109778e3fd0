package com.callalin.platform.ui.store.vendor.common

import android.app.Activity

/**
 * [선택적 구현] NUIVendor 확장 기능 - 테스트 지원 TEST_SUPPORT
 * <p>
 * 벤더에서 구현해야 하는 테스트 기능 작업들입니다. 선택적인 구현 대상입니다.
 */
interface NUITestSupportVendor {
    /**
     * 앱 외부 결제를 시뮬레이션합니다.
     *
     * @return 처리 성공 여부
     */
    suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean

    /**
     * 클라이언트가 가진 미결제 내역을 삭제합니다.
     */
    suspend fun clearTransactions()
}
