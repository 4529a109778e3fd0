package com.gaa.sdk.iap;

/** Stand-in for the OneStore SDK listener of the same name. */
public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult iapResult, java.util.List<PurchaseData> purchases);
}
