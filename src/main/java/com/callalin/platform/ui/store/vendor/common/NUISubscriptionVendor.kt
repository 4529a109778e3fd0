package com.callalin.platform.ui.store.vendor.common

import android.app.Activity

/**
 * [선택적 구현] NUIVendor 확장 기능 - SUBSCRIPTION
 * <p>
 * 정기결제 상품 결제에 필요한 부가기능을 추가할 수 있는 인터페이스입니다.
 */
interface NUISubscriptionVendor {
    /**
     * [구독 확인]
     * <p>구매자가 현재 보유한 구독 목록을 요청합니다.
     *
     * @return Success, Failure
     */
    suspend fun querySubscriptions(): Result<List<NUIVendorPurchase>>

    /**
     * [구매 승인]
     * <p>구매를 승인(acknowledge)하여 해당 결제를 정상 처리합니다.
     *
     * @return Success, Failure
     */
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit>

    /**
     * [구독 관리 페이지]
     * <p>구독 관련 서비스를 관리하거나 취소하는 구독 관리화면으로 이동합니다.
     */
    fun openSubscriptionManagement(activity: Activity, productId: String?)

    /**
     * 마켓 측의 결제 수단 변경 페이지를 오픈합니다.
     */
    fun openPaymentMethodsManagement(activity: Activity)
}
