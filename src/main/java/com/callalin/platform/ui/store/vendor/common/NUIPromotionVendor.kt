package com.callalin.platform.ui.store.vendor.common

/**
 * [선택적 구현] NUIVendor 확장 기능 - PROMOTION
 * <p>
 * 프로모션 결제에 필요한 부가기능을 추가할 수 있는 인터페이스입니다.
 */
interface NUIPromotionVendor {
    /**
     * 벤더의 결제 내역이 어떤 종류의 프로모션 거래인지 체크하는 함수입니다.
     *
     * @return Vendor의 기준에 의해 판별한 PromotionType을 반환합니다. Vendor에 따라 구현이 달라질 수 있습니다.
     */
    fun getPromotionType(purchase: NUIVendorPurchase): PromotionType?
}
