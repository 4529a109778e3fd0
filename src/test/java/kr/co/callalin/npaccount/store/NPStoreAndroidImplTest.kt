/*
 * Exercises NPStoreAndroidImpl, the store entry point a game calls, against the server's stamp
 * endpoints and the vendor the "storeType" setting names ("samsung", "google" or "one"). A test
 * writes a session and a setting, calls initializeIAP, then makes callback calls through answer().
 * After each test, dispose() resets the store so the next initialize picks its vendor anew. The
 * tests cover product queries, purchasability checks, payments and their stamp states, restore,
 * out-of-app purchases, error mapping, Play management links and review, and the store's
 * test-support client.
 */
package kr.co.callalin.npaccount.store

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.ui.R
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreTestSupportClientInterface
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPRestoreInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The store as a game calls it, through the vendor that the settings name and the stand-in stamp
 * server; only a test's own call makes a vendor payment paid.
 */
@RunWith(RobolectricTestRunner::class)
class NPStoreAndroidImplTest : SdkTestBase() {
    /**
     * A getter, so every use reads the controller's current activity.
     */
    private val activity get() = game.get()

    @After
    fun disposeStore() = NPStoreAndroidImpl.dispose()

    /**
     * Writes a session with the given user id, and initialize makes the session manager load it
     * now rather than at the next SDK start.
     */
    private fun signIn(userId: String = "70001") {
        activity.getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
            .putString("session", """{"userId":"$userId","npsn":1001,"type":9999}""").commit()
        NXToySessionManager.getInstance().initialize(activity)
    }

    /** Points a setting elsewhere, as a game's own settings file would. */
    private fun setting(name: String, value: String) {
        // Reaches NXPApplicationConfigManager's private "config" JSON by reflection and overwrites
        // one key, so later reads of that setting see the new value.
        val config = NXPApplicationConfigManager::class.java.getDeclaredField("config").apply { isAccessible = true }
        (config.get(NXPApplicationConfigManager.getInstance()) as JSONObject).put(name, value)
    }

    private fun startStore(storeType: String) {
        // The setting must be written before initializeIAP, which reads the store type to pick the
        // vendor.
        setting("storeType", storeType)
        NPStoreAndroidImpl.initializeIAP(activity)
    }

