/*
 * Supplies the day cells of a month grid to a collection widget. The constructor reads the widget
 * id and a "YM" month string from the service intent. Each onDataSetChanged rebuilds a list of 42
 * cells, starting on the Sunday on or before the first of that month, and getCount and getViewAt
 * read from that list. Each rendered cell gets its number, a colour, an event dot and a fill-in
 * intent. The host merges that intent into the grid's click template so the provider learns which
 * day was tapped.
 */
package kr.co.tf.starwars.web.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import java.util.Calendar
import kr.co.tf.starwars.R

class CalendarMonthRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * One grid position; inMonth is false for the leading and trailing days that belong to
     * neighbouring months.
     */
    data class DayCell(
        val y: Int,
        val m: Int,          // 1~12
        val d: Int,          // 1~31
        val inMonth: Boolean,
        val isToday: Boolean,
        val hasEvent: Boolean
    )

    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    /**
     * An empty value sends buildMonthCells to its fallback of the current month.
     */
    private val ymStr = intent.getStringExtra("YM") ?: ""      // "YYYY.MM"
    /**
     * Emptied and refilled on every onDataSetChanged, so getCount is 0 before the first rebuild
     * and 42 after it.
     */
    private val days = ArrayList<DayCell>()

    override fun onCreate() { /* NOP */ }

    override fun onDataSetChanged() {
        days.clear()
        buildMonthCells()
    }

    override fun onDestroy() { days.clear() }
    override fun getCount(): Int = days.size

    /**
     * position must index the current list, 0 to 41 after a rebuild. The today colour is applied
     * after the in-month and out-of-month colours, so it wins on today's cell.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val cell = days[position]
        val itemView = RemoteViews(context.packageName, R.layout.item_widget_calendar_day)

        // 날짜 텍스트
        itemView.setTextViewText(R.id.txt_day, cell.d.toString())

        // 전달 달은 흐리게
        if (!cell.inMonth) {
            itemView.setTextColor(R.id.txt_day, Color.parseColor("#88000000"))
        } else {
            itemView.setTextColor(R.id.txt_day, Color.parseColor("#FF000000"))
        }

        // 오늘 강조
        if (cell.isToday) {
            itemView.setTextColor(R.id.txt_day, Color.parseColor("#FF1565C0"))
        }

        // 이벤트 점 토글
        itemView.setViewVisibility(R.id.dot_event, if (cell.hasEvent) View.VISIBLE else View.GONE)

        // 클릭 시 템플릿에 채울 값들
        val dateStr = String.format("%04d-%02d-%02d", cell.y, cell.m, cell.d)
        val detail = if (cell.hasEvent) "샘플 이벤트 (예: 스케줄/콘텐츠 공개 등)" else ""

        val fill = Intent().apply {
            putExtra("date", dateStr)
            putExtra("hasEvent", cell.hasEvent)
            putExtra("detail", detail)
        }
        // The keys date, hasEvent and detail must match EXTRA_DATE, EXTRA_HAS_EVENT and
        // EXTRA_DETAIL in CalendarMonthWidgetProvider, which reads them on ACTION_DAY_CLICK.
        itemView.setOnClickFillInIntent(R.id.item_root, fill)

        return itemView
    }

    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 1
    /**
     * The id is the position, which is stable only because every rebuild yields the same 42 slots.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    override fun hasStableIds(): Boolean = true

    private fun buildMonthCells() {
        val today = Calendar.getInstance()
        val tY = today.get(Calendar.YEAR)
        val tM = today.get(Calendar.MONTH) + 1
        val tD = today.get(Calendar.DAY_OF_MONTH)

        // YM 파싱(없으면 오늘)
        val baseYear: Int
        val baseMonth: Int
        // Expects "YYYY.MM": characters 0 to 3 are the year and 5 to 6 the month. The length check
        // keeps substring in range. Year and month fall back to today's value independently when
        // they are not numeric.
        if (ymStr.isNotEmpty() && ymStr.length >= 7) {
            baseYear = ymStr.substring(0, 4).toIntOrNull() ?: tY
            baseMonth = ymStr.substring(5, 7).toIntOrNull() ?: tM
        } else {
            baseYear = tY; baseMonth = tM
        }

        // 기준월 1일
        val monthStart = Calendar.getInstance().apply {
            set(Calendar.YEAR, baseYear)
            set(Calendar.MONTH, baseMonth - 1)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        // If the first falls on a Wednesday, this is 4, so start moves back 3 days to Sunday. If
        // it falls on a Sunday, this is 1 and start stays put.
        val firstDow = monthStart.get(Calendar.DAY_OF_WEEK) // 1 Sun..7 Sat
        val start = Calendar.getInstance().apply {
            timeInMillis = monthStart.timeInMillis
            add(Calendar.DAY_OF_MONTH, -(firstDow - 1)) // 일요일 시작
        }

        // 6주 42칸
        for (i in 0 until 42) {
            val y = start.get(Calendar.YEAR)
            val m = start.get(Calendar.MONTH) + 1
            val d = start.get(Calendar.DAY_OF_MONTH)
            val inMonth = (y == baseYear && m == baseMonth)
            val isToday = (y == tY && m == tM && d == tD)

            val hasEvent = fakeHasEvent(y, m, d)

            days.add(DayCell(y, m, d, inMonth, isToday, hasEvent))
            // Calendar.add carries across month and year ends, so trailing cells continue into the
            // next month.
            start.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    /**
     * 임시 규칙: 연+월+일의 합이 5의 배수인 날짜에 이벤트가 있는 것으로 표시.
     */
    private fun fakeHasEvent(y: Int, m: Int, d: Int): Boolean {
        return (y + m + d) % 5 == 0
    }
}
