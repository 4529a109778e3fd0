package com.gaa.sdk.iap;

/**
 * Stand-in for a OneStore product: its id, title and price.
 */
public class ProductDetail {
    private final String productId;
    private final String price;

    public ProductDetail(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Gives the product id as the title, while the OneStore SDK gives the title set for the
     * product in the store.
     */
    public String getTitle() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "ProductDetail(" + productId + ", " + price + ")";
    }
}
