/*
 * Declares the policy and consent operations that a push settings screen delegates to its host:
 * reading the policy list, matching policies against login terms, and adding or removing
 * phone-number and email consents. Each callback takes an NUIError as its first argument, while
 * the two methods that look up terms lists return their results directly.
 */
package com.callalin.platform.ui.push;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.ui.model.NUIError;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public interface PolicyManagerDelegate {

	void getPhoneNumberAfterGrantPermission(@NotNull Activity currentActivity, @NotNull Function2<? super NUIError, ? super String, Unit> callback);

	void getPolicyListV2(@NotNull Context context, @NotNull Function2<? super NUIError, ? super List<NXPPolicy>, Unit> callback);

	int getPolicyStatus(@NotNull List<NXToyTerm> loginTermsList, @NotNull NXPPolicy policy);

	@NotNull List<NXToyTerm> getPolicyTermsListFromLoginTermsList(@NotNull List<NXToyTerm> loginTermsList, @NotNull NXPPolicy policy);

	void showPermissionNoticeDialog(@NotNull Activity currentActivity, @NotNull Function1<? super NUIError, Unit> callback);

	/**
	 * The callback carries an error plus three integers, and all four phone-number and email put
	 * and delete calls use this same shape.
	 */
	void putPhoneNumberPolicy(@NotNull String token, @NotNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> callback);

	void deletePhoneNumberPolicy(@NotNull String token, @NotNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> callback);

	void putEmailPolicy(@NotNull String token, @NotNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> callback);

	void deleteEmailPolicy(@NotNull String token, @NotNull Function4<? super NUIError, ? super Integer, ? super Integer, ? super Integer, Unit> callback);

	void setPushPolicy(@NotNull Context context, NUIPushPolicies pushPolicies, Function1<? super NUIError, Unit> callback);
}
