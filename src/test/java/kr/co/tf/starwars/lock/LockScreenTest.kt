/*
 * Tests the lock screen that LockService brings up when the screen turns off. It covers the clock
 * and date, the feed pager loaded from the stub server, and the knob that opens a page, unlocks or
 * springs back. screenOff runs the service, sends ACTION_SCREEN_OFF and drains the main looper so
 * the resulting activity start can be read, and lockScreen then builds that LockActivity. Further
 * tests cover the lock setting, bad feed answers handed straight to the activity as an observer,
 * and the repeating alarm that restarts a destroyed service.
 */
package kr.co.tf.starwars.lock

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.time.Duration
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.request.Request_FeedList
import kr.co.tf.starwars.response.Response_Error
import kr.co.tf.starwars.volley.VolleyObservable
import kr.co.tf.starwars.web.WebActivity
import kr.co.tf.starwars.web.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /** LockService runs (started by [start]); the screen goes off; what LockReceive starts, or null. */
    private fun screenOff(start: Intent = Intent(app, LockService::class.java)): Intent? {
        Robolectric.buildService(LockService::class.java, start).create().startCommand(0, 1)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun lockScreen(start: Intent = Intent(app, LockService::class.java)): LockActivity {
        // The !! fails at once if nothing was started, before the class is checked.
        val started = screenOff(start)!!
        assertEquals(LockActivity::class.java.name, started.component?.className)
        return Robolectric.buildActivity(LockActivity::class.java, started).setup().get()
    }

    /** A drag of the knob by [dx] pixels, then the short delay the screen waits before acting. */
    private fun slide(lock: LockActivity, dx: Float) {
        val knob = lock.findViewById<Button>(R.id.pf_lockscreen_lock)
        // Touches the knob at its horizontal centre so the drag starts on it; y stays fixed at 10.
        val x = knob.x + knob.width / 2f
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        // Down at time 0 and up at time 50 with no moves between, so the screen sees only the end
        // position x + dx.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, 10f, 0))
        // Advances the main looper's clock 200 ms so the action delayed after release runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun screenOffShowsClockAndFeed_slideLeftOpensThePage() {
        Host.prepare(app)
        // Only its side effect matters: the LockService start it queues is picked out below from
        // all started services.
        Robolectric.buildActivity(WebActivity::class.java).setup() // the app's start starts LockService
        // Drains started services until LockService shows up; first throws if it never started.
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == LockService::class.java.name }
        val lock = lockScreen(start)
        // The date must match a digits-month, digits-day, weekday pattern, and the minutes must be
        // exactly two digits.
        assertTrue(lock.findViewById<TextView>(R.id.pf_lockscreen_date).text.matches(Regex("\\d+월 \\d+일 .요일")))
        assertTrue(lock.findViewById<TextView>(R.id.pf_lockscreen_time_min).text.matches(Regex("\\d\\d")))

        val pager = lock.findViewById<ViewPager>(R.id.pager)
        waitUntil("feed") { pager.adapter != null }
        // Once the feed answer is in, the pager must hold three pages.
        assertEquals(3, pager.adapter!!.count)
        val sent = StubServer.received("/airplane/web_link.php").last()
        assertEquals("api.feedhost.example", sent.host)
        // The first page is requested, and no Uidx field is sent when no user is set.
        assertTrue(sent.body, sent.body.contains("page=0") && !sent.body.contains("Uidx"))

        // Second page selected, so a left slide must open that page's link.
        pager.currentItem = 1
        slide(lock, -200f)
        val open = shadowOf(lock).nextStartedActivity
        assertEquals(WebActivity::class.java.name, open.component?.className)
        assertEquals("https://kr.webapp.example/rank/view/each", open.getStringExtra("url"))
        assertTrue(lock.isFinishing)
    }

    @Test
    fun lockSettingOffShowsNothing_slideRightUnlocks() {
        // With SETTING_LOCK false the screen-off broadcast starts nothing, so screenOff returns
        // null.
        Const.setSetting(app, "SETTING_LOCK", "false")
        assertNull(screenOff())

        Const.setSetting(app, "SETTING_LOCK", "true")
        val lock = lockScreen()
        // A 200 px right slide unlocks: the activity finishes without starting another.
        slide(lock, 200f)
        assertTrue(lock.isFinishing)
        assertNull(shadowOf(lock).nextStartedActivity)
    }

    @Test
    fun shortSlidesSpringBackEachTime() {
        val lock = lockScreen()
        // A 120 px slide does not act where 200 px does; a second short slide checks that the knob
        // was reset after the first.
        slide(lock, 120f)
        slide(lock, 120f)
        assertFalse(lock.isFinishing)
    }

    @Test
    fun dragIntoTheOpenZoneOpensThePageOnce() {
        val lock = lockScreen()
        val knob = lock.findViewById<Button>(R.id.pf_lockscreen_lock)
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob.x + knob.width / 2f, 10f, 0))
        // Moves toward the left edge without lifting; reaching the open zone during the drag must
        // start WebActivity, and the later moves must not start it again.
        for (x in listOf(30f, 20f, 10f)) knob.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(WebActivity::class.java.name, shadowOf(lock).nextStartedActivity.component?.className)
        // A second read is null, so only one start was queued.
        assertNull(shadowOf(lock).nextStartedActivity)
    }

    @Test
    fun badFeedAnswersLeaveThePagerEmptyWithANotice() {
        val lock = lockScreen()
        val pager = lock.findViewById<ViewPager>(R.id.pager)
        val shown = pager.adapter
        // Hands a made-up network answer, with the given request tag and body, straight to the
        // activity's observer callback.
        fun answer(tag: Any, body: String) = VolleyObservable().apply { addObserver(lock) }.setValue(tag, body)

        // A FAIL status with an empty list must leave the pager's adapter as it was.
        answer(Request_FeedList(), """{"status":"FAIL","list":[]}""")
        assertSame(shown, pager.adapter)
        // A body that is not JSON must show the connection notice toast.
        answer(Request_FeedList(), "<html>")
        assertEquals("통신상태를 확인해 주세요", ShadowToast.getTextOfLatestToast())
        // A Response_Error tag shows the same notice, this time ending with a period.
        answer(Response_Error(), "")
        assertEquals("통신상태를 확인해 주세요.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stoppedServiceIsRestartedByItsAlarm() {
        // Destroying the service must leave one repeating alarm behind that brings it back.
        Robolectric.buildService(LockService::class.java).create().startCommand(0, 1).destroy()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm repeats every 10 000 ms.
        assertEquals(10_000L, alarm.interval)

        // Sending the alarm's PendingIntent by hand acts as the alarm going off.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LockService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Creating the service again must cancel its alarm, so none stays scheduled.
        Robolectric.buildService(LockService::class.java).create()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
