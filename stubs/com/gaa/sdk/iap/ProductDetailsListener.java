package com.gaa.sdk.iap;

/** Stand-in for the OneStore SDK listener of the same name. */
public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult iapResult, java.util.List<ProductDetail> productDetails);
}
