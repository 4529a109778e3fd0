/*
 * Declares the in-app store operations that a billing implementation provides: setup, payment,
 * restore, product lookup, purchasability checks, purchase completion, a store review prompt and
 * store-management screens. Every result comes back through a Kotlin Function1 listener whose Unit
 * return carries nothing. Thread annotations mark the product lookup, purchasable-item check and
 * finish calls for worker threads, and opening payment-method management for the main thread.
 */
package kr.co.callalin.npaccount.store;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIRestoreParams;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;

public interface NPStoreInterface {
    void initializeIAP(@NonNull Context context);
    /**
     * This restore accepts a null activity and a null restore info, plus a boolean flag that the
     * caller supplies; the other overload takes NUIRestoreParams, which must not be null.
     */
    void restore(@Nullable Activity activity, @Nullable NXPRestoreInfo restoreInfo, boolean byLoginSuccess, @NonNull Function1<? super NXToyBillingResult, Unit> listener);

    void setOutOfAppPurchaseObserver(@NonNull Context context, @NonNull NXPBillingOutOfAppPurchasesObserver outOfAppPurchasesObserver);

    /**
     * There are three payment entry points: this one, a V2 variant, and an overload that takes the
     * platform UI parameter model. Java picks the overload by the static type of the second
     * argument.
     */
    void requestPayment(@NonNull Activity activity, @NonNull NXPPaymentInfo payment, @NonNull Function1<? super NXToyBillingResult, Unit> listener);

    void requestPaymentV2(@NonNull Activity activity, @NonNull NXPPaymentInfoV2 payment, @NonNull Function1<? super NXToyBillingResult, Unit> listener);

    void requestPayment(@NonNull Activity activity, @NonNull NUIPaymentParams params, @NonNull Function1<? super NXToyBillingResult, Unit> listener);

    void restore(@Nullable Activity activity, @NonNull NUIRestoreParams params, @NonNull Function1<? super NXToyBillingResult, Unit> listener);

    void requestStoreReview(@NonNull Activity activity);

    @WorkerThread
    void requestProduct(@NonNull Context context, @NonNull List<String> productIds, @NonNull Function1<? super NXToyRequestProductsResult, Unit> listener);

    @WorkerThread
    void checkPurchasableItem(@NonNull String tierCode, @NonNull Function1<? super NXToyBillingCheckPurchasableItemResult, Unit> listener);

    @WorkerThread
    void finish(@NonNull String purchaseToken, @NonNull Function1<? super NXToyBillingResult, Unit> listener);

    @MainThread
    void openPaymentMethodsManagement(@NonNull Activity activity);

    /**
     * The subscription ID may be null, so implementations must handle the case where no
     * subscription is given.
     */
    void openSubscriptionManagement(@NonNull Activity activity, @Nullable String subscriptionId);
}
