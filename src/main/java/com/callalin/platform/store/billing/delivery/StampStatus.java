package com.callalin.platform.store.billing.delivery;

import androidx.annotation.NonNull;

/**
 * Status codes from the stamp status response. The tracker keeps polling only on Verified and
 * DeliveryFailed.
 */
public enum StampStatus {
    Unknown(-1),
    Issued(10),

    Verified(40),           // 검증완료
    DeliveryFailed(41),     // 인게임 지급 처리 실패
    Finished(50),           // 완료
    FinishedDeliveryReject(51),     // 인게임 지급 처리 거절
    PartialRefund(91),      // 부분환불
    Refund(92),             // 환불
    AbuserFinished(97),     // abuser 로 인한 지급 차단
    CashRefund(921);             // 캐시 환불됨

    private final int value;

    StampStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @NonNull
    public static StampStatus convertIntToStatus(int value) {
        for (StampStatus status : StampStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return Unknown;
    }
}
