/*
 * Checks that the day's first start of the web activity empties the ImageCache folder and removes
 * WebView images older than a week, while recent ones stay. A second start on the same day must
 * leave newly written files alone.
 */
package kr.co.tf.starwars

import java.io.File
import kr.co.tf.starwars.web.startWebActivity
import kr.co.tf.starwars.web.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The day's first start clears the upload cache (ClearImageCacheWorker) and week-old WebView images. */
@RunWith(RobolectricTestRunner::class)
class CacheCleanTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Eight days back, so the file is clearly more than a week old when the cleanup compares ages.
     */
    private val weekAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000

    /**
     * Writes a one-character file under cacheDir/dir, creating parent folders first, and stamps
     * its modification time, which defaults to now.
     */
    private fun file(dir: String, name: String, modified: Long = System.currentTimeMillis()) =
        File(app.cacheDir, "$dir/$name").apply { parentFile!!.mkdirs(); writeText("x"); setLastModified(modified) }

    @Test
    fun firstStartOfTheDayCleansTheImageCaches() {
        Host.prepare(app)
        val upload = file("ImageCache", "upload.jpg")
        val old = file("WebView/img_cache", "old.png", weekAgo)
        val recent = file("WebView/img_cache", "recent.png")
        startWebActivity(app)
        // A worker clears the upload cache in the background, so the test polls until the file is
        // gone instead of checking at once.
        waitUntil("ClearImageCacheWorker") { !upload.exists() }
        assertFalse(old.exists())
        assertTrue(recent.exists())

        // Second start on the same day: both the new upload and the new old-dated image must
        // survive.
        val laterUpload = file("ImageCache", "later.jpg")
        val laterOld = file("WebView/img_cache", "later.png", weekAgo)
        startWebActivity(app)
        assertTrue(laterUpload.exists() && laterOld.exists())
    }
}
