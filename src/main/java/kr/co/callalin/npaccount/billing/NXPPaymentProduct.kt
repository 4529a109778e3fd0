/*
 * One line of a payment; a product whose quantity is never set counts as one.
 */
package kr.co.callalin.npaccount.billing

/**
 * A product of a payment and how many of it.
 */
class NXPPaymentProduct {
    var productId: String = ""
    var quantity: Int = 1
}
