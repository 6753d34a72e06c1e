/*
 * Each test calls the bridge methods on activity.bridge directly with the strings the page would
 * pass. It then checks the intents started and the settings stored.
 */
package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.widget.SimpleArtistWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sharing and the language setting, as the page asks for them. */
@RunWith(RobolectricTestRunner::class)
class ShareBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity

    @Before
    fun setUp() {
        Host.prepare(context)
        activity = startWebActivity(context)
    }

    @Test
    fun commonShareOffersTheLinkToAnyApp() {
        // The page's JSON uses title, text and url.
        activity.bridge.commonShare("""{"title":"Vote","text":"Vote now","url":"https://kr.webapp.example/vote/1"}""")

        // The chooser's title is the JSON title. The SEND intent carries only the url as
        // EXTRA_TEXT, so the text field does not appear in it.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Vote", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://kr.webapp.example/vote/1", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun kakaoShareSendsTheFeedToKakaoTalkElseOpensItsStorePage() {
        // The keys are imageurl in lower case, webUrl and mobileWebUrl. trimMargin strips the
        // leading "|" from the second line.
        val json = """{"title":"Vote","description":"Vote now","imageurl":"https://kr.webapp.example/a.png",
            |"webUrl":"https://kr.webapp.example/vote/1","mobileWebUrl":"https://kr.webapp.example/m/vote/1"}""".trimMargin()
        activity.bridge.kakaoShare(json)
        // When com.kakao.talk is not installed, its store page is opened instead.
        assertEquals("market://details?id=com.kakao.talk", shadowOf(activity).nextStartedActivity.dataString)

        // Once the package is present, the send intent is started after work queued on the main
        // looper, so the test idles the looper before reading it.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.kakao.talk" })
        activity.bridge.kakaoShare(json)
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.kakao.talk", sent.`package`)
        assertEquals("Vote", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text is the description, then a newline, then mobileWebUrl. webUrl and imageurl are
        // not part of it.
        assertEquals("Vote now\nhttps://kr.webapp.example/m/vote/1", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun setAppLangsStoresTheSiteAndRefreshesTheArtistWidget() {
        activity.bridge.setAppLangs("jp")

        // Langs keeps the code, and LangUrl keeps the start host from the matching default_
        // string.
        assertEquals("jp", Const.getSetting(context, "Langs"))
        assertEquals(context.getString(R.string.default_jp), Const.getSetting(context, "LangUrl"))
        // The newest broadcast must be an explicit ACTION_REFRESH sent to the artist widget
        // provider. last() fails if nothing was broadcast.
        val refresh = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals("ACTION_REFRESH", refresh.action)
        assertEquals(SimpleArtistWidgetProvider::class.java.name, refresh.component?.className)
    }
}
