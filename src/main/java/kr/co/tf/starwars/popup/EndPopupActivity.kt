/*
 * Exit confirmation popup: cancel closes only the popup, and OK closes the app's screens.
 */
package kr.co.tf.starwars.popup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kr.co.tf.starwars.R

// 앱 종료 확인 팝업
class EndPopupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_end)

        findViewById<android.view.View>(R.id.btn_end_cancel).setOnClickListener { finish() }
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity.
        findViewById<android.view.View>(R.id.btn_end_ok).setOnClickListener { finishAffinity() }
    }
}
