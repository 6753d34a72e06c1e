package kr.co.tf.starwars.web.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Data source for the calendar widget's grid_calendar. The intent carries the widget id and the
 * "YM" month the factory lays out.
 */
class CalendarMonthRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return CalendarMonthRemoteViewsFactory(applicationContext, intent)
    }
}
