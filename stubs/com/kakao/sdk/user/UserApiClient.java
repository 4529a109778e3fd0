package com.kakao.sdk.user;

import android.content.Context;

/**
 * Stand-in for the Kakao SDK's user client, a sign-in service that is not rebuilt here. Its login
 * answers as the user's choice would: cancelled, unless a test's own call to signInAs names the
 * account the user signs in with, which gets a fresh access token.
 */
public final class UserApiClient {

    /** Gets the access token, or null with the error. */
    public interface LoginCallback {
        void onResult(String token, Throwable error);
    }

    private static final UserApiClient instance = new UserApiClient();

    private String account;
    private String accessToken;
    private int logins;

    public static UserApiClient getInstance() {
        return instance;
    }

    /** The account the user signs in with next; null cancels. */
    public synchronized void signInAs(String account) {
        this.account = account;
    }

    public synchronized void loginWithKakaoAccount(Context context, LoginCallback callback) {
        if (account == null) {
            // Reports a cancel as IllegalStateException, while the Kakao SDK reports it as a
            // ClientError whose cause is Cancelled.
            callback.onResult(null, new IllegalStateException("The user cancelled the Kakao login"));
            return;
        }
        accessToken = "kakao-" + account + "-" + (++logins);
        callback.onResult(accessToken, null);
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void logout() {
        accessToken = null;
    }
}
