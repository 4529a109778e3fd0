package com.callalin.platform.ui.store.vendor.common

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.Disposable

/**
 * 마켓 인앱 결제 처리를 위한 공통 컨트롤러로서의 역할을 수행하는 Vendor 인터페이스입니다.
 * 각 마켓별로 다른 라이브러리 형태를 가진 기능을 동일하게 활용할 수 있도록 규격화된 API를 정의합니다.
 */
interface NUIVendor : Disposable {
    /**
     * 벤더를 초기화합니다.
     *
     * @return Success, Failure
     */
    suspend fun initialize(context: Context): Result<Unit>

    /// 인앱 결제 사용 가능 여부 확인 및 디바이스 국가 코드 얻기

    /**
     * 벤더가 정상적으로 셋팅되고 결제 가능한 상태인지 확인합니다.
     */
    val isReadyVendor: Boolean

    /**
     * 벤더가 정상적으로 셋팅되지 않아 결제가 불가능한 상태인지 확인합니다.
     */
    val isNotReadyVendor: Boolean

    /**
     * 클라이언트 기기의 국가 코드를 반환합니다.
     */
    val countryCode: String?

    /**
     * 벤더의 이름을 돌려줍니다.
     */
    val name: String

    /**
     * 해당 벤더 SDK 버전 문자열을 돌려줍니다.
     */
    val version: String

    /**
     * 벤더 내부 정보를 담은 문자열을 돌려줍니다.
     */
    val internalInfo: String

    /**
     * 기기의 마켓 정보를 돌려줍니다.
     */
    val marketType: String

    /// 상품 구입에 필요한 상품 상세 정보

    /**
     * UI 표시에 필요한 상품 정보를 요청합니다.
     *
     * @param productIds 디바이스 마켓에 등록된 상품 아이디 목록.
     * @return Success, Failure
     */
    suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>>

    /**
     * 결제 가능한 상태의 상품인지 확인합니다.
     *
     * @param productId 결제할 상품 id
     * @return Success<NUIVendorProduct>, Failure
     */
    suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct>

    /// 구매 결제 진행 및 결제 확인, 소비 처리

    /**
     * [표준 결제]
     * <p>상품을 구매합니다.
     *
     * @return Success, Failure
     */
    suspend fun purchaseProduct(activity: Activity, productId: String, quantity: Int, payload: String?, extra: String?): Result<NUIVendorPurchase>

    /**
     * [소모성 이용권 소비]
     * <p>구매를 소비(consume)하여 해당 결제를 정상 처리합니다.
     *
     * @return Success, Failure
     */
    suspend fun consumePurchase(purchaseToken: String): Result<Unit>

    /// 이전 구매 내역 및 미소비 결제 관리

    /**
     * [구매 내역 조회]
     * <p>구매자가 보유한 구매 기록을 모두 불러옵니다.
     *
     * @return Success, Failure
     */
    suspend fun queryPurchases(): Result<List<NUIVendorPurchase>>
}
