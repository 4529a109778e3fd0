package com.callalin.platform.ui.store.vendor.common

import android.app.Activity

/**
 * [선택적 구현] NUIVendor 확장 기능 - Review
 *
 * 리뷰 기능에 필요한 부가기능을 추가할 수 있는 인터페이스입니다.
 * 인앱 리뷰 등 벤더별로 다른 기능을 할 수 있습니다.
 */
interface NUIReviewVendor {
    /**
     * Asks the vendor to show its review prompt over the given activity.
     */
    fun requestStoreReview(activity: Activity)
}
