/*
 * Declares reading and writing of push policies, each reporting through a callback whose first
 * argument is an NUIError.
 */
package com.callalin.platform.ui.push.interfaces;

import android.content.Context;

import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.push.NUIPushPolicies;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 푸시 설정을 제어하기 위한 인터페이스입니다.
 */
public interface NUIPushSetting {

    void getPolicy(Context applicationContext, Function2<? super NUIError, ? super NUIPushPolicies, Unit> callback);

    /**
     * Writing also takes a token type string along with the policies.
     */
    void setPolicy(Context applicationContext, NUIPushPolicies pushPolicies, String tokenType, Function1<? super NUIError, Unit> callback);
}
