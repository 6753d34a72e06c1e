/*
 * Drives WebActivity under Robolectric through intents built by start and checks which site its
 * WebView loads. It also checks the cookies and JavaScript bridge the activity sets up, the
 * loading overlay that goes once progress reaches 100, and what the page-finished hook does. The
 * "Langs" setting and the locale qualifier are set before each start, because the site is chosen
 * when the activity is created. Host.prepare and the overlay reset in prepare run before every
 * test.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.igaworks.ssp.AdPopcornSSP
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.util.LoadingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun prepare() {
        Host.prepare(context)
        LoadingManager.dismiss() // a new process has no overlay from an earlier test's activity
    }

    /**
     * setup() runs the whole create-start-resume lifecycle, so the first page load has already
     * been issued on return; leaving url null tests the activity's own choice of site.
     */
    private fun start(url: String? = null): WebActivity {
        val intent = Intent(context, WebActivity::class.java)
        if (url != null) intent.putExtra("url", url)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    private fun site(id: Int) = "https://" + context.getString(id)

    @Test
    fun startRegistersBridgeAndLoadsSiteOfLanguageSetting() {
        Const.setSetting(context, "Langs", "en")
        val activity = start()

        val webView = shadowOf(activity.binding.webView)
        assertTrue(webView.getJavascriptInterface("android") is LoadJavaScript)
        assertEquals(site(R.string.default_en), webView.lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(activity.cookieUrl)
        assertTrue(cookies, cookies.contains("cs_did=" + Const.getDeviceID(context)))
        // Only the presence of cs_emulator is required, whatever its value, while cs_did must
        // carry the device id.
        assertTrue(cookies, cookies.contains("cs_emulator="))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("LoadingDialog"))
        // Progress 100 is what takes the overlay away; idling the main looper then runs the queued
        // fragment removal before the check.
        webView.webChromeClient.onProgressChanged(activity.binding.webView, 100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("LoadingDialog"))
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertTrue(AdPopcornSSP.isInitialized(activity))
    }

    @Test
    fun loadingOverlayOfARecreatedScreenGoesWhenThePageLoads() {
        val controller = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).setup()
        // recreate destroys and rebuilds the activity, and a dialog fragment comes back with the
        // new one, so the new page's progress must still remove it.
        controller.recreate()
        val activity = controller.get()
        shadowOf(activity.binding.webView).webChromeClient.onProgressChanged(activity.binding.webView, 100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("LoadingDialog"))
    }

    @Test
    fun siteIsLanguageSettingElseLocaleElseKorean() {
        // Each case is (Langs setting, locale, expected site). Any non-empty Langs beats an en
        // locale; an empty one falls back to the locale: ja→jp, zh→ch, vi→vn, en→en, ko→kr.
        val cases = listOf(
            Triple("kr", "en", R.string.default_kr), Triple("jp", "en", R.string.default_jp),
            Triple("cn", "en", R.string.default_ch), Triple("vn", "en", R.string.default_vn),
            Triple("", "ja", R.string.default_jp), Triple("", "zh", R.string.default_ch),
            Triple("", "vi", R.string.default_vn), Triple("", "en", R.string.default_en),
            Triple("", "ko", R.string.default_kr),
        )
        for ((langs, locale, expected) in cases) {
            Const.setSetting(context, "Langs", langs)
            // The qualifier applies to activities started after it, so each start() sees that
            // case's locale.
            RuntimeEnvironment.setQualifiers(locale)
            assertEquals("$langs/$locale", site(expected), shadowOf(start().binding.webView).lastLoadedUrl)
        }
    }

    @Test
    fun urlExtraWinsUnlessBlank() {
        Const.setSetting(context, "Langs", "jp")
        assertEquals("https://kr.webapp.example/board/1", shadowOf(start("https://kr.webapp.example/board/1").binding.webView).lastLoadedUrl)
        // A blank url extra counts as absent, so the Langs setting "jp" picks the site.
        assertEquals(site(R.string.default_jp), shadowOf(start(" ").binding.webView).lastLoadedUrl)
    }

    @Test
    fun pageHookTakesSidAsUserResetsAdIdAndGivesChargePagesTheAppAgent() {
        val activity = start()
        val webView = activity.binding.webView
        val cookies = CookieManager.getInstance()
        val adId = "cs_gaid=" + AdvertisingIdClient.getAdvertisingIdInfo(context).id
        // The ad id cookie is awaited first, so that the later check sees it written again by the
        // page hook and not still pending from startup.
        waitUntil("the ad id cookie") { cookies.getCookie(activity.cookieUrl).contains(adId) }
        // Wiping every cookie and setting a bare agent means each effect asserted below must come
        // from onPageFinished: sid copied to USER_ID, cs_gaid set again, and ";starwarsapp:" plus
        // the versionName appended to the agent.
        cookies.removeAllCookies(null)
        cookies.setCookie(activity.cookieUrl, "sid=u42")
        webView.settings.userAgentString = "plain"

        shadowOf(webView).webViewClient.onPageFinished(webView, site(R.string.default_kr) + "/charge/list")

        assertEquals("u42", Const.getUser(context, "USER_ID"))
        assertTrue(cookies.getCookie(activity.cookieUrl).contains(adId))
        assertTrue(webView.settings.userAgentString.endsWith(";starwarsapp:" + context.packageManager.getPackageInfo(context.packageName, 0).versionName))
    }
}
