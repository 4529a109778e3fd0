package com.callalin.platform.ui.push.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.push.model.NUINotificationMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Covers push token registration, recording received messages, handling taps on notifications, and
 * a cache check. Registration errors reach the caller as an NUIError through the callback.
 * hasCache returns a boolean that tells whether a notification builder was created for the given
 * type and message body.
 */
public interface NUIPushService {
    /**
     * onNewToken 에서 전달된 토큰을 서버에 등록합니다. SDK 내부에 정의된 WorkManager 에서 Network 이슈가 발생하거나 API 요청 제한에 걸리는 경우, 푸시 처리가 실패하여 discard 된 경우, 에러를 전달합니다.
     *
     * @param context  Context 객체
     * @param pushToken    FCM token
     * @param tokenType    FCM token 을 등록하기 위한 토큰 종류. PushToken.PUSH_TYPE{"FCM"} 을 사용할 수 있습니다.
     * @param callback     푸시 전달에 대한 callback. Push 등록에 대한 실패/성공 여부를 확인할 수 있습니다.
     */
    void registerPush(Context context,
                      String pushToken,
                      String tokenType,
                      Function1<? super NUIError, Unit> callback);

    /**
     * Notification Message 가 전달된 경우, 이벤트 추적을 위해 SharedPreference 에 내부 저장합니다. 데이터는 오직 Application 내부에서만 사용됩니다.
     *
     * @param context Context 객체
     * @param message RemoteMessage 전체 데이터
     */
    void handlePushReceiveEvent(Context context, NUINotificationMessage message);

    /**
     * 네이티브 레이어에서 Push Notification 을 클릭했을 때 전달받는 onNewIntent 에서 전달된 특정 패킷 데이터를 가진 Intent Extra Bundle 객체를 기반으로 이벤트를 처리합니다.
     *
     * @param context Activity Context
     * @param extras  이벤트에 대한 메시지를 가진 Bundle 객체
     */
    void handlePushClickEvent(Context context, Bundle extras);

    /**
     * Notification Builder 의 생성 여부를 전달합니다. FCM 에서 notification 을 수신한 이후에 확인하는 것을 권장합니다.
     *
     * @param context     Context 객체
     * @param type        데이터 타입
     * @param messageBody notification 데이터
     */
    boolean hasCache(Context context, String type, String messageBody);
}
