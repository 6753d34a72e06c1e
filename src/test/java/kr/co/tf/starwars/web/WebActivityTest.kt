package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.provider.Settings
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun startRegistersBridgeAndLoadsSiteOfLanguageSetting() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        Const.setSetting(context, "Langs", "en")
        val activity = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).setup().get()

        val webView = shadowOf(activity.binding.webView)
        assertTrue(webView.getJavascriptInterface("android") is LoadJavaScript)
        assertEquals("https://" + context.getString(R.string.default_en), webView.lastLoadedUrl)
    }
}
