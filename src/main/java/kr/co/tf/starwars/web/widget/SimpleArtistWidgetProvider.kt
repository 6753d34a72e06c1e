/*
 * Draws a home-screen ranking widget. Each render builds a full RemoteViews holding a title that
 * opens WebActivity on the rank page, a refresh button that broadcasts ACTION_REFRESH back to this
 * provider, a list fed by ArtistWidgetService, and a timestamp. onUpdate, the ACTION_REFRESH
 * branch of onReceive and onAppWidgetOptionsChanged all repeat this same build, so a change to the
 * wiring must be made in all three. The rank type comes from Const.getWidget, which the configure
 * activity sets.
 */
package kr.co.tf.starwars.web.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R
import kr.co.tf.starwars.web.WebActivity
import kr.co.tf.starwars.web.util.LogUtil
import kr.co.tf.starwars.web.util.Util

class SimpleArtistWidgetProvider : AppWidgetProvider() {
    val TAG = "WidgetProvider"
    companion object {
        /**
         * This constant is private, so the configure activity sends the same literal string; the
         * two values must stay equal.
         */
        private const val ACTION_REFRESH = "ACTION_REFRESH"

        /**
         * These are the flags for the refresh broadcast. On API 31 (S) and later, FLAG_MUTABLE is
         * added, because from that level a PendingIntent must state its mutability. Below that
         * level, only FLAG_UPDATE_CURRENT is used.
         */
        private fun pMutableUpdate(): Int{
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            }else{
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }
        /**
         * This is combined with FLAG_UPDATE_CURRENT for the title click, so that PendingIntent is
         * immutable on every API level.
         */
        private fun pImmutable():Int{
            return PendingIntent.FLAG_IMMUTABLE
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.e(TAG,"onUpdate")
        var url = Const.getMainUrl(context)
        // Only the stored value StarRank maps to star. SoloRank, null or any other value gives
        // each, so with SoloRank the title opens url/rank/view/each.
        val type = if (Const.getWidget(context) == "StarRank") "star" else "each"
        LogUtil.d(TAG,"getLangUrl :: ${url}/view/${type}")

        // appWidgetId serves as the PendingIntent request code. Extras alone don't make
        // PendingIntents distinct, so without it FLAG_UPDATE_CURRENT would overwrite one widget's
        // intent with another's.
        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_artist)
            views.setTextViewText(R.id.txt_fns, "fannstar")
            // 4-1) 웹 랭킹 페이지로 이동 (txt_fns 클릭)
            val openHomePending = Intent(context, WebActivity::class.java).apply {
                putExtra("url", "${url}/rank/view/${type}")
            }
            views.setOnClickPendingIntent(
                R.id.txt_fns,
                PendingIntent.getActivity(context,
                                          appWidgetId,
                                          openHomePending,
                                          PendingIntent.FLAG_UPDATE_CURRENT or pImmutable()))
            // 4-2) 새로고침 버튼 설정
            val refreshIntent = Intent(context, SimpleArtistWidgetProvider::class.java).apply {
                action = ACTION_REFRESH
            }
            views.setOnClickPendingIntent(
                R.id.refresh_button,
                PendingIntent.getBroadcast(context,
                                           appWidgetId,
                                           refreshIntent,
                                           pMutableUpdate()))

            //4-3) ListView에 RemoteViewsService 연결
            val serviceIntent = Intent(context, ArtistWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The intent, including its widget id extra, is encoded into its own data URI.
                // This makes each widget's adapter intent differ under filterEquals; otherwise
                // every widget's list would bind to one shared factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            views.setRemoteAdapter(R.id.list_artist, serviceIntent)
            // 4-4) 새로고침 시각 업데이트
            views.setTextViewText(R.id.refresh_date, "${Util.getDeviceCurrentTime()} 기준")
            // updateAppWidget replaces the previous views entirely, so every text, click handler
            // and adapter above must be set again on each render.
            appWidgetManager.updateAppWidget(appWidgetId, views)
            // The adapter intent is unchanged, so the ranks reload only through this call.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_artist)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super dispatches the standard widget broadcasts to onUpdate and the other callbacks.
        // ACTION_REFRESH is not one of them, so it is handled in the when below.
        super.onReceive(context, intent)
        if (context == null || intent == null) return
        var url = Const.getMainUrl(context)
        val type = if (Const.getWidget(context) == "StarRank") "star" else "each"
        LogUtil.d(TAG,"getLangUrl :: ${url}/view/${type}")
        when (intent.action) {
            ACTION_REFRESH -> {
                val manager = AppWidgetManager.getInstance(context)
                val thisWidget = ComponentName(context, SimpleArtistWidgetProvider::class.java)
                // Every instance of this provider is refreshed, not only the one whose button was
                // tapped. The refresh intent carries no widget id, and EXTRA_APPWIDGET_IDS is not
                // read here.
                val widgetIds = manager.getAppWidgetIds(thisWidget)
                // “해당 위젯을 다시 갱신하라” 명령
                for (appWidgetId in widgetIds!!) {
                    // The views are rebuilt from the bare layout rather than patched, because the
                    // full update below replaces what was shown before.
                    val views = RemoteViews(context.packageName, R.layout.widget_artist)
                    // 타임스탬프 바꾸기
                    views.setTextViewText(R.id.refresh_date, "${Util.getDeviceCurrentTime()} 기준")
                    // txt_fns / refresh_button 의 클릭 PendingIntent 도 다시 설정
                    val openHomePending = Intent(context, WebActivity::class.java).apply {
                        putExtra("url", "${url}/rank/view/${type}")
                    }
                    views.setOnClickPendingIntent(
                        R.id.txt_fns,
                        PendingIntent.getActivity(context,
                                                  appWidgetId,
                                                  openHomePending,
                                                  PendingIntent.FLAG_UPDATE_CURRENT or pImmutable()))

                    val refreshIntent = Intent(context, SimpleArtistWidgetProvider::class.java).apply {
                        action = ACTION_REFRESH
                    }
                    views.setOnClickPendingIntent(
                        R.id.refresh_button,
                        PendingIntent.getBroadcast(context,
                                                   appWidgetId,
                                                   refreshIntent,
                                                   pMutableUpdate()))

                    // ListView 역시 다시 setRemoteAdapter → 새로 item 추가된 상태로 보여질 수 있음
                    val serviceIntent = Intent(context, ArtistWidgetService::class.java).apply {
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    }
                    views.setRemoteAdapter(R.id.list_artist, serviceIntent)
                    // 3) 변경된 RemoteViews를 시스템에 반영
                    manager.updateAppWidget(appWidgetId, views)
                    // This asks the list's factory to reload, so the ranks change together with
                    // the timestamp.
                    manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_artist)
                }
            }
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        // These values are in dp. getInt returns 0 when the key is absent, which lands in the
        // smallest bucket.
        val minW = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minH = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        var url = Const.getMainUrl(context)
        val type = if (Const.getWidget(context) == "StarRank") "star" else "each"
        LogUtil.d(TAG,"getLangUrl :: ${url}/rank/view/${type}")
        LogUtil.d(TAG,"Raw DP: ${minW}x${minH}")

        // Widths are bucketed as follows: 200 gives 0, 300 gives 1 and 400 gives 2. The edge
        // values 250 and 360 fall into the next bucket up.
        val isSmall:Int = if (minW < 250) 0 else if (minW < 360) 1 else 2
        val prefs = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE)
        // The bucket is saved with apply(), which writes asynchronously. This method never reads
        // it back, and the RemoteViews built below are the same for every bucket.
        prefs.edit().putInt("is_small", isSmall).apply()
        // 3) onUpdate와 같은 구성으로 RemoteViews를 만듭니다.
        val views = RemoteViews(context.packageName, R.layout.widget_artist)
        views.setTextViewText(R.id.txt_fns, "fannstar")
        // Unlike the other two render paths, this one formats the timestamp through the
        // refresh_time string resource.
        views.setTextViewText(R.id.refresh_date,
            context.getResources().getString(R.string.refresh_time, Util.getDeviceCurrentTime()))
        // 4-1) 웹 랭킹 페이지로 이동 (txt_fns 클릭)
        val openHomePending = Intent(context, WebActivity::class.java).apply {
            putExtra("url", "${url}/rank/view/${type}")
        }
        views.setOnClickPendingIntent(
            R.id.txt_fns,
            PendingIntent.getActivity(context,
                                      appWidgetId,
                                      openHomePending,
                                      PendingIntent.FLAG_UPDATE_CURRENT or pImmutable())
        )

        // 4-2) 새로고침 버튼 설정
        val refreshIntent = Intent(context, SimpleArtistWidgetProvider::class.java).apply {
            action = ACTION_REFRESH
        }
        views.setOnClickPendingIntent(
            R.id.refresh_button,
            PendingIntent.getBroadcast(context,
                                       appWidgetId,
                                       refreshIntent,
                                       pMutableUpdate())
        )

        // 4-3) ListView에 RemoteViewsService 연결
        val serviceIntent = Intent(context, ArtistWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setRemoteAdapter(R.id.list_artist, serviceIntent)

        // 4) 리사이즈된 최신 크기로 바로 갱신해 줍니다.
        appWidgetManager.updateAppWidget(appWidgetId, views)
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_artist)
    }

    class ArtistWidgetService : RemoteViewsService() {
        override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
            // The factory receives only the application context. The widget id placed in the
            // adapter intent is not passed on, so every widget's factory is built the same way.
            return ArtistWidgetFactory(applicationContext)
        }
    }
}
