package com.callalin.platform.ui.store;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIProductsParams;
import com.callalin.platform.ui.store.model.NUIRestoreParams;
import com.callalin.platform.ui.store.model.NUIStoreItem;
import com.callalin.platform.ui.store.model.NUIStoreProduct;
import com.callalin.platform.ui.store.model.NUIStoreTransaction;
import com.callalin.platform.ui.store.model.NUIVendorType;

import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

/**
 * NUI Store 클라이언트 인터페이스입니다.
 */
public interface NUIStoreClientInterface {
    /**
     * 현재 스토어 인터페이스가 초기화 되었는지 여부를 설정합니다.
     */
    void setStoreInitialized(boolean storeInitialized);

    /**
     * 현재 스토어 인터페이스가 초기화 되었는지 여부를 반환합니다.
     *
     * @return 스토어의 초기화 여부입니다.
     */
    boolean getStoreInitialized();

    /**
     * 벤더 인터페이스가 초기화 되었는지 여부를 반환합니다.
     *
     * @return 벤더 인터페이스의 초기화 여부입니다.
     */
    boolean getVendorInitialized();

    /**
     * 애플리케이션이 배포되어 있는 마켓의 타입을 반환합니다.
     *
     * @return 마켓 타입입니다.
     */
    String getMarketType();

    /**
     * 배포 버전을 설정합니다.
     * @param deliveryVersion: 배포 버전
     */
    void setDeliveryVersion(int deliveryVersion);

    /**
     * 배포 버전을 반환합니다.
     * @return 배포 버전
     */
    int getDeliveryVersion();

    /**
     * 주어진 요청 매개변수에 해당하는 프로덕트 정보를 조회합니다.
     *
     * @param params 요청 매개변수입니다.
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     * @return 프로덕트 목록을 담은 Result를 반환합니다.
     */
    @Nullable
    Object requestProducts_gIAlu_s(@NonNull NUIProductsParams params, @NonNull Continuation<? super Result<? extends List<NUIStoreProduct>>> continuation);

    /**
     * 스토어 결제를 요청합니다.
     *
     * @param activity          결제 참여 액티비티입니다.
     * @param nuiPaymentParams  결제 요청 파라미터입니다.
     * @param continuation      비동기 작업을 처리하기 위한 Continuation입니다.
     * @return 오류와 트랜잭션의 쌍을 반환합니다.
     */
    @Nullable
    Object requestPayment(@NonNull Activity activity, @NonNull NUIPaymentParams nuiPaymentParams, @NonNull Continuation<? super Pair<NUIStoreError, NUIStoreTransaction>> continuation);

    /**
     * 복구 가능한 트랜잭션을 가져옵니다.
     *
     * @param activity      결제 참여 액티비티입니다.
     * @param nuiRestoreParams 복구 요청 파라미터입니다.
     * @param continuation  비동기 작업을 처리하기 위한 Continuation입니다.
     * @return 오류와 트랜잭션 리스트의 쌍을 반환합니다.
     */
    @NonNull
    Object restore(@NonNull Activity activity, @NonNull NUIRestoreParams nuiRestoreParams, @NonNull Continuation<? super Pair<NUIStoreError, ? extends List<NUIStoreTransaction>>> continuation);

    /**
     * 아웃오브앱 결제를 감지하기 위한 옵저버를 설정합니다.
     *
     * @param outOfAppPurchasesObserver 아웃오브앱 결제 발생 시 호출되는 리스너입니다.
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     */
    @Nullable
    Object setOutOfAppPurchasesObserver(@NonNull Function0<Unit> outOfAppPurchasesObserver, @NonNull Continuation<? super Unit> continuation);

    /**
     * 구매 가능한 아이템인지 확인합니다.
     *
     * @param productId    확인할 아이템의 프로덕트 ID입니다.
     * @param productType  확인할 제품의 타입입니다.
     * @param environment  요청 환경입니다.
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     * @return {@link NUIStoreItem} 을 담은 Result를 반환합니다.
     */
    @Nullable
    Object checkPurchasableItem_BWLJW6A(@NonNull String productId, @NonNull String productType, @NonNull String environment, @NonNull Continuation<? super Result<NUIStoreItem>> continuation);

    /**
     * 구독 관리 바로가기 함수입니다. <br>
     *
     * @param activity 결제 참여 액티비티입니다.
     * @param productId 구독 프로덕트 ID입니다.
     */
    void openSubscriptionManagement(@NonNull Activity activity, @NonNull String productId);

    /**
     * 결제 수단 관리 바로가기 함수입니다.
     *
     * @param activity 결제 참여 액티비티 입니다.
     */
    void openPaymentMethodsManagement(@NonNull Activity activity);

    /**
     * 스토어 평점 관리 바로가기 함수입니다.
     *
     * @param activity 결제 참여 액티비티 입니다.
     */
    void requestStoreReview(@NonNull Activity activity);

    /**
     * 플랫폼 스토어와 벤더 인터페이스를 구분하여 보여줍니다.
     *
     * @return 스토어 구분 타입을 반환합니다.
     */
    NUIVendorType getVendorType();
}
