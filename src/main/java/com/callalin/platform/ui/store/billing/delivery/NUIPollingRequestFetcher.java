package com.callalin.platform.ui.store.billing.delivery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * Suspending fetch seen from Java: it returns the result directly or a suspension marker, and
 * resumes later through the continuation.
 */
public interface NUIPollingRequestFetcher<T extends NXPStampResponseBase> {
    /**
     * @param continuation 비동기 작업을 처리하기 위한 Continuation 입니다.
     * @return 폴링 데이터가 포함된 객체
     */
    @Nullable
    Object fetch_IoAF18A(@NonNull Continuation<? super Result<? extends T>> continuation);
}
