package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction

/**
 * IN-APP 구매 결제 시스템과 커뮤니케이션하는 API 목록입니다.
 * 마켓별로 분리된 시스템을 하나의 API로 취급하기 위해 필요합니다.
 */
interface NUIBillingSystem {

    /**
     * 주어진 상품 아이디 목록에 해당하는 상품 정보를 가져옵니다.
     */
    suspend fun requestProducts(productIds: List<String>): Result<List<NUIStoreProduct>>

    /**
     * 주어진 결제 정보로 결제를 요청합니다.
     * @param activity 결제를 진행할 Activity입니다.
     * @param paymentParams 결제 요청에 필요한 정보를 담은 클래스입니다.
     */
    suspend fun requestPayment(activity: Activity, paymentParams: NUIPaymentParams): NUIStoreTransaction

    /**
     * 복원이 필요한 구매 내역을 복원합니다.
     */
    suspend fun restore(restoreParams: NUIRestoreParams): List<NUIStoreTransaction>
}
