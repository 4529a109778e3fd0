package com.gaa.sdk.iap;

/** Stand-in for the OneStore SDK listener of the same name. */
public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);
    void onServiceDisconnected();
}
