/*
 * Keeps a single LoadingDialog and shows or dismisses it. show needs a FragmentActivity and reuses
 * a dialog already registered under the tag "LoadingDialog".
 */
package kr.co.tf.starwars.web.util

import android.content.Context
import androidx.fragment.app.FragmentActivity

object LoadingManager {
    private var loadingDialog: LoadingDialog? = null

    fun show(context: Context) {
        val activity = context as? FragmentActivity ?: return

        // 화면이 다시 만들어졌으면 복원된 다이얼로그를 이어서 관리
        (activity.supportFragmentManager.findFragmentByTag("LoadingDialog") as? LoadingDialog)?.let {
            loadingDialog = it
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog().apply {
                setCancelable(false)
            }
        }

        // showNow commits at once, so isAdded is already true afterwards and a repeated show call
        // does not add a duplicate.
        if (loadingDialog?.isAdded == false) {
            loadingDialog?.showNow(
                activity.supportFragmentManager,
                "LoadingDialog"
            )
        }
    }

    fun dismiss() {
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }
}
