/*
 * Launches WebActivity from the package's launcher intent under Robolectric with native graphics.
 * It prints the loaded URL, the class bound as the 'android' JavaScript bridge and the user agent.
 * It then draws the window, plus any loading dialog on top, into a bitmap saved as
 * target/screenshot.png. Host.prepare runs first so the device ID and stub server are in place.
 */
package kr.co.tf.starwars

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.DialogFragment
import java.io.File
import kr.co.tf.starwars.web.WebActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app under Robolectric as the launcher would (README: `mvn -q test -Dtest=StartApp`). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Host.prepare(app)
        // The manifest's launcher intent; the !! fails the run if the package declares none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start, resume and visible, so its views have
        // a size before they are drawn.
        val activity = Robolectric.buildActivity(WebActivity::class.java, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get()
        val web = shadowOf(activity.binding.webView)
        println("Started ${launch.component?.className}")
        println("Loaded ${web.lastLoadedUrl}")
        println("Bridge 'android': ${web.getJavascriptInterface("android")?.javaClass?.name}")
        println("User agent: ${activity.binding.webView.settings.userAgentString}")

        val root = activity.window.decorView
        // The decor view's laid-out size sets the bitmap size, and ARGB_8888 keeps transparency
        // for the overlay drawn over it.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        root.draw(canvas)
        // the loading overlay is a dialog window above the page until the page has loaded
        (activity.supportFragmentManager.findFragmentByTag("LoadingDialog") as? DialogFragment)?.dialog?.window?.decorView?.draw(canvas)
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot ${file.absolutePath}")
    }
}
