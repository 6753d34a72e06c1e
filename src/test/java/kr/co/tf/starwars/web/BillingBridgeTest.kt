/*
 * Tests the billing paths behind the page's bridge calls. These are one-time purchases through
 * openGip, subscriptions through applySubscrip, price lookup, and callbacks stored before a start
 * that are sent again. The BillingClient used here completes a flow only when purchaseSheet is
 * set, and payNextBillingFlow sets a one-shot sheet that builds a purchase JSON. After a purchase,
 * the callback URL or encrypted subscription payload is kept through Const and cleared once the
 * stub server has it. setUp clears the sheet so no test inherits a payer.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import java.net.URL
import java.util.UUID
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.billingWorker.InAppRequestWorker
import kr.co.tf.starwars.web.billingWorker.SubRequestWorker
import kr.co.tf.starwars.web.util.AES256Cipher
import kr.co.tf.starwars.web.util.newDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Purchases, subscriptions and prices as the page asks for them. The billing stand-in pays only when told to. */
@RunWith(RobolectricTestRunner::class)
class BillingBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val callbackPath = "/ext/paymentaos/callback.php"
    /**
     * A getter, so the path is read from the subscription URL resource each time; the stub records
     * requests by path.
     */
    private val subPath get() = URL(context.getString(R.string.sub_server_Url)).path

    @Before
    fun setUp() {
        Host.prepare(context)
        StubServer.clear()
        Const.setUser(context, "USER_ID", "u1001")
        BillingClient.purchaseSheet = null
    }

    /** The user pays on the purchase sheet of the next flow: the purchase Play makes of its product. */
    private fun payNextBillingFlow() {
        BillingClient.purchaseSheet = BillingClient.PurchaseSheet { product ->
            BillingClient.purchaseSheet = null
            // purchaseState 0 with acknowledged false gives a completed purchase that the app
            // still has to acknowledge; fresh order id and token each time.
            JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", context.packageName)
                .put("productId", product.productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString()).put("acknowledged", false)
        }
    }

    @Test
    fun openGipPaysConsumesAndSendsThePurchaseCallback() {
        val activity = startWebActivity(context)
        payNextBillingFlow()
        // Product number 3 must map to rainbow_170, as the callback query shows.
        activity.bridge.openGip(3)

        waitUntil("purchase callback") { StubServer.received(callbackPath).isNotEmpty() }
        // The stored callback URL must be removed once it has been delivered.
        waitUntil("stored callback url cleared") { Const.getBillingUrl(context).isEmpty() }
        val sent = StubServer.received(callbackPath).single()
        assertEquals("api.fanapp.example", sent.host)
        assertTrue(sent.query, sent.query.startsWith("ItemId=rainbow_170&Token="))
        // The query must end with the user id and the language EN.
        assertTrue(sent.query, sent.query.endsWith("UserId=u1001&lang=EN"))
    }

    @Test
    fun openGipSendsNothingForAnUnpaidFlowOrAnUnknownProduct() {
        val activity = startWebActivity(context)
        activity.bridge.openGip(3) // the stand-in's user cancels
        shadowOf(Looper.getMainLooper()).idle()
        payNextBillingFlow()
        // 14 and -1 are not known products and rainbow_1 goes through another entry point, so none
        // of these may send a callback, even with a payer set.
        activity.bridge.openGip(14)
        activity.bridge.openGip(-1)
        activity.bridge.googleInAppPayment("rainbow_1")
        shadowOf(Looper.getMainLooper()).idle()

        // No callback URL may be left stored.
        assertEquals("", Const.getBillingUrl(context))
        assertTrue(StubServer.received(callbackPath).isEmpty())
    }

    @Test
    fun applySubscripAcknowledgesAndHandsTheServerAnswerToThePage() {
        val activity = startWebActivity(context)
        val web = shadowOf(activity.binding.webView)
        payNextBillingFlow()
        // The page passes the product and user index as a JSON string.
        activity.bridge.applySubscrip("""{"product_id":"fanbership","user_idx":"77"}""")

        waitUntil("responseSubscrip") { web.lastEvaluatedJavascript?.startsWith("responseSubscrip(") == true }
        // The page's callback gets a JSON object whose result is 1.
        assertEquals(1, JSONObject(web.lastEvaluatedJavascript.removePrefix("responseSubscrip(").removeSuffix(")")).getInt("result"))
        val sent = StubServer.received(subPath).single()
        assertEquals("POST", sent.method)
        // The body's data.a holds the AES payload, which is decoded with the app's key to read its
        // fields.
        val cipher = JSONObject(sent.body).getJSONObject("data").getString("a")
        val payload = JSONObject(AES256Cipher.aes_decode(cipher, Const.ENCRYPTION_KEY))
        assertEquals("77", payload.getString("UserIdx"))
        assertEquals("fanbership", payload.getString("subscriptionId"))
        assertTrue(payload.getString("token").isNotEmpty())
        // The stored encrypted payload must be cleared after delivery.
        assertEquals("", Const.getBillingEncryption(context))

        // now subscribed: a second tap gets the "already subscribed" dialog, and the store page manages it
        activity.bridge.applySubscrip("""{"product_id":"fanbership","user_idx":"77"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("customDialog") is newDialog)
        activity.bridge.googlePlayStoreSubscrip("""{"product_id":"fanbership"}""")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link names the product as sku, plus the package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=fanbership&package=kr.co.tf.starwars", store.dataString)
    }

    @Test
    fun undeliveredCallbacksAreSentAgainWhenBillingConnects() {
        // A subscription payload and a one-time callback URL are saved before start, as if earlier
        // deliveries never happened.
        val purchase = Purchase("""{"productId":"fanbership","purchaseToken":"tok-9","purchaseTime":1700000000000,"purchaseState":0}""")
        Const.setBillingEncryption(context, Const.billingEncryption(purchase, "77"))
        Const.setBillingUrl(context, context.getString(R.string.api_default_url) + "$callbackPath?ItemId=rainbow_85&Token=tok-8")

        // Connecting billing at start must resend both stored requests.
        startWebActivity(context)

        waitUntil("both callbacks") { StubServer.received(callbackPath).isNotEmpty() && StubServer.received(subPath).isNotEmpty() }
        assertEquals("ItemId=rainbow_85&Token=tok-8", StubServer.received(callbackPath).single().query)
        // Both stored values are cleared once they are resent.
        waitUntil("pending requests cleared") { Const.getBillingUrl(context).isEmpty() && Const.getBillingEncryption(context).isEmpty() }
    }

    @Test
    fun workersFailWithoutTheirInput() {
        val workManager = WorkManager.getInstance(context)
        // Built without input data, so each worker must end FAILED.
        val requests = listOf(OneTimeWorkRequest.Builder(InAppRequestWorker::class.java).build(),
            OneTimeWorkRequest.Builder(SubRequestWorker::class.java).build())
        workManager.enqueue(requests)
        // getWorkInfoById returns a future, and get() blocks until it has the current info.
        waitUntil("workers failed") { requests.all { workManager.getWorkInfoById(it.id).get()?.state == WorkInfo.State.FAILED } }
    }

    @Test
    fun getGooglePaymentPriceSendsTheCountryAndEveryPrice() {
        val activity = startWebActivity(context)
        activity.bridge.getGooglePaymentPrice()
        shadowOf(Looper.getMainLooper()).idle()

        // Prices come back as a JavaScript call with one string argument holding a JSON array with
        // escaped quotes.
        val js = shadowOf(activity.binding.webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("receiveGooglePaymentPrice(\"") && js.endsWith("\")"))
        // Unescapes the quotes and reads the first object of the array.
        val prices = JSONArray(js.removePrefix("receiveGooglePaymentPrice(\"").removeSuffix("\")").replace("\\\"", "\"")).getJSONObject(0)
        assertEquals("US", prices.getString("country"))
        assertEquals("USD", prices.getString("priceCurrencyCode"))
        // Both a one-time product and the subscription must carry a price in the same object.
        assertEquals("$0.99", prices.getString("rainbow_170"))
        assertEquals("$0.99", prices.getString("fanbership"))
    }
}
