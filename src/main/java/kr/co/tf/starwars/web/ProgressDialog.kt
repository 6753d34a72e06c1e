/*
 * Title-less spinner dialog from custom_progress_dialog; cancelability is fixed at construction.
 */
package kr.co.tf.starwars.web

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import kr.co.tf.starwars.R

// 로딩 중 표시하는 스피너 다이얼로그
class ProgressDialog(context: Context, cancelable: Boolean) : Dialog(context) {

    init {
        setCancelable(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_progress_dialog)
    }
}
