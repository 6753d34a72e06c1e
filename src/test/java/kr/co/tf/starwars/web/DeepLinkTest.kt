package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The tests treat this host as the app's own site: a link to it is loaded exactly as given.
     */
    private val page = "https://kr.webapp.example/pay/done?no=7"

    @Before
    fun prepare() = Host.prepare(context)

    private fun link(scheme: String, url: String?) = Intent(Intent.ACTION_VIEW,
        Uri.parse("$scheme://open" + if (url == null) "" else "?url=" + Uri.encode(url)))

    @Test
    fun deepLinkStartingTheAppOpensItsUrl() {
        val activity = Robolectric.buildActivity(WebActivity::class.java, link("starwars", page)).setup().get()
        assertEquals(page, shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    @Test
    fun deepLinkOrWidgetUrlReachingTheRunningAppIsOpened() {
        val controller = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).setup()
        val webView = shadowOf(controller.get().binding.webView)

        controller.newIntent(link("fannstar", page))
        assertEquals(page, webView.lastLoadedUrl)

        val rank = Const.getMainUrl(context) + "/rank/view/star"
        controller.newIntent(Intent(context, WebActivity::class.java).putExtra("url", rank))
        assertEquals("https://$rank", webView.lastLoadedUrl)
    }

    @Test
    fun urlOfAnotherSiteOpensTheStartPageInstead() {
        Const.setSetting(context, "Langs", "kr")
        val start = "https://" + context.getString(R.string.default_kr)
        val other = "https://news.example/a"
        val controller = Robolectric.buildActivity(WebActivity::class.java, link("starwars", other)).setup()
        val webView = shadowOf(controller.get().binding.webView)
        assertEquals(start, webView.lastLoadedUrl)

        // Loading page between the two checks makes the start page a real change, so the assertion
        // shows that the other site was replaced rather than ignored.
        controller.newIntent(link("fannstar", page))
        controller.newIntent(link("fannstar", other))
        assertEquals(start, webView.lastLoadedUrl)
        controller.newIntent(link("fannstar", page))
        controller.newIntent(Intent(context, WebActivity::class.java).putExtra("url", other))
        assertEquals(start, webView.lastLoadedUrl)
    }

    @Test
    fun otherSchemeOrNoUrlKeepsTheStartPage() {
        Const.setSetting(context, "Langs", "kr")
        // An https link to the app's own page is not treated as a deep link, and a starwars link
        // without url has nothing to open.
        for (intent in listOf(link("https", page), link("starwars", null))) {
            val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
            assertEquals("https://" + context.getString(R.string.default_kr), shadowOf(activity.binding.webView).lastLoadedUrl)
        }
    }
}
