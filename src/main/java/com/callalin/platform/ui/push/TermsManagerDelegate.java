/*
 * Declares the terms-agreement steps: submitting agreed terms without updating the ToyToken, and
 * showing an agreement dialog built from a terms list and a base terms list, each reporting an
 * NUIError through its callback.
 */
package com.callalin.platform.ui.push;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.platform.ui.model.NUIError;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface TermsManagerDelegate {
	void agreeTermsWithoutUpdateToyToken(@NotNull Context context, @NotNull List<NXToyTerm> agreedTermsList, Function1<? super NUIError, Unit> callback);

	void showTermsAgreementFromPolicyDialog(@NotNull Activity currentActivity, @NotNull List<NXToyTerm> termsList, @NotNull List<NXToyTerm> baseTermsList, @NotNull Function1<? super NUIError, Unit> callback);
}
