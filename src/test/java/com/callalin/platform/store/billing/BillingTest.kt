/*
 * Exercises the legacy Billing calls against the stamp server as a signed-in, initialized user:
 * product lookup, per-item country checks, payment rules, the issue, verify and deliver path,
 * restore and finish, and simulated payment. pay waits by advancing the clock because stamp
 * polling runs on it, while the other calls return through answer.
 */
package com.callalin.platform.store.billing

import com.callalin.platform.store.LegacyStoreTestBase
import com.callalin.platform.store.NexonStore
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The legacy Billing calls as a game makes them, through the Samsung stand-in (a test's own call
 * makes a payment paid) and the stand-in stamp server.
 */
@RunWith(RobolectricTestRunner::class)
class BillingTest : LegacyStoreTestBase() {
    private fun pay(info: PaymentInfo): Transaction {
        var paid: Transaction? = null
        Billing.requestPayment(info, activity, false) { paid = it }
        awaitPolling { paid != null }
        return paid!!
    }

    /**
     * One user, each id with quantity 1; gem() with no ids gives an empty product list.
     */
    private fun gem(vararg ids: String) = PaymentInfo("70001", ids.map { PaymentProduct(it, 1) })

    @Test
    fun productsComeFromTheVendorWithThoseItDidNotReturn() {
        signIn()
        assertNull(initialize())
        val products = answer<List<Product>> { done ->
            Billing.requestProducts(listOf(" gem_10", "gem_10", "gem_100 "), false) { items, _ -> done(items) }
        }
        assertEquals(setOf("gem_10", "gem_100"), products.map { it.productId }.toSet())
        assertEquals("1,000 KRW", products.first().localizedPrice)

        // A blank id alone leaves nothing to ask for, and the answer is 7102.
        val none = answer<Error?> { done -> Billing.requestProducts(listOf(" "), false) { _, error -> done(error) } }
        assertEquals(7102, none!!.code)
    }

    @Test
    fun checkPurchasableItemAnswersTheCountryCheckPerItem() {
        signIn()
        assertNull(initialize())
        // The stamp server now marks gem_100 as not purchasable; each item gets its own check.
        server.stamp.unpurchasableItems.add("gem_100")
        val open = answer<StoreItem?> { done -> Billing.checkPurchasableItem("kartdrift-android", "70001", "gem_10") { item, _ -> done(item) } }
        assertEquals(StoreItem("gem_10", true), open)
        // The check sends the user id in its body.
        assertEquals("70001", body("/stamp/check/country").getString("userId"))
        val closed = answer<StoreItem?> { done -> Billing.checkPurchasableItem("kartdrift-android", "70001", "gem_100") { item, _ -> done(item) } }
        assertEquals(StoreItem("gem_100", false), closed)
    }

    @Test
    fun paymentIsRejectedServerlessUnderDelivery2WithManyProductsOrNone() {
        signIn()
        assertNull(initialize())
        val serverless = PaymentInfo("70001", listOf(PaymentProduct("gem_10", 1)), isServerless = true)
        // Each rule fails before anything is issued, as no /stamp/issue request is made:
        // serverless gives 7002, two products 7004, none 7102.
        assertEquals(7002, pay(serverless).error.code)
        assertEquals(7004, pay(gem("gem_10", "gem_100")).error.code)
        assertEquals(7102, pay(gem()).error.code)
        assertEquals(0, server.requests.count { it.path == "/stamp/issue" })
    }

    @Test
    fun paidPaymentIsIssuedVerifiedAndDeliveredElseItAnswersItsError() {
        signIn()
        assertNull(initialize())
        // No payNextPayment here, so the vendor doesn't pay and the result is Failed with 7201.
        val cancelled = pay(gem("gem_10"))
        assertEquals(Transaction.State.Failed to 7201, cancelled.state to cancelled.error.code)

        IapHelper.payNextPayment()
        val paid = pay(gem("gem_10"))
        assertNull(paid.error)
        assertEquals(Transaction.State.Finished, paid.state)
        // After delivery the stamp's tx_status is 50 and its token is the transaction's.
        assertEquals(50, server.stamp.stamps.getValue(paid.stampId).getInt("tx_status"))
        assertEquals(paid.stampToken, server.stamp.stamps.getValue(paid.stampId).getString("stamp_token"))

        // With the server answering delivered status 92, a paid payment ends Failed with a refund
        // description.
        server.stamp.deliveredStatus = 92
        IapHelper.payNextPayment()
        val refunded = pay(gem("gem_10"))
        assertEquals(Transaction.State.Failed to "Refunded transaction.", refunded.state to refunded.error.description)
    }

    @Test
    fun restoreReportsTheStampsLeftUndeliveredAndFinishFinishesByToken() {
        signIn()
        assertNull(initialize())
        // A stamp at tx_status 40 for this user; restore reports it as Verified.
        server.stamp.stamps["stamp-9"] = JSONObject().put("stamp_id", "stamp-9").put("user_id", "70001")
            .put("product_id", "gem_10").put("quantity", 1).put("tx_status", 40).put("stamp_token", "token-9")
        val restored = answer<List<Transaction>> { done -> Billing.restore(activity, RestoreInfo("70001"), true, false) { done(it) } }
        val undelivered = restored.single { it.stampId == "stamp-9" }
        assertEquals(Transaction.State.Verified to "gem_10", undelivered.state to undelivered.paymentProductList.single().productId)

        // finish looks the stamp up by token and moves it to 50; an unknown token gives 7111.
        val finished = answer<Transaction> { done -> Billing.finish("token-9") { done(it) } }
        assertEquals(Transaction.State.Finished, finished.state)
        assertEquals(50, server.stamp.stamps.getValue("stamp-9").getInt("tx_status"))
        val unknown = answer<Transaction> { done -> Billing.finish("token-0") { done(it) } }
        assertEquals(Transaction.State.Failed to 7111, unknown.state to unknown.error.code)
    }

    @Test
    fun simulatedPaymentRunsOnGoogleOnly() {
        signIn()
        assertNull(initialize())
        // Under the first store type the simulated payment is refused with 7303.
        val samsung = answer<Transaction> { done -> Billing.simulatePayment(activity, "gem_10", true) { done(it) } }
        assertEquals(Transaction.State.Failed to 7303, samsung.state to samsung.error.code)

        // dispose and storeType reset the store and its vendor, so the next call runs under the
        // other type, which fails with 7204 instead.
        NexonStore.dispose()
        storeType("google")
        val google = answer<Transaction> { done -> Billing.simulatePayment(activity, "gem_10", false) { done(it) } }
        assertEquals(Transaction.State.Failed to 7204, google.state to google.error.code)
    }
}
