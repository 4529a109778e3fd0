package com.callalin.platform.ui.store;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * NUI Store 서버리스 결제 인터페이스입니다.
 */
public interface NUIStoreServerlessInterface {
    /**
     * 서버리스 구매를 완료처리합니다.
     *
     * @param transactionId 트랜잭션 아이디
     * @param continuation  비동기 Continuation
     */
    @Nullable
    Object finish_gIAlu_s(@NonNull String transactionId, @NonNull Continuation<? super Result<Unit>> continuation);
}
