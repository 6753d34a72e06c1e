/*
 * Tests the monthly calendar widget: its month buttons, day taps, and the grid built by its remote
 * views service. Widgets are created through the shadow AppWidgetManager, and clicks and
 * broadcasts only take effect once the main looper is idled, so click and tapDay idle it
 * themselves. Expected titles come from month, computed from today's date, so the checks hold in
 * any month. The second test shows that each widget id keeps its own month.
 */
package kr.co.tf.starwars.web.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kr.co.tf.starwars.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Gives the month offset from today as yyyy.MM, e.g. "2025.03".
     */
    private fun month(offset: Int) = SimpleDateFormat("yyyy.MM", Locale.KOREA)
        .format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, offset) }.time)

    private fun text(id: Int, view: Int) = widgets.getViewFor(id).findViewById<TextView>(view).text.toString()

    private fun click(id: Int, view: Int) {
        widgets.getViewFor(id).findViewById<View>(view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A tap on a day: the grid's click template with the cell's fill-in extras, sent to the provider. */
    private fun tapDay(id: Int, date: String, hasEvent: Boolean, detail: String) {
        // The id travels under the literal key "EXTRA_APPWIDGET_ID", not AppWidgetManager's
        // constant, which is "appWidgetId".
        app.sendBroadcast(Intent(app, CalendarMonthWidgetProvider::class.java).setAction("ACTION_DAY_CLICK")
            .putExtra("EXTRA_APPWIDGET_ID", id).putExtra("date", date).putExtra("hasEvent", hasEvent).putExtra("detail", detail))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun buttonsChangeTheMonth_andATappedDayShowsItsEvent() {
        val id = widgets.createWidget(CalendarMonthWidgetProvider::class.java, R.layout.widget_calendar)
        assertEquals(month(0), text(id, R.id.txt_month_title))
        click(id, R.id.btn_next)
        assertEquals(month(1), text(id, R.id.txt_month_title))
        click(id, R.id.btn_prev)
        // Two steps back from +1 leave the title at -1, so each click moves exactly one month.
        click(id, R.id.btn_prev)
        assertEquals(month(-1), text(id, R.id.txt_month_title))

        tapDay(id, "2025-03-02", true, "팬미팅")
        // The detail reads "[date]" on one line and then the event text, or the fixed no-event
        // sentence when hasEvent is false.
        assertEquals("[2025-03-02]\n팬미팅", text(id, R.id.txt_event_detail))
        tapDay(id, "2025-03-01", false, "")
        assertEquals("[2025-03-01]\n이 날짜에는 이벤트가 없습니다.", text(id, R.id.txt_event_detail))
        // A tap for widget id 0, which is not this widget, leaves this widget's detail as the
        // previous tap set it.
        tapDay(0, "2025-03-03", true, "")
        assertEquals("[2025-03-01]\n이 날짜에는 이벤트가 없습니다.", text(id, R.id.txt_event_detail))
    }

    @Test
    fun eachWidgetsButtonsChangeOnlyItsOwnMonth() {
        val ids = List(3) { widgets.createWidget(CalendarMonthWidgetProvider::class.java, R.layout.widget_calendar) }
        // The three ids are consecutive, so ids[0] and ids[2] are different widgets.
        assertEquals(2, ids[2] - ids[0])
        click(ids[0], R.id.btn_next)
        assertEquals(listOf(month(1), month(0)), listOf(text(ids[0], R.id.txt_month_title), text(ids[2], R.id.txt_month_title)))
    }

    @Test
    fun gridHasSixWeeksFromTheSundayBeforeTheFirst_withTheEventDots() {
        val service = Robolectric.buildService(CalendarMonthRemoteViewsService::class.java).create().get()
        // March 2025 begins on a Saturday, so the 42 cells (six weeks) start on Sunday 23
        // February: cell 6 is 1 March and cell 7 is 2 March.
        val factory = service.onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("YM", "2025.03"))
        factory.onDataSetChanged()
        assertEquals(42, factory.count)
        val cells = (0 until 42).map { factory.getViewAt(it).apply(app, FrameLayout(app)) }
        assertEquals(listOf("23", "1", "2"), listOf(0, 6, 7).map { cells[it].findViewById<TextView>(R.id.txt_day).text.toString() })
        assertEquals(View.GONE, cells[6].findViewById<View>(R.id.dot_event).visibility)
        assertEquals(View.VISIBLE, cells[7].findViewById<View>(R.id.dot_event).visibility)

        // A YM that cannot be parsed still yields a full 42-cell grid.
        val junk = service.onGetViewFactory(Intent().putExtra("YM", "이번달"))
        junk.onDataSetChanged()
        assertEquals(42, junk.count)
    }
}
