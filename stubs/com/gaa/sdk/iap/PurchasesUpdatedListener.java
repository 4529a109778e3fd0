package com.gaa.sdk.iap;

/** Stand-in for the OneStore SDK listener of the same name. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult iapResult, java.util.List<PurchaseData> purchases);
}
