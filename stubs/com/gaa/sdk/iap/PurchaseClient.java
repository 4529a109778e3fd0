package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the OneStore billing client (the OneStore billing service is not rebuilt here). It
 * connects, returns a product for each id asked for, and ends each purchase as cancelled by the
 * user: it answers unpaid. Only a test's own call to {@link #payNextPurchase()} makes the next
 * purchase paid; purchases stay owned until consumed.
 */
public class PurchaseClient {
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static boolean payNext;

    private final PurchasesUpdatedListener listener;
    private int connectionState;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase ends paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return connectionState == 2;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Connects at once, always succeeds and calls the listener before returning, while the
     * OneStore SDK first binds to the store's service.
     */
    public void startConnection(PurchaseClientStateListener stateListener) {
        connectionState = 2;
        stateListener.onSetupFinished(new IapResult(IapResult.RESULT_OK, "connected"));
    }

    public void endConnection() {
        connectionState = 3;
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetail> details = new ArrayList<>();
        for (String id : params.productIds) {
            details.add(new ProductDetail(id, "1000"));
        }
        detailsListener.onProductDetailsResponse(new IapResult(IapResult.RESULT_OK, "ok"), details);
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (!payNext) {
            listener.onPurchasesUpdated(new IapResult(IapResult.RESULT_USER_CANCELED, "canceled"), null);
            return;
        }
        payNext = false;
        PurchaseData purchase = new PurchaseData(params.productId, UUID.randomUUID().toString(),
                params.developerPayload, params.quantity);
        owned.add(purchase);
        listener.onPurchasesUpdated(new IapResult(IapResult.RESULT_OK, "paid"), List.of(purchase));
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        boolean removed = owned.remove(params.purchaseData);
        consumeListener.onConsumeResponse(removed ? new IapResult(IapResult.RESULT_OK, "consumed")
                : new IapResult(IapResult.RESULT_ITEM_NOT_OWNED, "not owned"), params.purchaseData);
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener purchasesListener) {
        purchasesListener.onPurchasesResponse(new IapResult(IapResult.RESULT_OK, "ok"), new ArrayList<>(owned));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores the key, while the OneStore SDK uses it to verify purchase signatures.
         */
        public Builder setBase64PublicKey(String publicKey) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }
}
