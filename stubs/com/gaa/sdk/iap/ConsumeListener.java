package com.gaa.sdk.iap;

/** Stand-in for the OneStore SDK listener of the same name. */
public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
