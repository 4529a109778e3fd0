package com.callalin.platform.ui.store.vendor.common;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * [선택적 구현] NUIVendor 확장 기능 - SUBSCRIPTION
 * <p>
 * 정기결제 상품 결제에 필요한 부가기능을 추가할 수 있는 인터페이스입니다.
 */
public interface NUISubscriptionVendor {
    /**
     * [구독 확인]
     * <p>구매자가 현재 보유한 구독 목록을 요청합니다.
     *
     * @return Success, Failure
     */
    @Nullable
    Object querySubscriptions_IoAF18A(@NonNull Continuation<? super Result<? extends List<? extends NUIVendorPurchase>>> $completion);

    /**
     * [구매 승인]
     * <p>구매를 승인(acknowledge)하여 해당 결제를 정상 처리합니다.
     *
     * @return Success, Failure
     */
    @Nullable
    Object acknowledgePurchase_gIAlu_s(@NonNull String purchaseToken, @NonNull Continuation<? super Result<Unit>> $completion);

    /**
     * [구독 관리 페이지]
     * <p>구독 관련 서비스를 관리하거나 취소하는 구독 관리화면으로 이동합니다.
     */
    void openSubscriptionManagement(@NonNull Activity activity, @Nullable String productId);

    /**
     * 마켓 측의 결제 수단 변경 페이지를 오픈합니다.
     */
    void openPaymentMethodsManagement(@NonNull Activity activity);
}
