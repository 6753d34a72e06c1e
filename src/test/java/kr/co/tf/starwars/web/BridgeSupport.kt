package kr.co.tf.starwars.web

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts WebActivity as the launcher does, with its billing connection and ad preloads done. */
fun startWebActivity(context: Context): WebActivity {
    val activity = Robolectric.buildActivity(WebActivity::class.java, Intent(context, WebActivity::class.java)).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
    return activity
}

/** Runs the main looper until [done] holds; workers and IO coroutines run on their own threads meanwhile. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
}
