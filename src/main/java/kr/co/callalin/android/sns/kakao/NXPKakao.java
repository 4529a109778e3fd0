/*
 * A single shared object wraps the Kakao UserApiClient. Connection state and the token come from
 * the same getter, login reports through an NPAuthListener with a result code and a token bundle,
 * and logout gives no answer.
 */
package kr.co.callalin.android.sns.kakao;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.kakao.sdk.user.UserApiClient;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * The Kakao account that the SDK's Kakao calls use: it signs in through the Kakao SDK and keeps
 * the access token.
 */
public class NXPKakao {
    public static final String KEY_ACCESS_TOKEN = "accessToken";

    /**
     * Created eagerly when the class loads, and the only instance.
     */
    private static final NXPKakao instance = new NXPKakao();

    public static NXPKakao getInstance() {
        return instance;
    }

    /**
     * Connected means the token getter below answers non-null.
     */
    public boolean isConnected() {
        return UserApiClient.getInstance().getAccessToken() != null;
    }

    public String getAccessToken() {
        return UserApiClient.getInstance().getAccessToken();
    }

    /** Signs in; the listener gets SUCCESS with the access token, or the Kakao SDK's error. */
    public void login(Activity activity, NPAuthListener listener) {
        UserApiClient.getInstance().loginWithKakaoAccount(activity, (token, error) -> {
            // With no token, the result is KAKAO_LOGIN_FAILED with the error's message, or "" when
            // there is no error, and no bundle. The listener is called without a null check, so it
            // must not be null.
            if (token == null) {
                listener.onResult(NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode(),
                        error == null ? "" : error.getMessage(), null);
                return;
            }
            Bundle bundle = new Bundle();
            // The token is stored under KEY_ACCESS_TOKEN ("accessToken").
            bundle.putString(KEY_ACCESS_TOKEN, token);
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        });
    }

    public void logout() {
        UserApiClient.getInstance().logout();
    }
}
