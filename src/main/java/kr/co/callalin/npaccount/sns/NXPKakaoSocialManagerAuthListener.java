/*
 * Holds the values of one guild chat creation request as a fixed set of final fields until the
 * auth step reports back. One static call on NXPKakaoSocialManager then receives those values plus
 * the auth code, message and bundle, so the manager does all the work.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;

// Auth callback that hands its captured values and the auth result to NXPKakaoSocialManager.
public final class NXPKakaoSocialManagerAuthListener implements NPAuthListener {

    public final NXPKakaoSocialManager manager;
    public final NXPCreateKakaoGuildChatListener listener;
    public final NXToyLocaleManager localeManager;
    public final Activity activity;
    public final NXPKakao kakao;
    public final String worldId;
    public final String guildId;
    public final String guildName;
    public final String guildImageUrl;
    public final String guildDescription;
    public final String characterId;
    public final String characterName;

    /**
     * The arguments run in the same order that onResult passes them on. Reordering one means
     * reordering the other, because the seven strings share a type and a swap would still compile.
     */
    public NXPKakaoSocialManagerAuthListener(NXPKakaoSocialManager manager, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, Activity activity, NXPKakao kakao, String worldId, String guildId, String guildName, String guildImageUrl, String guildDescription, String characterId, String characterName) {
        this.manager = manager;
        this.listener = listener;
        this.localeManager = localeManager;
        this.activity = activity;
        this.kakao = kakao;
        this.worldId = worldId;
        this.guildId = guildId;
        this.guildName = guildName;
        this.guildImageUrl = guildImageUrl;
        this.guildDescription = guildDescription;
        this.characterId = characterId;
        this.characterName = characterName;
    }

    @Override
    public final void onResult(int code, String message, Bundle bundle) {
        // Null or empty values are not checked here and are forwarded as captured, followed by the
        // unchanged auth code, message and bundle.
        NXPKakaoSocialManager.handleCreateGuildChatAuthResult(this.manager, this.listener, this.localeManager, this.activity, this.kakao, this.worldId, this.guildId, this.guildName, this.guildImageUrl, this.guildDescription, this.characterId, this.characterName, code, message, bundle);
    }
}
