package com.callalin.platform.ui.store;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * NUI Store 테스트지원 인터페이스입니다.
 */
public interface NUIStoreTestSupportClientInterface {
    /**
     * 스토어 결제/구독내역을 초기화합니다.
     *
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     */
    @Nullable
    Object clearTransactions(@NonNull Continuation<? super Unit> continuation);

    /**
     * 아웃오브앱 결제를 시뮬레이션합니다.
     *
     * @param activity 스토어 결제 동작을 수행할 액티비티
     * @param transactionId 대상 트랜잭션 아이디
     * @param isEncrypted payload 암호화 여부
     * @param continuation 비동기 작업을 처리하기 위한 Continuation입니다.
     */
    @Nullable
    Object simulateOutOfAppPayment(@NonNull Activity activity,
                                   @NonNull String transactionId,
                                   boolean isEncrypted,
                                   @NonNull Continuation<? super Boolean> continuation);
}
