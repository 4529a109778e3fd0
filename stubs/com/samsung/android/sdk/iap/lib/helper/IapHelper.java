package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Samsung IAP helper (the Galaxy Store billing service is not rebuilt here). It
 * returns a product for each id asked for and ends each payment as cancelled by the user: it
 * answers unpaid. Only a test's own call to {@link #payNextPayment()} makes the next payment paid;
 * paid items stay owned until consumed.
 */
public class IapHelper {
    private static final ArrayList<OwnedProductVo> owned = new ArrayList<>();
    private static boolean payNext;
    private static boolean failNextOwnedList;

    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    /** For tests only: the next payment ends paid. */
    public static void payNextPayment() {
        payNext = true;
    }

    /** For tests only: the next owned-list query fails, as with no network. */
    public static void failNextOwnedList() {
        failNextOwnedList = true;
    }

    /**
     * Makes a new helper on every call, unlike the SDK's single shared instance; owned items and
     * the test switches are static, so all helpers share them.
     */
    public static IapHelper getInstance(Context context) {
        return new IapHelper();
    }

    /**
     * The mode is kept but never read, so test and production answer alike.
     */
    public void setOperationMode(HelperDefine.OperationMode operationMode) {
        mode = operationMode;
    }

    /**
     * Answers at once with a fixed price for each id and never asks the store.
     */
    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        for (String id : productIds.split(",")) {
            if (!id.trim().isEmpty()) {
                products.add(new ProductVo(id.trim(), "1,000 KRW"));
            }
        }
        listener.onGetProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), products);
    }

    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        if (!payNext) {
            listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null);
            return true;
        }
        payNext = false;
        PurchaseVo purchase = new PurchaseVo(itemId, UUID.randomUUID().toString(), passThroughParam);
        synchronized (owned) {
            owned.add(new OwnedProductVo(purchase));
        }
        listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), purchase);
        return true;
    }

    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        boolean removed;
        synchronized (owned) {
            removed = owned.removeIf(item -> item.getPurchaseId().equals(purchaseIds));
        }
        listener.onConsumePurchasedItems(removed ? new ErrorVo(HelperDefine.IAP_ERROR_NONE, "")
                : new ErrorVo(HelperDefine.IAP_ERROR_ITEM_NOT_OWNED, "Not owned: " + purchaseIds), new ArrayList<>());
        return true;
    }

    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        if (failNextOwnedList) {
            failNextOwnedList = false;
            listener.onGetOwnedProducts(new ErrorVo(HelperDefine.IAP_ERROR_NETWORK_NOT_AVAILABLE, "Network not available"), null);
            return true;
        }
        ArrayList<OwnedProductVo> items;
        synchronized (owned) {
            items = new ArrayList<>(owned);
        }
        listener.onGetOwnedProducts(new ErrorVo(HelperDefine.IAP_ERROR_NONE, ""), items);
        return true;
    }

    /**
     * Does nothing, while the SDK's dispose releases its binding to the store service.
     */
    public void dispose() {
    }
}
