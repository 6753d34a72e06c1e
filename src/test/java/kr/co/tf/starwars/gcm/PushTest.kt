/*
 * Sends incoming push messages through GcmBroadcastReceiver and GcmIntentService and checks what
 * the user gets. While the screen is on, that is a notification on channel 'default'. While it is
 * off, that is a popup activity, and a deleted-messages push gives nothing. The push helper sends
 * the receive broadcast, takes the service the receiver started and runs its start command by
 * hand. The service finishes its work later, so the tests poll with waitUntil. The last test feeds
 * a new Firebase token through the library's ServiceStarter and checks that it is stored, set as a
 * cookie, broadcast locally and posted to the stub registration endpoint.
 */
package kr.co.tf.starwars.gcm

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.ServiceStarter
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.WebActivity
import kr.co.tf.starwars.web.startWebActivity
import kr.co.tf.starwars.web.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)
    /**
     * The link every message carries; the tests expect it back as the 'url' extra of the intent
     * that starts WebActivity.
     */
    private val url = "https://kr.webapp.example/vote/42"

    /** A push as the device hands it over: a broadcast to GcmBroadcastReceiver, which starts GcmIntentService. */
    private fun push(vararg extras: Pair<String, String>): GcmIntentService {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.packageName)
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        // Broadcasts are delivered on the main looper, so it is drained before looking for the
        // service the receiver started.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(GcmIntentService::class.java.name, started.component?.className)
        // Runs onStartCommand with flags 0 and start id 1, and returns the instance so callers can
        // watch it stop itself.
        return Robolectric.buildService(GcmIntentService::class.java, started).create().startCommand(0, 1).get()
    }

    /**
     * The title holds HTML tags and a line break, which the popup must show as two plain lines.
     * The subtitle and subcontent become the notification's title and text.
     */
    private fun message() = push("title" to "<b>새 투표</b><br>오픈", "subtitle" to "투표 시작", "subcontent" to "지금 투표하세요",
        "url" to url, "image" to "https://img.fanapp.example/thumb/red.png")

    @Test
    fun screenOnShowsNotificationThatOpensUrl() {
        message()
        waitUntil("notification") { nm.activeNotifications.isNotEmpty() }
        val n = nm.activeNotifications.single().notification
        assertNotNull(nm.getNotificationChannel("default"))
        assertEquals("default", n.channelId)
        assertEquals("투표 시작", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("지금 투표하세요", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The content PendingIntent's saved intent is what a tap on the notification would start.
        val open = shadowOf(n.contentIntent).savedIntents.last()
        assertEquals(WebActivity::class.java.name, open.component?.className)
        assertEquals(url, open.getStringExtra("url"))
    }

    @Test
    fun screenOffShowsPopupWhoseButtonOpensUrl() {
        // A non-interactive power state is what sends the push to the popup path instead of the
        // plain notification.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        message()
        waitUntil("popup") { shadowOf(app).peekNextStartedActivity() != null }
        val popup = Robolectric.buildActivity(GcmPopupActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("새 투표\n오픈", popup.findViewById<TextView>(R.id.push_title).text.toString())
        // The popup path still posts a notification, with id 2, on the same channel.
        assertEquals("default", nm.activeNotifications.single { it.id == 2 }.notification.channelId)

        popup.findViewById<View>(R.id.btn_ok).performClick()
        val open = shadowOf(popup).nextStartedActivity
        assertEquals(WebActivity::class.java.name, open.component?.className)
        assertEquals(url, open.getStringExtra("url"))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun pushesArrivingBeforeTheFirstIsShownEachOpenTheirOwnUrl() {
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        // Built with no intent and fed directly, so both messages reach the service before
        // anything is shown.
        val service = Robolectric.buildService(GcmIntentService::class.java).create().get()
        // Start ids 1 and 2, and each push carries its own URL ending in /1 or /2.
        for (n in 1..2) service.onStartCommand(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("url", "$url/$n"), 0, n)
        val end = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds until the service has stopped itself with start id 2, which
        // means both pushes were handled.
        while (shadowOf(service).stopSelfId < 2 && System.currentTimeMillis() < end) Thread.sleep(20) // both handled, none shown
        shadowOf(Looper.getMainLooper()).idle()
        // The order of the two starts is not fixed, so the URLs are compared as a set; a repeated
        // URL would shrink the set and fail.
        assertEquals(setOf("$url/1", "$url/2"), List(2) { shadowOf(app).nextStartedActivity.getStringExtra("url") }.toSet())
    }

    @Test
    fun pushThatIsNoMessageShowsNothing() {
        // A deleted_messages type marks a push that is not a message, so even a subtitle must not
        // produce a notification.
        val service = push("message_type" to "deleted_messages", "subtitle" to "x")
        // Waits for the service to stop itself, so the empty checks below run after it has
        // finished.
        waitUntil("service done") { shadowOf(service).isStoppedBySelf }
        assertTrue(nm.activeNotifications.isEmpty())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun newTokenIsStoredRegisteredAndGivenToTheOpenPage() {
        // Only this test prepares the host, because it starts WebActivity and expects a
        // registration at the stub server.
        Host.prepare(app)
        startWebActivity(app)
        var broadcast: String? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcast = intent.getStringExtra("token") }
        }, IntentFilter("TOKEN_BROADCAST"))

        // Firebase hands a new token to the app's messaging service through its ServiceStarter
        val starter = ServiceStarter::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null) as ServiceStarter
        // The NEW_TOKEN action with a 'token' extra is how the library passes a fresh token to the
        // app's messaging service.
        starter.startMessagingService(app, Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-123"))
        // Other services may have been started earlier, so started services are drained until the
        // messaging service appears; first throws if none does.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == MyFirebaseMessagingService::class.java.name }
        Robolectric.buildService(MyFirebaseMessagingService::class.java, started).create().startCommand(0, 1)

        waitUntil("token broadcast") { broadcast != null }
        assertEquals("tok-123", Const.getUser(app, Const.SETTING_FCMKEY))
        // The token is also put in the WebView cookie store as cs_gid for the site's domain.
        assertTrue(CookieManager.getInstance().getCookie(".webapp.example").contains("cs_gid=tok-123"))
        waitUntil("registration") { StubServer.received("/gcm_insert.php").isNotEmpty() }
        val sent = StubServer.received("/gcm_insert.php").last()
        assertEquals("push.example", sent.host)
        // The body is the assertion message, so a failure shows what was actually sent.
        assertTrue(sent.body, sent.body.contains("Regidx=tok-123") && sent.body.contains("Didx=" + Const.getDeviceID(app)))
    }
}