    /**
     * Generic await: the callback stores the result, and the main loop runs until it is non-null.
     */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        call { result = it }
        EngineHostExample.awaitMain { result != null }
        return result!!
    }

    /**
     * Parses the body of the latest request to that path as JSON; this throws if no such request
     * was made.
     */
    private fun body(path: String) = JSONObject(String(server.requests.last { it.path == path }.body))

    @Test
    fun initializeEntersTheStampServerAndStartsTheVendorForSignedInUsersOnly() {
        startStore("samsung")
        // No session has been written yet, so the payment is refused with
        // TOYSERVER_AUTH_NOT_VALID.
        val refused = answer { NPStoreAndroidImpl.requestPayment(activity, NXPPaymentInfo("gem_10"), it) }
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, refused.errorCode)

        signIn()
        // The first call after sign-in enters the stamp server; the enter request carries the
        // market type from storeType, the client id and a ticket.
        val products = answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10"), it) }
        assertEquals(0, products.errorCode)
        val enter = body("/stamp/enter")
        assertEquals("samsung", enter.getString("marketType"))
        assertEquals("kartdrift-android", enter.getString("clientId"))
        assertTrue(enter.getString("ticket").startsWith("ttc.ne1."))
        assertTrue(NUIStore.store.vendorInitialized)
    }

    @Test
    fun productsComeFromEachVendorWithThoseTheStoreDidNotReturn() {
        signIn()
        startStore("samsung")
        val samsung = answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10", "gem_100"), it) }
        // The Samsung vendor marks both products valid (1).
        assertEquals(listOf("gem_10" to 1, "gem_100" to 1), samsung.result.products.map { it.productId to it.valid })

        // In the other authentication environment, validity comes from the server's market product
        // list: only gem_10 is listed, so gem_100 comes back as 0. The setting is then set back to
        // KRPC.
        setting("authenticationEnvironment", "GAMANIA")
        server.stamp.marketProducts.add("gem_10")
        val gamania = answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10", "gem_100"), it) }
        assertEquals(listOf("gem_10" to 1, "gem_100" to 0), gamania.result.products.map { it.productId to it.valid })
        setting("authenticationEnvironment", "KRPC")

        // Disposing before the switch makes initializeIAP start the Google vendor fresh.
        NPStoreAndroidImpl.dispose()
        startStore("google")
        val google = answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10"), it) }
        assertEquals("Unavailable in store.", google.errorText)

        NPStoreAndroidImpl.dispose()
        startStore("one")
        val oneStore = answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10"), it) }
        // The "one" vendor fails on its license key, and the reason is in errorDetail rather than
        // errorText.
        assertEquals("Unknown licenseKey.", oneStore.errorDetail)
    }

    @Test
    fun checkPurchasableItemAnswersPerItemWithTheUserAndItemInTheirFields() {
        signIn()
        startStore("samsung")
        // gem_100 is marked unpurchasable on the server; each checkPurchasableItem call answers
        // for one item code only.
        server.stamp.unpurchasableItems.add("gem_100")
        val open = answer { NPStoreAndroidImpl.checkPurchasableItem("gem_10", it) }
        assertEquals("gem_10" to true, open.result.itemCode to open.result.isPurchasable)
        // The check request carries the signed-in user id and the item code in their own fields.
        assertEquals("70001", body("/stamp/check/country").getString("userId"))
        assertEquals("gem_10", body("/stamp/check/country").getString("itemCode"))
        val closed = answer { NPStoreAndroidImpl.checkPurchasableItem("gem_100", it) }
        assertFalse(closed.result.isPurchasable)
    }

    @Test
    fun paidPaymentIsIssuedVerifiedAndDeliveredElseItAnswersItsError() {
        signIn()
        startStore("samsung")
        // With no payNextPayment, the vendor payment is not paid, so the call answers error 7201
        // with one Failed transaction.
        val cancelled = answer { NPStoreAndroidImpl.requestPayment(activity, NXPPaymentInfo("gem_10"), it) }
        assertEquals(7201, cancelled.errorCode)
        assertEquals(NXToyBillingTransaction.State.Failed, cancelled.result.billingTransactions.single().state)

        // payNextPayment makes only the next vendor payment succeed.
        IapHelper.payNextPayment()
        val paid = answer { NPStoreAndroidImpl.requestPayment(activity, NXPPaymentInfo("gem_10"), it) }
        assertEquals(0, paid.errorCode)
        val transaction = paid.result.billingTransactions.single()
        assertEquals(NXToyBillingTransaction.State.Finished, transaction.state)
        // A delivered stamp ends at tx_status 50 on the server, and the purchase data sent to
        // "/stamp/purchase" carries the stamp id as passThroughParam.
        assertEquals(50, server.stamp.stamps.getValue(transaction.stampId!!).getInt("tx_status"))
        assertEquals(transaction.stampId, JSONObject(body("/stamp/purchase").getString("purchaseData")).getString("passThroughParam"))

        // With the server's delivered status set to 92, the next paid payment is answered as a
        // refunded transaction.
        server.stamp.deliveredStatus = 92
        IapHelper.payNextPayment()
        val refunded = answer { NPStoreAndroidImpl.requestPayment(activity, NXPPaymentInfo("gem_10"), it) }
        assertEquals("Refunded transaction.", refunded.errorDetail)
    }

    @Test
    fun restoreReportsTheStampsLeftUndelivered() {
        signIn()
        startStore("samsung")
        // A stamp of this user left at tx_status 40 is undelivered, so restore delivers it and
        // reports one Finished transaction.
        server.stamp.stamps["stamp-9"] = JSONObject().put("stamp_id", "stamp-9").put("user_id", "70001")
            .put("product_id", "gem_10").put("quantity", 1).put("tx_status", 40).put("stamp_token", "token-9")
        val restored = answer { NPStoreAndroidImpl.restore(activity, NXPRestoreInfo(), false, it) }
        assertEquals(0, restored.errorCode)
        val transaction = restored.result.billingTransactions.single()
        assertEquals("stamp-9" to NXToyBillingTransaction.State.Finished, transaction.stampId to transaction.state)

        // A purchase the stamp server never issued fails to restore beside the delivered one.
        IapHelper.payNextPayment()
        // Pays a vendor purchase whose pass-through stamp id the server never issued; stamp-9 is
        // put back to 40 so both show up in the next restore.
        IapHelper.getInstance(activity).startPayment("gem_10", "stamp-unknown") { _, _ -> }
        server.stamp.stamps["stamp-9"]!!.put("tx_status", 40)
        val partial = answer { NPStoreAndroidImpl.restore(activity, NXPRestoreInfo(), false, it) }
        // One failure beside one success answers the partial-failure message, with the Failed
        // transaction listed before the Finished one.
        assertEquals(activity.getString(R.string.npres_store_delivery_partial_failed_message), partial.errorText)
        assertEquals(listOf(NXToyBillingTransaction.State.Failed, NXToyBillingTransaction.State.Finished),
            partial.result.billingTransactions.map { it.state })
    }

    @Test
    fun outOfAppPurchaseTellsTheObserverAfterResume() {
        signIn()
        startStore("google")
        var told = 0
        // The observer counts out-of-app purchases; requestProduct and the idle that follows let
        // the Google vendor start before the purchase is injected.
        NPStoreAndroidImpl.setOutOfAppPurchaseObserver(activity) { told++ }
        answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10"), it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Play Billing hands the vendor a purchase made outside the game, as it does when Play reports one.
        val vendor = NUIVendorHolder.get.vendor
        // Reads the vendor's private billingClientHelper by reflection; it is a
        // PurchasesUpdatedListener, so calling it acts as Play reporting a purchase.
        val helper = vendor.javaClass.getDeclaredField("billingClientHelper").apply { isAccessible = true }.get(vendor)
        val purchase = """{"orderId":"GPA.1","productId":"gem_10","purchaseState":0,"purchaseToken":"token-1","quantity":1}"""
        (helper as PurchasesUpdatedListener).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(purchase, "signature"))
        )
        // The purchase alone does not reach the observer; the pause and resume below, followed by
        // an idle, deliver exactly one call.
        assertEquals(0, told)
        game.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, told)
    }

    @Test
    fun failuresKeepTheirKind() {
        // A stamp answer in the parse-error run is the internal parse error; others keep their code.
        assertEquals(NXPStoreErrorCodeConstants.InternalParse.rawValue, NUIStoreErrors.stampError(NXPError(10003, "parse")).code)
        assertEquals(1003, NUIStoreErrors.stampError(NXPError(1003, "other")).code)

        // A purchase query the store fails is a failure, not an empty list.
        signIn()
        startStore("samsung")
        // requestProduct starts the vendor first; queryPurchases is a suspend call, so it runs in
        // a Main coroutine and the test waits for its Result.
        answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10"), it) }
        IapHelper.failNextOwnedList()
        var queried: Result<*>? = null
        CoroutineScope(Dispatchers.Main).launch { queried = NUIVendorHolder.get.vendor.queryPurchases() }
        EngineHostExample.awaitMain { queried != null }
        assertTrue(queried!!.isFailure)
    }

    @Test
    fun googleManagementPagesOpenTheirUrls() {
        signIn()
        startStore("google")
        NPStoreAndroidImpl.openSubscriptionManagement(activity, "sub_1")
        // The subscription link carries the sku and the app's package name; each assertion
        // consumes the next started activity.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=sub_1&package=${activity.packageName}",
            shadowOf(activity).nextStartedActivity.dataString)
        NPStoreAndroidImpl.openPaymentMethodsManagement(activity)
        assertEquals("https://play.google.com/store/paymentmethods", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun storeReviewAsksPlayInAppReview() {
        signIn()
        startStore("google")
        // Play In-App Review answers that this device has no Play Store; the manager logs it.
        NPStoreAndroidImpl.requestStoreReview(activity)
        // requestStoreReview takes no callback, so the test waits for the manager's failure line
        // under the ToyLog tag.
        EngineHostExample.awaitMain {
            ShadowLog.getLogsForTag("ToyLog").any { it.msg.contains("requestStoreReview() call was failed. message[-1]") }
        }
    }

    @Test
    fun serverlessFinishTestSupportAndTheNotInitializedClient() {
        signIn()
        // Without initializeIAP, the store answers "Store can't initialize." in errorText.
        val notStarted = answer { NPStoreAndroidImpl.requestProduct(activity, listOf("gem_10"), it) }
        assertEquals("Store can't initialize.", notStarted.errorText)

        startStore("samsung")
        server.stamp.stamps["stamp-9"] = JSONObject().put("stamp_id", "stamp-9").put("user_id", "70001")
            .put("tx_status", 40).put("stamp_token", "token-9")
        // finish by stamp token moves the matching stamp to tx_status 50 with no vendor payment;
        // an empty token fails locally with "StampToken is empty.", and an unknown token answers
        // 7111.
        assertEquals(0, answer { NPStoreAndroidImpl.finish("token-9", it) }.errorCode)
        assertEquals(50, server.stamp.stamps.getValue("stamp-9").getInt("tx_status"))
        assertEquals("StampToken is empty.", answer { NPStoreAndroidImpl.finish("", it) }.errorDetail)
        assertEquals(7111, answer { NPStoreAndroidImpl.finish("token-x", it) }.errorCode)

        // The store implements the test-support interface; a paid purchase is left in the vendor's
        // owned list first.
        val testSupport = NUIStore.store as NUIStoreTestSupportClientInterface
        IapHelper.payNextPayment()
        IapHelper.getInstance(activity).startPayment("gem_10", "stamp-9") { _, _ -> }
        var simulated: Boolean? = null
        // clearTransactions and simulateOutOfAppPayment are suspend calls run in order on Main;
        // the simulation is expected to return false.
        CoroutineScope(Dispatchers.Main).launch {
            testSupport.clearTransactions()
            simulated = testSupport.simulateOutOfAppPayment(activity, "gem_10", false)
        }
        EngineHostExample.awaitMain { simulated != null }
        assertEquals(false, simulated)
        var owned: Int? = null
        // The owned count is read right after getOwnedList with no wait, so the test relies on its
        // callback running at once; after clearTransactions the list is empty.
        IapHelper.getInstance(activity).getOwnedList("item") { _, list -> owned = list.size }
        assertEquals(0, owned)
    }
}
