/*
 * Opens the Tnk ad list in this activity after naming the session's user from the UserID extra, or
 * an empty name when the extra is absent.
 */
package kr.co.tf.starwars.web

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tnkfactory.ad.TnkSession
import kr.co.tf.starwars.web.util.LogUtil

// 프리뱅크(Tnk 오퍼월) 화면
class TnkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userId = intent.getStringExtra("UserID") ?: ""
        LogUtil.d("TnkActivity", "Freebank UserID :: $userId")
        TnkSession.setUserName(this, userId)
        TnkSession.showAdList(this)
    }
}
