/*
 * Covers files the site sends for download and the long-press menu, with DeviceWebView installed
 * so that link lookups answer. Downloads from the main WebView and from a popup made through
 * onCreateWindow go to DownloadManager: the title is the file name from Content-Disposition, the
 * file lands in Downloads, and a toast is shown. A long press on an image offers open, copy and
 * save, and a long press on a link offers open and copy. Editable text gives no menu. A link no
 * app can open shows a toast, and an inline data image is not queued.
 */
package kr.co.tf.starwars.web

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceWebView::class])
class DownloadTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity
    /**
     * Reads the newest request from the shadow DownloadManager at index requestCount - 1, so after
     * two requests it reads index 1. It fails when nothing has been queued.
     */
    private fun lastDownload() = shadowOf(context.getSystemService(DownloadManager::class.java)).let { shadowOf(it.getRequest(it.requestCount - 1L)) }

    @Before
    fun start() {
        Host.prepare(context)
        activity = startWebActivity(context)
    }

    @Test
    fun fileLinksDownloadFromTheMainWindowAndFromPopups() {
        val main = activity.binding.webView
        // Even an "inline" disposition is downloaded, and its filename gives the request's title.
        shadowOf(main).downloadListener.onDownloadStart("https://kr.webapp.example/files/guide.pdf", "UA", "inline; filename=\"guide.pdf\"", "application/pdf", 10)
        val first = lastDownload()
        assertEquals("guide.pdf", first.title)
        assertTrue(first.destination.toString().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/guide.pdf"))
        assertEquals(context.getString(R.string.web_filedown), ShadowToast.getTextOfLatestToast())

        val transport = main.WebViewTransport()
        // The chrome client puts the popup's WebView into transport, which the test then reads
        // back.
        shadowOf(main).webChromeClient.onCreateWindow(main, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        // A path in the name is cut off, so the file stays in Downloads.
        shadowOf(transport.webView).downloadListener.onDownloadStart("https://kr.webapp.example/f", "UA", "inline; filename=\"../../x.pdf\"", "application/pdf", 10)
        assertEquals("x.pdf", lastDownload().title)
    }

    @Test
    fun popupDownloadSentAsAttachmentKeepsItsFileName() {
        val main = activity.binding.webView
        val transport = main.WebViewTransport()
        shadowOf(main).webChromeClient.onCreateWindow(main, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        // An "attachment" disposition in a popup keeps its quoted name as the title.
        shadowOf(transport.webView).downloadListener.onDownloadStart("https://kr.webapp.example/f", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", 10)
        assertEquals("report.pdf", lastDownload().title)
    }

    /**
     * Sets what the shadow reports as under the finger, then fires the long-click listener. Idling
     * the main looper lets any queued work run, including the href message that DeviceWebView
     * sends to its target, before the dialog is read. ShadowDialog.getLatestDialog keeps returning
     * the last dialog until it is reset.
     */
    private fun longPress(webView: WebView, type: Int, extra: String): AlertDialog? {
        Shadow.extract<DeviceWebView>(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra))
        shadowOf(webView).onLongClickListener.onLongClick(webView)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    @Test
    fun longPressOnAnImageOpensCopiesOrSavesIt() {
        val webView = activity.binding.webView
        val image = "https://img.example/p/1.jpg"

        val menu = longPress(webView, WebView.HitTestResult.IMAGE_TYPE, image)!!
        // The image menu items are, in order, open (0), copy (1) and save (2). The next two
        // presses use that order.
        assertEquals(3, menu.listView.adapter.count)
        menu.listView.performItemClick(null, 0, 0)
        assertEquals(image, shadowOf(activity).nextStartedActivity.dataString)

        longPress(webView, WebView.HitTestResult.IMAGE_TYPE, image)!!.listView.performItemClick(null, 1, 1)
        assertEquals(image, context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(context.getString(R.string.str_clip), ShadowToast.getTextOfLatestToast())

        longPress(webView, WebView.HitTestResult.IMAGE_TYPE, image)!!.listView.performItemClick(null, 2, 2)
        val saved = lastDownload()
        assertEquals(image, saved.uri.toString())
        // A saved image goes to Pictures under a name that begins with "img_", and the request
        // keeps the image URL.
        assertTrue(saved.destination.toString().contains("/" + Environment.DIRECTORY_PICTURES + "/img_"))
    }

    @Test
    fun openingALinkNoAppTakesOrSavingAnInlineImageLeavesTheAppRunning() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // a device answers a link no app takes with ActivityNotFoundException
        longPress(activity.binding.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "nomatch://board/7")!!.listView.performItemClick(null, 0, 0)
        // The toast is compared as this literal text, not through a string resource.
        assertEquals("링크를 열 수 없습니다.", ShadowToast.getTextOfLatestToast())

        // The request count is taken before the save so that an unchanged count shows the data:
        // image was never handed to DownloadManager.
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java)).requestCount
        longPress(activity.binding.webView, WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0KGgo=")!!.listView.performItemClick(null, 2, 2)
        assertEquals(downloads, shadowOf(context.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun longPressOnALinkOffersOpenAndCopyAndOnTextNothing() {
        val menu = longPress(activity.binding.webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://kr.webapp.example/board/7")!!
        // The link menu has only open (0) and copy (1).
        assertEquals(2, menu.listView.adapter.count)
        menu.listView.performItemClick(null, 0, 0)
        assertEquals("https://kr.webapp.example/board/7", shadowOf(activity).nextStartedActivity.dataString)

        // Without the reset, the link menu above would still be returned, and the null check would
        // prove nothing.
        ShadowDialog.reset()
        assertNull(longPress(activity.binding.webView, WebView.HitTestResult.EDIT_TEXT_TYPE, ""))
    }
}
