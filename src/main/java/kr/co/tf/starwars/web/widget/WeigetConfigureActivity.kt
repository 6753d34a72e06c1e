/*
 * Configures the widget. It shows a star/each radio choice; on apply it stores the choice with
 * Const.setWidget, broadcasts ACTION_REFRESH so SimpleArtistWidgetProvider redraws with the new
 * rank type, and then returns RESULT_OK with the widget id.
 */
package kr.co.tf.starwars.web.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle

import kr.co.tf.starwars.Const
import kr.co.tf.starwars.R
import kr.co.tf.starwars.databinding.WidgetConfBinding
import kr.co.tf.starwars.web.util.LogUtil

class WeigetConfigureActivity: Activity() {
    lateinit var binding: WidgetConfBinding
    private var appWidgetId: Int = 0
    val RANK_STAR = "StarRank"
    val RANK_EACH = "SoloRank"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WidgetConfBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // When the intent or the extra is missing, the id falls back to INVALID_APPWIDGET_ID.
        appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // 유효하지 않은 경우 바로 종료
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing without calling setResult leaves the default RESULT_CANCELED, which tells
            // the widget host that configuration did not complete.
            finish()
            return
        }
        //선택 유지
        if (binding.radioGroup.checkedRadioButtonId == -1 || Const.getWidget(this) == RANK_STAR) {
            binding.radioGroup.check(R.id.radio_star);
        } else {
            binding.radioGroup.check(R.id.radio_each);
        }
        // 3) 적용 버튼(btnApply) 클릭 시
        binding.btnApply.setOnClickListener {
            // A missing or unknown checked id falls back to RANK_STAR.
            val selection = when (binding.radioGroup.checkedRadioButtonId) {
                R.id.radio_each -> RANK_EACH
                R.id.radio_star -> RANK_STAR
                else -> RANK_STAR
            }
            applySelection(selection)
        }
    }

    private fun applySelection(rankType: String) {
        // The type is stored before the broadcast, because the provider's refresh reads it back
        // through Const.getWidget.
        Const.setWidget(this, rankType)
        LogUtil.d("WidgetProvider","$rankType ==? ${Const.getWidget(this)}")
        // 위젯이 바로 갱신되도록 강제 브로드캐스트
        Intent(this, SimpleArtistWidgetProvider::class.java).apply {
            // This literal must match the provider's private ACTION_REFRESH. The provider then
            // refreshes all of its widgets and does not read the ids extra.
            action = "ACTION_REFRESH"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            sendBroadcast(this)
        }

        // 결과를 성공(OK)으로 설정, appWidgetId도 함께 전달
        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }
}
