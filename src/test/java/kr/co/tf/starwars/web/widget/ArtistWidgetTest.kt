/*
 * Exercises the ranking widget end to end: configuring it, reading what it shows, its click
 * actions, and the rows its list factory builds from rank JSON served by StubServer. rows
 * reproduces how a launcher gets list rows: it calls the factory on another thread, then inflates
 * each RemoteViews. The configure screens store the chosen ranking through Const, and the provider
 * and factory read it back later. The last test calls the factory's parser and number formatter
 * directly and fills its items field by reflection, which keeps the network out of it.
 */
package kr.co.tf.starwars.web.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.RemoteViews
import android.widget.TextView
import kotlin.concurrent.thread
import kr.co.tf.starwars.Const
import kr.co.tf.starwars.Host
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ArtistWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow manager creates widget instances and returns the view last drawn for each.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /** The rows as the launcher gets them: from the factory of the widget's list service, on a binder thread. */
    private fun rows(factory: RemoteViewsServiceFactory = listFactory(), load: Boolean = true): List<View> {
        var views = emptyList<RemoteViews>()
        // The factory's load runs here rather than on the main looper, as in the widget host.
        val binder = thread {
            if (load) factory.onDataSetChanged()
            views = (0 until factory.count).map { factory.getViewAt(it) }
        }
        // A thread seen as no longer alive has finished all its writes, so views is read complete
        // after this wait.
        waitUntil("rows") { !binder.isAlive }
        // Each RemoteViews is inflated into a real view, with a throwaway FrameLayout as parent,
        // so its texts can be read.
        return views.map { it.apply(app, FrameLayout(app)) }
    }

    /**
     * The empty Intent carries no widget id, so the factory works from stored settings only.
     */
    private fun listFactory() = Robolectric.buildService(SimpleArtistWidgetProvider.ArtistWidgetService::class.java).create().get()
        .onGetViewFactory(Intent())

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun configuredWidgetShowsTheChosenRank_opensItsPage_andRefreshes() {
        Host.prepare(app)
        val id = widgets.createWidget(SimpleArtistWidgetProvider::class.java, R.layout.widget_artist)
        val conf = Robolectric.buildActivity(WeigetConfigureActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        // Choosing radio_each and applying stores "SoloRank" and returns OK with the same widget
        // id, as the next asserts check.
        conf.findViewById<RadioGroup>(R.id.radio_group).check(R.id.radio_each)
        conf.findViewById<View>(R.id.btn_apply).performClick()
        assertEquals("SoloRank", Const.getWidget(app))
        assertEquals(Activity.RESULT_OK, shadowOf(conf).resultCode)
        assertEquals(id, shadowOf(conf).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // Idling lets the update sent on apply draw the widget before its views are read.
        shadowOf(Looper.getMainLooper()).idle()

        val widget = widgets.getViewFor(id)
        assertEquals("fannstar", widget.text(R.id.txt_fns))
        assertTrue(widget.text(R.id.refresh_date).endsWith(" 기준"))
        widget.findViewById<View>(R.id.txt_fns).performClick()
        // The started activity's url is the default_en string as stored, followed by the page of
        // the chosen ranking.
        assertEquals(app.getString(R.string.default_en) + "/rank/view/each", shadowOf(app).nextStartedActivity.getStringExtra("url"))

        val rows = rows()
        // Loading the rows fetched the JSON file named after the stored ranking.
        assertTrue(StubServer.received("/public/json/ranklist/SoloRank.json").isNotEmpty())
        assertEquals(10, rows.size)
        assertEquals("1", rows[0].text(R.id.ranking))
        assertEquals("1,875,432", rows[0].text(R.id.voteup))
        assertTrue(rows[0].text(R.id.artist_name).isNotEmpty())

        // Blanking the date first proves that the refresh click drew it again, rather than the old
        // text remaining.
        widget.findViewById<TextView>(R.id.refresh_date).text = ""
        widget.findViewById<View>(R.id.refresh_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(widgets.getViewFor(id).text(R.id.refresh_date).endsWith(" 기준"))
    }

    @Test
    fun wideWidgetPairsTheRanks() {
        Host.prepare(app)
        Const.setWidget(app, "StarRank")
        val id = widgets.createWidget(SimpleArtistWidgetProvider::class.java, R.layout.widget_artist)
        // A minimum width of 400 puts the widget in its wide form, where each row holds two ranks:
        // 10 ranks give 5 rows, the last showing 9 and 10.
        val options = Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 400) }
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, SimpleArtistWidgetProvider::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options))
        shadowOf(Looper.getMainLooper()).idle()

        val rows = rows()
        assertEquals(5, rows.size)
        assertEquals(listOf("9", "10"), listOf(rows[4].text(R.id.ranking), rows[4].text(R.id.ranking2)))
        assertTrue(StubServer.received("/public/json/ranklist/StarRank.json").isNotEmpty())
    }

    @Test
    fun otherConfigureScreenRefreshes_andNoWidgetIdCancels() {
        // This screen is started without the configure action, yet given widget id 5; its button
        // returns OK and broadcasts ACTION_REFRESH.
        val conf = Robolectric.buildActivity(AppWeigetConfigureActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup().get()
        conf.findViewById<View>(R.id.btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(conf).resultCode)
        assertEquals("ACTION_REFRESH", shadowOf(app).broadcastIntents.last().action)

        // With no widget id, both screens finish at once with RESULT_CANCELED.
        val noId = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        for (screen in listOf(Robolectric.buildActivity(AppWeigetConfigureActivity::class.java, noId).setup().get(),
                Robolectric.buildActivity(WeigetConfigureActivity::class.java, noId).setup().get())) {
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        }
    }

    @Test
    fun rankTextIsReadLeniently_andShortListsPairWithoutOverrun() {
        val factory = listFactory() as ArtistWidgetFactory
        // A rank item in which VoteUp is dropped in as given, so it can be a quoted string or a
        // bare number.
        val item = """{"Rank":%d,"VoteUp":%s,"StarName":{"kr":"별%d"},"StarThumb":"red.png"}"""
        // The JSON sits inside a "var rank = ...;" script. The bare 7 among the items is not an
        // object and is left out, which is why three vote values come back.
        val data = factory.parseFnsStarRankDataSet("var rank = {\"RankList\":[" +
            listOf(item.format(1, "\"3000000000\"", 1), "7", item.format(2, "\"n/a\"", 2), item.format(3, "12", 3)).joinToString() + "]};")!!
        // A quoted vote too big for an Int stays "3000000000", the unreadable "n/a" becomes "0",
        // and the bare number 12 becomes "12".
        assertEquals(listOf("3000000000", "0", "12"), data.rankList!!.map { it.voteUp })
        assertEquals("3,000,000,000", factory.formatNumber("3000000000"))
        // Text with no JSON in it gives null rather than an exception.
        assertEquals(null, factory.parseFnsStarRankDataSet("no json here"))

        // Under this setting the three parsed ranks make two rows, and rank 3 fills the second row
        // with no partner and no index error.
        app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit().putInt("is_small", 2).commit()
        // Setting the private items directly lets the rows be built with load = false, skipping
        // any fetch.
        ArtistWidgetFactory::class.java.getDeclaredField("items").apply { isAccessible = true }.set(factory, data)
        val rows = rows(factory, load = false)
        assertEquals(2, rows.size)
        assertEquals("3", rows[1].text(R.id.ranking))
    }
}

/**
 * Shortens the nested factory interface name used by rows.
 */
private typealias RemoteViewsServiceFactory = android.widget.RemoteViewsService.RemoteViewsFactory
