/*
 * Feeds requests to the main WebView's client through shouldOverrideUrlLoading. It checks the
 * returned flag, where false lets the WebView load the URL and true means the app took it, and it
 * checks the intent, if any, that was started. Pages of the app's site and Google account hosts
 * stay in the WebView. Hosts that only contain the account host in their query or as a prefix are
 * treated as other sites. A path of the app's own site, other sites and share links are opened
 * outside. intent: and tel: links start intents with no page. A market: link becomes the store's
 * web page, or goes to the store app once one is installed.
 */
package kr.co.tf.starwars.web

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.WebResourceRequest
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkRoutingTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Only getUrl changes between cases; the request is always a main-frame GET with a gesture and
     * no redirect.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun linksStayInTheAppGoOutsideOrAreBlocked() {
        Host.prepare(context)
        val activity = startWebActivity(context)
        val webView = activity.binding.webView
        val client = shadowOf(webView).webViewClient
        // The en start host also counts as the app's own site.
        val app = "https://" + context.getString(R.string.default_en)
        // url -> (handled by the app instead of the WebView, the page the started activity views or null)
        val cases = linkedMapOf(
            "$app/rank/view/star" to (false to null),
            "https://accounts.google.com/o/oauth2" to (false to null),
            "https://accounts.google.co.kr/signin" to (false to null),
            "https://news.example/login?from=accounts.google.com" to (true to "https://news.example/login?from=accounts.google.com"),
            "https://accounts.google.news.example/login" to (true to "https://accounts.google.news.example/login"),
            "$app/newfnstab/event" to (true to "$app/newfnstab/event"),
            "https://news.example/a?b=1" to (true to "https://news.example/a?b=1"),
            "https://mobile.twitter.com/share" to (true to "https://mobile.twitter.com/share"),
            "intent://scan/#Intent;scheme=zxing;end" to (true to null),
            "tel:0212345678" to (true to null),
            "market://details?id=com.example.game" to (true to "https://play.google.com/store/apps/details?id=com.example.game"),
        )
        // linkedMapOf keeps the cases in order, and nextStartedActivity removes the intent it
        // returns, so each case sees only what it started itself.
        for ((url, expected) in cases) {
            val handled = client.shouldOverrideUrlLoading(webView, request(url))
            // The URL is the assertion message, so a failure names its case.
            assertEquals(url, expected, handled to shadowOf(activity).nextStartedActivity?.dataString)
        }

        // With the Play Store app present, a store link opens in it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName("com.android.vending", "Store"))
        // The BROWSABLE and DEFAULT categories with the market scheme let a market: view intent
        // resolve to this activity.
        shadowOf(context.packageManager).addIntentFilterForActivity(
            ComponentName("com.android.vending", "Store"),
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        client.shouldOverrideUrlLoading(webView, request("market://details?id=com.example.game"))
        // Once a store activity resolves, the intent is pinned to that package instead of being
        // turned into a web URL.
        assertEquals("com.android.vending", shadowOf(activity).nextStartedActivity.`package`)
    }
}
