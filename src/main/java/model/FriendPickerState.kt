package model

import android.os.ResultReceiver
import com.kakao.sdk.friend.internal.InternalChatParams
import com.kakao.sdk.friend.internal.InternalFriendsParams
import com.kakao.sdk.friend.internal.InternalTabParams
import com.kakao.sdk.friend.model.PickerOrientation
import com.kakao.sdk.friend.model.ViewAppearance

/** How the picker looks: its colours and orientation. */
class DisplayOptions(val appearance: ViewAppearance? = null, val orientation: PickerOrientation? = null)

/**
 * The one picker state of the process: its caller fills it before starting the picker activity,
 * which reads it and sends the result or the error to resultReceiver.
 */
class FriendPickerState private constructor() {
    var friendParams: InternalFriendsParams? = null
    var chatParams: InternalChatParams? = null
    // No feed picker is built here; the activity only checks whether it is set.
    var feedParams: Any? = null
    var tabParams: InternalTabParams? = null
    var isPopup = false
    var displayOptions: DisplayOptions? = null
    var resultReceiver: ResultReceiver? = null

    fun release() {
        friendParams = null
        chatParams = null
        feedParams = null
        tabParams = null
        isPopup = false
        displayOptions = null
        resultReceiver = null
    }

    companion object {
        private val instance = FriendPickerState()

        @JvmStatic
        fun getInstance() = instance
    }
}
