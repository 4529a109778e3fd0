/*
 * Creates a guild's Kakao chat through a short chain of callbacks. createGuildChat sends the
 * request at once when Kakao is connected and logs in first when it is not. The two static
 * handlers take a login's or a request's outcome together with exactly the arguments the two
 * listener classes are built with, so every step can rebuild the same request. The freshLogin flag
 * is true whenever the token came from a login in this chain, which limits the token renewal to
 * one.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.R;

import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;

/**
 * The game's Kakao social calls: creating a guild's Kakao chat with the leader's Kakao account.
 * The seven strings are, in order, the world id, guild id, guild name, guild image URL, guild
 * description, character id and character name; the eighth is the Kakao access token.
 */
public class NXPKakaoSocialManager {

    /**
     * One shared instance that keeps no per-call state; that state travels in the listeners'
     * constructor arguments instead.
     */
    private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();

    public static NXPKakaoSocialManager getInstance() {
        return instance;
    }

    /**
     * Creates the guild's chat; signs in to Kakao first when not signed in.
     */
    public void createGuildChat(Activity activity, String worldId, String guildId, String guildName, String guildImageUrl,
                                String guildDescription, String characterId, String characterName,
                                NXPCreateKakaoGuildChatListener listener) {
        NXPKakao kakao = NXPKakao.getInstance();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
        // A connected session reuses the stored token, which the server may refuse, so the request
        // goes with freshLogin false to leave room for one renewal.
        if (kakao.isConnected()) {
            requestCreateGuildChat(false, kakao, activity, listener, localeManager, worldId, guildId, guildName,
                    guildImageUrl, guildDescription, characterId, characterName);
        } else {
            // The auth listener gets every argument, so the request can be built after the login
            // answers.
            kakao.login(activity, new NXPKakaoSocialManagerAuthListener(this, listener, localeManager, activity, kakao,
                    worldId, guildId, guildName, guildImageUrl, guildDescription, characterId, characterName));
        }
    }

    /**
     * The request listener's flag tells that the token is a fresh login's, so it is not retried.
     */
    private void requestCreateGuildChat(boolean freshLogin, NXPKakao kakao, Activity activity,
                                        NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager,
                                        String worldId, String guildId, String guildName, String guildImageUrl,
                                        String guildDescription, String characterId, String characterName) {
        // Read at send time, so after a login it is the new token.
        String token = kakao.getAccessToken();
        NXToyRequestPostman.getInstance().postRequest(
                new NXPCreateKakaoGuildChatRequest(worldId, guildId, guildName, guildImageUrl, guildDescription,
                        characterId, characterName, token),
                new NXPKakaoSocialManagerRequestListener(this, freshLogin, kakao, activity, listener, localeManager,
                        worldId, guildId, guildName, guildImageUrl, guildDescription, characterId, characterName, token));
    }

    /** A failed login ends the call with its error; a successful one sends the request. */
    static void handleCreateGuildChatAuthResult(NXPKakaoSocialManager manager, NXPCreateKakaoGuildChatListener listener,
                                                NXToyLocaleManager localeManager, Activity activity, NXPKakao kakao,
                                                String worldId, String guildId, String guildName, String guildImageUrl,
                                                String guildDescription, String characterId, String characterName,
                                                int code, String message, Bundle bundle) {
        // Any code but SUCCESS ends the call: the listener gets that code, the localized
        // login-failure text and Kakao's message as detail, and nothing is sent.
        if (code != NXToyErrorCode.SUCCESS.getCode()) {
            listener.onResult(new NXToyResult(code, localeManager.getString(R.string.npres_kakao_login_fail), message));
            return;
        }
        // The token now comes from this login, so the request goes with freshLogin true and will
        // not be renewed again.
        manager.requestCreateGuildChat(true, kakao, activity, listener, localeManager, worldId, guildId, guildName,
                guildImageUrl, guildDescription, characterId, characterName);
    }

    /**
     * A token the server no longer takes is renewed by one fresh login and the request sent again;
     * any other result goes to the listener.
     */
    static void handleCreateGuildChatRequestResult(NXPKakaoSocialManager manager, boolean freshLogin, NXPKakao kakao,
                                                   Activity activity, NXPCreateKakaoGuildChatListener listener,
                                                   NXToyLocaleManager localeManager, String worldId, String guildId,
                                                   String guildName, String guildImageUrl, String guildDescription,
                                                   String characterId, String characterName, String token,
                                                   NXToyResult result) {
        // Renewal happens only when the server rejects the token and the token was not just
        // fetched. For example, if a stored token is refused, a logout, a login and a resend with
        // freshLogin true follow; if that token is refused too, this test fails and the listener
        // gets the rejection.
        if (result.errorCode == NXToyErrorCode.KAKAO_TOKEN_NOT_VALID.getCode() && !freshLogin) {
            kakao.logout();
            // The new login goes through the same auth listener as a first login, so on success
            // the request is sent again.
            kakao.login(activity, new NXPKakaoSocialManagerAuthListener(manager, listener, localeManager, activity, kakao,
                    worldId, guildId, guildName, guildImageUrl, guildDescription, characterId, characterName));
            return;
        }
        listener.onResult(result);
    }
}
