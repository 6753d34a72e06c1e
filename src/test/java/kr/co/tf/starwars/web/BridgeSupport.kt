package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import kr.co.tf.starwars.Host
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device and servers of Host, and WorkManager as its startup provider sets it up on a device (Robolectric runs none). */
fun prepareDevice(context: Context) {
    Host.prepare(context)
    WorkManagerImpl.setDelegate(null)
    WorkManager.initialize(context, Configuration.Builder().build())
}

/** Starts WebActivity as the launcher does, with its billing connection and ad preloads done. */
fun startWebActivity(context: Context): WebActivity {
    val activity = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
    return activity
}

/** The object the page calls as `window.android`. */
val WebActivity.bridge: LoadJavaScript
    get() = shadowOf(binding.webView).getJavascriptInterface("android") as LoadJavaScript

/** Runs the main looper until [done] holds; workers and IO coroutines run on their own threads meanwhile. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
