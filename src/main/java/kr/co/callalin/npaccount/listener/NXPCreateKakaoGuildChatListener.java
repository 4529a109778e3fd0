/*
 * Callback for NXPKakaoSocialManager.createGuildChat, given either the Kakao login's failure or
 * the server's result.
 */
package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of creating a guild's Kakao chat.
 */
public interface NXPCreateKakaoGuildChatListener {
    void onResult(NXToyResult result);
}
