/*
 * Drives the page's file input. onShowFileChooser starts a chooser whose inner intent is
 * ACTION_PICK_IMAGES, and the test feeds a result back through receiveResult. The app copies the
 * picked content into cacheDir/ImageCache and then answers the page's ValueCallback. That answer
 * can arrive after other threads finish work, so each pick polls with waitUntil. Setup first waits
 * until every ClearImageCacheWorker job has finished, so that clean-up runs before the copy is
 * made.
 */
package kr.co.tf.starwars.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.work.WorkManager
import java.io.ByteArrayInputStream
import java.io.File
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.web.util.ClearImageCacheWorker
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity

    /** What the page's file input was given; [answered] is false until the app answers. */
    private class Input : ValueCallback<Array<Uri>> {
        /**
         * The callback may be answered with null, which is a real outcome here, so a separate flag
         * tells "not yet answered" from "answered with nothing".
         */
        var answered = false
        var files: Array<Uri>? = null
        override fun onReceiveValue(value: Array<Uri>?) { answered = true; files = value }
    }

    @Before
    fun start() {
        Host.prepare(context)
        activity = startWebActivity(context)
        // The day's first start empties ImageCache; the user picks a photo after that.
        waitUntil("the cache clean-up") { WorkManager.getInstance(context).getWorkInfosByTag(ClearImageCacheWorker::class.java.name).get().all { it.state.isFinished } }
    }

    /** The page's `<input type=file>` in [webView] is tapped and the picker answers [resultCode] with [data]. */
    private fun pick(webView: WebView, resultCode: Int, data: Intent?): Input {
        val input = Input()
        // Returning true means the app has taken the callback and must answer it later.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, input, null))
        // The started activity is a chooser, and the picker's intent sits inside it as
        // EXTRA_INTENT.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        shadowOf(activity).receiveResult(picker, resultCode, data)
        waitUntil("the page's file input") { input.answered }
        return input
    }

    private fun photo(name: String): Uri {
        val uri = Uri.parse("content://media/picker/0/$name")
        // These three known bytes let the test compare the cached copy byte for byte.
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        return uri
    }

    @Test
    fun pickedPhotoIsCopiedToTheCacheAndGivenToThePage() {
        val files = pick(activity.binding.webView, Activity.RESULT_OK, Intent().setData(photo("cat.jpg"))).files!!
        val copy = File(files.single().path!!)
        // The copy sits directly in ImageCache, and its name keeps the extension of the picked
        // name cat.jpg.
        assertEquals(File(context.cacheDir, "ImageCache"), copy.parentFile)
        assertTrue(copy.name.endsWith(".jpg"))
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
    }

    @Test
    fun cancelNothingPickedOrNoExtensionGiveThePageNothing() {
        val webView = activity.binding.webView
        // There are three ways to get nothing: a cancel with no data, OK with no Uri, and OK with
        // a Uri whose name "noname" has no extension. In each case the input must still be
        // answered, with null.
        for (data in listOf(null, Intent(), Intent().setData(photo("noname")))) {
            val input = pick(webView, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
            assertTrue(input.answered)
            assertNull(input.files)
        }
    }

    @Test
    fun popupsFileInputIsAnswered() {
        val main = activity.binding.webView
        val transport = main.WebViewTransport()
        shadowOf(main).webChromeClient.onCreateWindow(main, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))

        // A popup's file input goes through the same picker flow through the popup's own chrome
        // client.
        val files = pick(transport.webView, Activity.RESULT_OK, Intent().setData(photo("dog.png"))).files
        assertEquals(1, files?.size)
    }
}
