package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIVendorType

/**
 * NUI Store 클라이언트 인터페이스입니다.
 */
interface NUIStoreClientInterface {
    /**
     * 현재 스토어 인터페이스가 초기화 되었는지 여부를 설정합니다.
     */
    var storeInitialized: Boolean

    /**
     * 벤더 인터페이스가 초기화 되었는지 여부를 반환합니다.
     *
     * @return 벤더 인터페이스의 초기화 여부입니다.
     */
    val vendorInitialized: Boolean

    /**
     * 애플리케이션이 배포되어 있는 마켓의 타입을 반환합니다.
     *
     * @return 마켓 타입입니다.
     */
    val marketType: String

    /**
     * 배포 버전을 설정합니다.
     * @param deliveryVersion: 배포 버전
     */
    var deliveryVersion: Int

    /**
     * 주어진 요청 매개변수에 해당하는 프로덕트 정보를 조회합니다.
     *
     * @param params 요청 매개변수입니다.
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     * @return 프로덕트 목록을 담은 Result를 반환합니다.
     */
    suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>>

    /**
     * 스토어 결제를 요청합니다.
     *
     * @param activity          결제 참여 액티비티입니다.
     * @param nuiPaymentParams  결제 요청 파라미터입니다.
     * @param continuation      비동기 작업을 처리하기 위한 Continuation입니다.
     * @return 오류와 트랜잭션의 쌍을 반환합니다.
     */
    suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<NUIStoreError?, NUIStoreTransaction?>

    /**
     * 복구 가능한 트랜잭션을 가져옵니다.
     *
     * @param activity      결제 참여 액티비티입니다.
     * @param nuiRestoreParams 복구 요청 파라미터입니다.
     * @param continuation  비동기 작업을 처리하기 위한 Continuation입니다.
     * @return 오류와 트랜잭션 리스트의 쌍을 반환합니다.
     */
    suspend fun restore(activity: Activity, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>?>

    /**
     * 아웃오브앱 결제를 감지하기 위한 옵저버를 설정합니다.
     *
     * @param outOfAppPurchasesObserver 아웃오브앱 결제 발생 시 호출되는 리스너입니다.
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     */
    suspend fun setOutOfAppPurchasesObserver(observer: (() -> Unit)?)

    /**
     * 구매 가능한 아이템인지 확인합니다.
     *
     * @param clientId     스토어 클라이언트 ID입니다.
     * @param userId       확인할 사용자 ID입니다.
     * @param productId    확인할 아이템의 프로덕트 ID입니다.
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     * @return {@link NUIStoreItem} 을 담은 Result를 반환합니다.
     */
    suspend fun checkPurchasableItem(clientId: String?, userId: String?, productId: String?): Result<NUIStoreItem>

    /**
     * 구독 관리 바로가기 함수입니다. <br>
     *
     * @param activity 결제 참여 액티비티입니다.
     * @param productId 구독 프로덕트 ID입니다.
     */
    fun openSubscriptionManagement(activity: Activity, productId: String?)

    /**
     * 결제 수단 관리 바로가기 함수입니다.
     *
     * @param activity 결제 참여 액티비티 입니다.
     */
    fun openPaymentMethodsManagement(activity: Activity)

    /**
     * 스토어 평점 관리 바로가기 함수입니다.
     *
     * @param activity 결제 참여 액티비티 입니다.
     */
    fun requestStoreReview(activity: Activity)

    /**
     * 플랫폼 스토어와 벤더 인터페이스를 구분하여 보여줍니다.
     *
     * @return 스토어 구분 타입을 반환합니다.
     */
    val vendorType: NUIVendorType
}
