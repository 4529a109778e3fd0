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
     * flag is stored and forwarded untouched; this class never reads it.
     */
    public final boolean flag;
    public final NXPKakao kakao;
    public final Activity activity;
    public final NXPCreateKakaoGuildChatListener listener;
    public final NXToyLocaleManager localeManager;
    public final String firstString;
    public final String secondString;
    public final String thirdString;
    public final String fourthString;
    public final String fifthString;
    public final String sixthString;
    public final String seventhString;
    public final String eighthString;

    /**
     * Parameter order differs from NXPKakaoSocialManagerAuthListener (flag, kakao and activity
     * come earlier, and there are eight strings), so callers must not copy argument lists between
     * the two constructors.
     */
    public NXPKakaoSocialManagerRequestListener(NXPKakaoSocialManager manager, boolean flag, NXPKakao kakao, Activity activity, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, String firstString, String secondString, String thirdString, String fourthString, String fifthString, String sixthString, String seventhString, String eighthString) {
        this.manager = manager;
        this.flag = flag;
        this.kakao = kakao;
        this.activity = activity;
        this.listener = listener;
        this.localeManager = localeManager;
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.fourthString = fourthString;
        this.fifthString = fifthString;
        this.sixthString = sixthString;
        this.seventhString = seventhString;
        this.eighthString = eighthString;
    }

    @Override
    public final void onComplete(NXToyResult result) {
        // Arguments follow the constructor order with result appended last; the eight strings
        // share one type, so a misordered pair would compile and pass silently.
        NXPKakaoSocialManager.handleCreateGuildChatRequestResult(this.manager, this.flag, this.kakao, this.activity, this.listener, this.localeManager, this.firstString, this.secondString, this.thirdString, this.fourthString, this.fifthString, this.sixthString, this.seventhString, this.eighthString, result);
    }
}
