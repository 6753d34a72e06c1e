package kr.co.tf.starwars.web.util

import android.content.Context
import androidx.fragment.app.FragmentActivity

object LoadingManager {
    private var loadingDialog: LoadingDialog? = null

    fun show(context: Context) {
        val activity = context as? FragmentActivity ?: return

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog().apply {
                setCancelable(false)
            }
        }

        if (loadingDialog?.isAdded == false) {
            loadingDialog?.show(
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
