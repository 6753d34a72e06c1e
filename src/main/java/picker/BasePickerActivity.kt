/*
 * Base activity for the picker screens, driven by the shared FriendPickerState singleton. On
 * creation it refuses to start unless at least one params object is set. It then picks a theme
 * from the appearance and popup flag, locks orientation if one was requested, and stores the
 * computed content size in PopupSize before adding the first fragment. Cancelling or failing goes
 * through finishWithError. That method reports RESULT_CANCELED with the error to the state's
 * resultReceiver, then releases the callback data source and the state.
 */
package picker

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import callback.PickerCallbackHolder
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.common.model.KakaoSdkError
import com.kakao.sdk.friend.R
import com.kakao.sdk.friend.model.PickerOrientation
import com.kakao.sdk.friend.model.ViewAppearance
import app.text.PopupSize
import model.FriendPickerState

internal abstract class BasePickerActivity : AppCompatActivity() {
    val state: FriendPickerState = FriendPickerState.getInstance()

    override fun onBackPressed() {
        // Back is treated as a cancel only when no fragment is left on the back stack; otherwise
        // super just pops the top fragment.
        if (supportFragmentManager.backStackEntryCount == 0) {
            finishWithError(ClientError(ClientErrorCause.Cancelled, msg = "cancelled."))
            PickerCallbackHolder.dataSource?.release()
            PickerCallbackHolder.dataSource = null
            FriendPickerState.getInstance().release()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no params of any kind there is nothing to show, so the activity finishes with
        // IllegalState and returns before any theme, size or fragment setup.
        if (state.friendParams == null && state.chatParams == null && state.feedParams == null && state.tabParams == null) {
            finishWithError(ClientError(ClientErrorCause.IllegalState))
            return
        }

        val isPopup = state.isPopup
        val appearance = state.displayOptions?.appearance

        // Any other appearance, including a null displayOptions, keeps the activity's default
        // theme; setTheme runs here, before any fragment is added.
        if (appearance == ViewAppearance.LIGHT) {
            if (isPopup) {
                setTheme(com.kakao.sdk.friend.R.style.DayOnlyPopup)
            } else {
                setTheme(com.kakao.sdk.friend.R.style.DayOnlyFull)
            }
        } else if (appearance == ViewAppearance.DARK) {
            if (isPopup) {
                setTheme(com.kakao.sdk.friend.R.style.NightOnlyPopup)
            } else {
                setTheme(com.kakao.sdk.friend.R.style.NightOnlyFull)
            }
        }

        // A null or other orientation leaves requestedOrientation untouched, so the activity
        // follows the device.
        if (state.displayOptions?.orientation == PickerOrientation.PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else if (state.displayOptions?.orientation == PickerOrientation.LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        val context = this.applicationContext
        // Compared with ORIENTATION_PORTRAIT below to pick the margin.
        PopupSize.orientation = context.resources.configuration.orientation

        // fragment 너비, 높이
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The status bar height is looked up by its system resource name; if that is not found it
        // counts as 0, and deviceHeight is the full display height.
        val statusBarHeight = if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        val deviceWidth = context.resources.displayMetrics.widthPixels
        val deviceHeight = context.resources.displayMetrics.heightPixels - statusBarHeight
        val popupDecoration = if (PopupSize.orientation == Configuration.ORIENTATION_PORTRAIT) {
            context.resources.getDimensionPixelSize(R.dimen.popup_min_margin) * 2
        } else {
            context.resources.getDimensionPixelSize(R.dimen.popup_min_margin_landscape) * 2
        }
        val maxContentWidth = deviceWidth - popupDecoration
        val maxContentHeight = deviceHeight - popupDecoration
        val popupMaxWidth = context.resources.getDimensionPixelSize(R.dimen.popup_max_width)
        val popupMaxHeight = context.resources.getDimensionPixelSize(R.dimen.popup_max_height)
        // In popup mode the width is popup_max_width unless that plus both margins overflows the
        // screen, then it is screen width minus margins. Full mode uses the whole width. For
        // example, 1080 px wide, margin 24 (decoration 48), popup_max_width 1100: 1148 > 1080, so
        // width = 1032.
        PopupSize.width = if (isPopup) if (popupMaxWidth + popupDecoration > deviceWidth) maxContentWidth else popupMaxWidth else deviceWidth
        // Height follows the same rule as width. For example, with 2000 px of height below the
        // status bar, decoration 48 and popup_max_height 1600: 1648 is not over 2000, so height =
        // 1600.
        PopupSize.height = if (isPopup) if (popupMaxHeight + popupDecoration > deviceHeight) maxContentHeight else popupMaxHeight else deviceHeight

        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            val initialPickerView: String
            // Priority is tab, then friend, then chat; with only feedParams set the value is ""
            // and TabFragment is shown.
            initialPickerView = if (state.tabParams != null) "tab" else if (state.friendParams != null) "friend" else if (state.chatParams != null) "chat" else ""

            val fragmentClass: Class<*>
            fragmentClass = if (initialPickerView == "friend") {
                FriendListFragment::class.java
            } else if (initialPickerView == "chat") {
                ChatListFragment::class.java
            } else {
                TabFragment::class.java
            }
            // newInstance needs a public no-argument constructor on each fragment class.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragmentClass.newInstance() as Fragment)
                    .commit()
        }
    }

    fun finishWithError(error: KakaoSdkError) {
        // The receiver is read from the state before release() is called a few lines below, so the
        // result is sent before the state is cleared.
        FriendPickerState.getInstance().resultReceiver?.send(Activity.RESULT_CANCELED, Bundle().apply {
            putSerializable("key.exception", error)
        })
        PickerCallbackHolder.dataSource?.release()
        PickerCallbackHolder.dataSource = null
        FriendPickerState.getInstance().release()
        finish()
    }
}
