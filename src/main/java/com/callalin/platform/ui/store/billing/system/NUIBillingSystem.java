package com.callalin.platform.ui.store.billing.system;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIRestoreParams;
import com.callalin.platform.ui.store.model.NUIStoreProduct;
import com.callalin.platform.ui.store.model.NUIStoreTransaction;

import java.util.List;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * IN-APP 구매 결제 시스템과 커뮤니케이션하는 API 목록입니다.
 * 마켓별로 분리된 시스템을 하나의 API로 취급하기 위해 필요합니다.
 */
public interface NUIBillingSystem {

    /**
     * 주어진 상품 아이디 목록에 해당하는 상품 정보를 가져옵니다.
     */
    @Nullable
    Object requestProducts_gIAlu_s(@NonNull List<String> productIds, @NonNull Continuation<? super Result<? extends List<NUIStoreProduct>>> $completion);


    /**
     * 주어진 결제 정보로 결제를 요청합니다.
     * @param activity 결제를 진행할 Activity입니다.
     * @param paymentParams 결제 요청에 필요한 정보를 담은 클래스입니다.
     */
    @Nullable
    Object requestPayment(@NonNull Activity activity, @NonNull NUIPaymentParams paymentParams, @NonNull Continuation<? super NUIStoreTransaction> $completion);


    /**
     * 복원이 필요한 구매 내역을 복원합니다.
     */
    @Nullable
    Object restore(@NonNull NUIRestoreParams restoreParams, @NonNull Continuation<? super List<NUIStoreTransaction>> $completion);
}
