/*
 * Holds a product id and the quantity to buy; the quantity stays 1 when the empty constructor is
 * used.
 */
package com.callalin.platform.store.billing;

/**
 * A product to pay for, and how many.
 */
public class PaymentProduct {
    public String productId;
    public int quantity = 1;

    public PaymentProduct() {
    }

    public PaymentProduct(String productId, int quantity) {
        this.productId = productId;
        this.quantity = quantity;
    }
}
