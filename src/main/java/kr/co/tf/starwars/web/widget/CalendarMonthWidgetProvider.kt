/*
 * Drives a month-calendar app widget whose shown month is stored per widget in SharedPreferences
 * as "yyyy.MM". onUpdate seeds that value with the current month if it is absent, builds the
 * layout and asks the host to reload the grid. The prev and next buttons send ACTION_CHANGE_MONTH
 * back to this provider, which shifts the stored month through applyOffset and rebuilds. Taps on a
 * grid cell arrive as ACTION_DAY_CLICK, carrying the factory's fill-in extras merged onto the
 * click template, and the detail text is rewritten for the chosen date. Every full update attaches
 * the adapter, buttons and template again, because updateAppWidget replaces the whole view set.
 */
package kr.co.tf.starwars.web.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kr.co.tf.starwars.R

class CalendarMonthWidgetProvider : AppWidgetProvider() {
    private val TAG ="CalendarMonthWidget"
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        if (context == null || appWidgetManager == null || appWidgetIds == null) return
        Log.e(TAG, "onUpdate ids=${appWidgetIds.joinToString()}")
        // The pattern must match what CalendarMonthRemoteViewsFactory parses and what applyOffset
        // writes.
        val sdf = SimpleDateFormat("yyyy.MM", Locale.KOREA)
        for (appWidgetId in appWidgetIds) {
            // 초기 YM(없으면 "이번 달")
            val curYm = sdf.format(System.currentTimeMillis())
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // A month is written only when none is stored yet, so later periodic updates keep the
            // month the user navigated to.
            if (!prefs.contains(keyYM(appWidgetId))) {
                prefs.edit().putString(keyYM(appWidgetId), curYm).apply()
            }
            val views = buildRemoteViews(context, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, views)
            // This makes the factory run onDataSetChanged, so the grid is rebuilt for the stored
            // month.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.grid_calendar)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super runs first so the base class still routes standard widget broadcasts, such as
        // updates, to onUpdate; only the two custom actions are handled here.
        super.onReceive(context, intent)
        if (context == null || intent == null) return
        when (intent.action) {
            ACTION_CHANGE_MONTH -> {
                // The id comes from this class's own extra key, not AppWidgetManager's. The
                // default of 0 is treated as no id.
                val appWidgetIdMaybe = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0)
                val offset = intent.getIntExtra(EXTRA_MONTH_OFFSET, 0)
                if (appWidgetIdMaybe == 0) return
                val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // With no stored value, applyOffset returns the current month unshifted, so the
                // first tap just anchors to today's month.
                val newKey = applyOffset(prefs.getString(keyYM(appWidgetIdMaybe), null), offset)
                prefs.edit().putString(keyYM(appWidgetIdMaybe), newKey).apply()

                val awm = AppWidgetManager.getInstance(context)
                awm.updateAppWidget(appWidgetIdMaybe, buildRemoteViews(context, appWidgetIdMaybe))
                // The new adapter intent carries the new YM, and this notify makes the factory
                // rebuild the cells for it.
                awm.notifyAppWidgetViewDataChanged(appWidgetIdMaybe, R.id.grid_calendar)
            }

            ACTION_DAY_CLICK -> {
                // fillInIntent에서 특정 날짜 정보가 넘어옴
                val appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0)
                if (appWidgetId == 0) return
                val date = intent.getStringExtra(EXTRA_DATE) ?: ""     // "YYYY-MM-DD"
                val hasEvent = intent.getBooleanExtra(EXTRA_HAS_EVENT, false)
                val detail = intent.getStringExtra(EXTRA_DETAIL) ?: ""

                // RemoteViews를 다시 구성하고 상세 텍스트를 갱신
                val awm = AppWidgetManager.getInstance(context)
                // This is a full RemoteViews, not a partial one, so it repeats everything
                // buildRemoteViews sets except the initial hint text. Dropping any step here
                // leaves the widget without its adapter, buttons or cell clicks after a tap.
                val updated = RemoteViews(context.packageName, R.layout.widget_calendar).also { v ->
                    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    val ym = prefs.getString(keyYM(appWidgetId), "") ?: ""
                    v.setTextViewText(R.id.txt_month_title, ym)
                    // 상세 영역에 선택 날짜/이벤트 유무 표시
                    v.setTextViewText(
                        R.id.txt_event_detail,
                        if (hasEvent) {
                            if (detail.isNotEmpty()) "[$date]\n$detail" else "[$date]\n이 날짜에 이벤트가 있습니다."
                        } else {
                            "[$date]\n이 날짜에는 이벤트가 없습니다."
                        }
                    )
                    // 다시 어댑터 붙여주기
                    val svc = Intent(context, CalendarMonthRemoteViewsService::class.java).apply {
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        putExtra("YM", ym)
                        // The data URI is built from the intent's own extras, so each widget's
                        // service intent differs under Intent.filterEquals. Extras alone are
                        // ignored there, so without it different widgets could share one factory.
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    }
                    v.setRemoteAdapter(R.id.grid_calendar, svc)
                    v.setEmptyView(R.id.grid_calendar, R.id.empty_view)

                    // 좌/우 버튼
                    v.setOnClickPendingIntent(R.id.btn_prev, makeChangePI(context, appWidgetId, -1))
                    v.setOnClickPendingIntent(R.id.btn_next, makeChangePI(context, appWidgetId, +1))

                    // pendingIntentTemplate도 다시 등록
                    val clickTemplate = Intent(context, CalendarMonthWidgetProvider::class.java).apply {
                        action = ACTION_DAY_CLICK
                        putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
                    }
                    // Fill-in intents can only be merged into a mutable PendingIntent, which
                    // pMutableUpdate provides on Android 12 and later.
                    val clickPI = PendingIntent.getBroadcast(context, appWidgetId, clickTemplate, pMutableUpdate())
                    v.setPendingIntentTemplate(R.id.grid_calendar, clickPI)
                }
                awm.updateAppWidget(appWidgetId, updated)
            }
        }
    }

    private fun buildRemoteViews(context: Context, appWidgetId: Int): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_calendar)

        // 타이틀
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The title is empty when no month is stored for this id.
        val ym = prefs.getString(keyYM(appWidgetId), "") ?: ""
        views.setTextViewText(R.id.txt_month_title, ym)

        // 좌/우 버튼
        views.setOnClickPendingIntent(R.id.btn_prev, makeChangePI(context, appWidgetId, -1))
        views.setOnClickPendingIntent(R.id.btn_next, makeChangePI(context, appWidgetId, +1))

        // GridView 어댑터
        val svc = Intent(context, CalendarMonthRemoteViewsService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra("YM", ym)
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        // The "YM" extra set above is what the factory's constructor reads to choose the month.
        views.setRemoteAdapter(R.id.grid_calendar, svc)
        views.setEmptyView(R.id.grid_calendar, R.id.empty_view)

        // 날짜 클릭 템플릿
        val clickTemplate = Intent(context, CalendarMonthWidgetProvider::class.java).apply {
            action = ACTION_DAY_CLICK
            putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
        }
        val clickPI = PendingIntent.getBroadcast(context, appWidgetId, clickTemplate, pMutableUpdate())
        views.setPendingIntentTemplate(R.id.grid_calendar, clickPI)

        // 초기 상세 메시지
        views.setTextViewText(R.id.txt_event_detail, "날짜를 선택하면 이벤트가 표시됩니다.")
        return views
    }

    /**
     * Builds the broadcast that the prev and next buttons send back to onReceive with a month
     * offset of -1 or +1.
     */
    private fun makeChangePI(context: Context, appWidgetId: Int, offset: Int): PendingIntent {
        val intent = Intent(context, CalendarMonthWidgetProvider::class.java).apply {
            action = ACTION_CHANGE_MONTH
            putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
            putExtra(EXTRA_MONTH_OFFSET, offset)
        }
        // Request codes 2 * id and 2 * id + 1 keep the prev and next PendingIntents of every widget
        // apart, so none replaces another's; for widget 10 they are 20 and 21.
        return PendingIntent.getBroadcast(context, appWidgetId * 2 + (if (offset > 0) 1 else 0), intent, pMutableUpdate())
    }

    /**
     * Setting the day to 1 before adding months keeps a stored day from spilling into the
     * following month. Calendar.add carries the year, so month 12 with offset +1 becomes month 01
     * of the next year.
     */
    private fun applyOffset(curYm: String?, offset: Int): String {
        val cal = Calendar.getInstance()
        // 저장된 값이 없으면 이번 달을 그대로 반환
        if (!curYm.isNullOrEmpty()) {
            val y = curYm.substring(0, 4).toIntOrNull() ?: cal.get(Calendar.YEAR)
            // Converts the stored 1-based month to Calendar's 0-based month.
            val m = curYm.substring(5, 7).toIntOrNull()?.minus(1) ?: cal.get(Calendar.MONTH)
            cal.set(Calendar.YEAR, y)
            cal.set(Calendar.MONTH, m)
            cal.set(Calendar.DAY_OF_MONTH, 1)
            cal.add(Calendar.MONTH, offset)
        }
        // This is the same "yyyy.MM" form that onUpdate stores and the factory parses.
        return SimpleDateFormat("yyyy.MM", Locale.KOREA).format(cal.time)
    }

    companion object {
        private const val PREFS = "calendar_widget_prefs"
        /**
         * One key per widget id, so each widget keeps its own month.
         */
        private fun keyYM(id: Int) = "ym_$id"

        private const val ACTION_CHANGE_MONTH = "ACTION_CHANGE_MONTH"
        private const val ACTION_DAY_CLICK = "ACTION_DAY_CLICK"
        /**
         * This key is separate from AppWidgetManager.EXTRA_APPWIDGET_ID, which only the service
         * intent uses.
         */
        private const val EXTRA_APPWIDGET_ID = "EXTRA_APPWIDGET_ID"
        private const val EXTRA_MONTH_OFFSET = "EXTRA_MONTH_OFFSET"
        /**
         * These three names must equal the extras that CalendarMonthRemoteViewsFactory puts into
         * each cell's fill-in intent.
         */
        private const val EXTRA_DATE = "date"
        private const val EXTRA_HAS_EVENT = "hasEvent"
        private const val EXTRA_DETAIL = "detail"

        // Android 12+에서 PendingIntent 플래그
        private fun pMutableUpdate(): Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        private fun pImmutable(): Int = PendingIntent.FLAG_IMMUTABLE
    }
}
