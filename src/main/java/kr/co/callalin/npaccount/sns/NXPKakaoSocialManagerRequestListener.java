package kr.co.callalin.npaccount.sns;

import android.app.Activity;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;

// Request callback that hands its captured values and the request result to NXPKakaoSocialManager.
public final class NXPKakaoSocialManagerRequestListener implements NXToyRequestListener {

    public final NXPKakaoSocialManager manager;
    /**
     * freshLogin is stored and forwarded untouched; this class never reads it.
     */
    public final boolean freshLogin;
    public final NXPKakao kakao;
    public final Activity activity;
    public final NXPCreateKakaoGuildChatListener listener;
    public final NXToyLocaleManager localeManager;
    public final String worldId;
    public final String guildId;
    public final String guildName;
    public final String guildImageUrl;
    public final String guildDescription;
    public final String characterId;
    public final String characterName;
    public final String token;

    /**
     * Parameter order differs from NXPKakaoSocialManagerAuthListener (freshLogin, kakao and activity
     * come earlier, and there are eight strings), so callers must not copy argument lists between
     * the two constructors.
     */
    public NXPKakaoSocialManagerRequestListener(NXPKakaoSocialManager manager, boolean freshLogin, NXPKakao kakao, Activity activity, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, String worldId, String guildId, String guildName, String guildImageUrl, String guildDescription, String characterId, String characterName, String token) {
        this.manager = manager;
        this.freshLogin = freshLogin;
        this.kakao = kakao;
        this.activity = activity;
        this.listener = listener;
        this.localeManager = localeManager;
        this.worldId = worldId;
        this.guildId = guildId;
        this.guildName = guildName;
        this.guildImageUrl = guildImageUrl;
        this.guildDescription = guildDescription;
        this.characterId = characterId;
        this.characterName = characterName;
        this.token = token;
    }

    @Override
    public final void onComplete(NXToyResult result) {
        // Arguments follow the constructor order with result appended last; the eight strings
        // share one type, so a misordered pair would compile and pass silently.
        NXPKakaoSocialManager.handleCreateGuildChatRequestResult(this.manager, this.freshLogin, this.kakao, this.activity, this.listener, this.localeManager, this.worldId, this.guildId, this.guildName, this.guildImageUrl, this.guildDescription, this.characterId, this.characterName, this.token, result);
    }
}
