package kr.co.tf.starwars.web

import android.os.Message
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** ShadowWebView plus the two calls it leaves silent, answered as a device's WebView does: a POST is kept, a link lookup answers. */
@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    var lastPost: Pair<String, String>? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        lastPost = url to String(postData)
    }

    @Implementation
    protected fun requestFocusNodeHref(hrefMsg: Message) {
        hrefMsg.data.putString("url", hitTestResult.extra)
        hrefMsg.sendToTarget()
    }
}
