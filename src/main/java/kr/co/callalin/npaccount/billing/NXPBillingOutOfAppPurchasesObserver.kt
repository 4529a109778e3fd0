/*
 * Declared as a fun interface, so a Kotlin lambda can stand in for the observer.
 */
package kr.co.callalin.npaccount.billing

/**
 * Told when a purchase made outside the game (in the store, on another device) waits to be
 * restored.
 */
fun interface NXPBillingOutOfAppPurchasesObserver {
    fun onUpdated()
}
