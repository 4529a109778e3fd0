package com.gaa.sdk.iap;

/**
 * Stand-in for a OneStore purchase; state 0 is purchased.
 */
public class PurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int quantity;

    public PurchaseData(String productId, String purchaseToken, String developerPayload, int quantity) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.quantity = quantity;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Fixed, whatever the purchase, while the OneStore SDK reports each purchase's own state.
     */
    public int getPurchaseState() {
        return 0;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + purchaseToken
                + "\",\"developerPayload\":\"" + developerPayload + "\",\"quantity\":" + quantity + "}";
    }

    @Override
    public String toString() {
        return getOriginalJson();
    }
}
