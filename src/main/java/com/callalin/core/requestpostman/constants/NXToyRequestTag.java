/*
 * Tags a result with a fixed code from getValue; for example, BillingRestore gives 302.
 */
package com.callalin.core.requestpostman.constants;

/**
 * Which request a result answers.
 */
public enum NXToyRequestTag {
    Login(101),
    BillingPayment(301),
    BillingRestore(302),
    BillingFinish(303);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
