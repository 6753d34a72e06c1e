/*
 * Runs as the configuration screen for a newly placed app widget. It reads the widget id from the
 * launching intent and closes at once if there is none. When the button is tapped, it broadcasts a
 * refresh for that one id to SimpleArtistWidgetProvider. It then returns RESULT_OK with the id so
 * the host finishes adding the widget.
 */
package kr.co.tf.starwars.web.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import kr.co.tf.starwars.databinding.ActivityAppWidgetConfBinding

class AppWeigetConfigureActivity : Activity() {

    /**
     * Set once in onCreate and captured by the click listener, so it always holds the id validated
     * below before the button can fire.
     */
    private var appWidgetId: Int = 0
    lateinit var binding: ActivityAppWidgetConfBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAppWidgetConfBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 1) 런처로부터 widget id 추출
        appWidgetId = intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Finishing without setResult leaves the activity's default RESULT_CANCELED, so the host
        // does not keep the widget.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        binding.btn.setOnClickListener {
            // 2) 첫 데이터 갱신 트리거
            val refresh = Intent(this, SimpleArtistWidgetProvider::class.java).apply {
                action = "ACTION_REFRESH"
                // EXTRA_APPWIDGET_IDS carries an array, so the single id is wrapped in a
                // one-element array.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            }
            sendBroadcast(refresh)

            // 3) 결과 반환(OK)
            val resultValue = Intent().apply {
                // The host matches this result to the widget it is configuring by this id.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            setResult(RESULT_OK, resultValue)
            finish()
        }
    }
}
