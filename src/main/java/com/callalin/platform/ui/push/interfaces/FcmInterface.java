package com.callalin.platform.ui.push.interfaces;

import android.content.Context;
import android.os.Bundle;

import com.callalin.platform.ui.push.model.NUINotificationMessage;

import org.json.JSONException;

/**
 * FCM 관련 사용자 정의 메서드를 정의할 수 있습니다.
 */
public interface FcmInterface {
    /**
     * Notification Message를 사용자가 원하는 방향으로 핸들링할 수 있습니다.
     *
     * @param context  Context
     * @param data     NUINotificationMessage 원본 데이터
     * @param bundle   기본 버전에서 구현된 NotificationBuilder 요소들이 들어있습니다.
     * @throws JSONException JSONException
     */
    void onLocalPush(Context context, Bundle bundle, NUINotificationMessage data) throws JSONException;

    /**
     * Notification Message를 사용자가 원하는 방향으로 핸들링할 수 있습니다.
     *
     * @param context   Context
     * @param data      NUINotificationMessage 원본 데이터
     * @param bundle    기본 버전에서 구현된 NotificationBuilder 요소들이 들어있습니다.
     */
    void notifyNotification(Context context, NUINotificationMessage data, Bundle bundle);
}
