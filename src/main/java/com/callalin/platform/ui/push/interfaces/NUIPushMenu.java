package com.callalin.platform.ui.push.interfaces;

import android.app.Activity;

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.push.NUIPushMenuOption;
import com.callalin.platform.ui.push.PolicyManagerDelegate;
import com.callalin.platform.ui.push.TermsManagerDelegate;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Push 설정 변경 화면을 제어하기 위한 인터페이스입니다.
 */
public interface NUIPushMenu {

    /**
     * Push 설정 변경 화면을 열기 위한 메소드입니다.
     *
     * @param pushMenuActBtnOption 닫기 버튼 종류 option 값을 받습니다.
     * @param callback 화면닫힐 때 호출됨, 에러값을 받을 수 있음.
     */
    void showMenu(@NotNull Activity currentActivity, NUIPushSetting pushSetting, PolicyManagerDelegate policyManagerDelegate, TermsManagerDelegate termsManagerDelegate, NXPAuthenticationEnvironment authenticationEnvironment, NUIPushMenuOption pushMenuActBtnOption, Function1<? super NUIError, Unit> callback);
}
