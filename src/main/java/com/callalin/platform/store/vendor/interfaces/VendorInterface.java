/*
 * Callback-based contract that a store vendor implements, and StoreManager is one implementation.
 * Every operation answers through a callback instead of returning a value. Most result callbacks
 * pair a value with a nullable Error rather than having separate success and failure methods.
 */
package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.store.billing.Error;

import java.util.List;

/**
 * A store's billing as the legacy store calls it: each call answers its callback.
 */
public interface VendorInterface {
    /**
     * Unlike the others, a failure here gets the code, message and description as separate values
     * instead of an Error.
     */
    interface IABInitCallback {
        void onSuccess();
        void onFailedToRequest(int errorCode, String message, String description);
    }

    interface IABPurchasableProductCallback {
        void onResult(@Nullable ProductInterface product, @Nullable Error error);
    }

    interface IABPurchaseCallback {
        void onSuccess(@NonNull PurchaseInterface purchase);
        void onFailed(@NonNull Error error);
    }

    interface IABConsumeCallback {
        void onSuccess();
        void onFailed(@NonNull Error error);
    }

    interface IABProductDetailsCallback {
        /**
         * products is NonNull, so a failure still passes a list, with error set.
         */
        void onResult(@NonNull List<ProductInterface> products, @Nullable Error error);
    }

    interface IABQueryPurchasesCallback {
        /**
         * There is no error channel here; callers get only a list.
         */
        void onResult(@NonNull List<PurchaseInterface> purchases);
    }

    void initializeIAB(Context context, String gameUserKey, @NonNull IABInitCallback iabCallback);

    void checkPurchasableProduct(@NonNull String sku, @NonNull IABPurchasableProductCallback callback);

    void purchaseProduct(@NonNull Activity activity, @NonNull String productId, int quantity, String stampId, String gameUserKey, @NonNull IABPurchaseCallback purchaseCallback);

    /**
     * The callback may be null when the caller does not need the outcome.
     */
    void consumeProduct(@NonNull String purchaseToken, @Nullable IABConsumeCallback consumeCallback);

    void requestProductDetails(@NonNull List<String> productIdList, @NonNull IABProductDetailsCallback queryProductDetailsCallback);

    void dispose();

    String getStoreType();

    boolean isReadyVendor();

    boolean isNotReadyVendor();

    boolean isAvailableMultiQuantityPayment();

    boolean isPromotionPurchase(@NonNull PurchaseInterface iabPurchase);

    void queryPurchases(@NonNull IABQueryPurchasesCallback queryPurchasesCallback);

    /**
     * Returns the stamp id carried in a purchase's payload, or null.
     */
    String getStampIdFromDeveloperPayload(String developerPayload);
}
