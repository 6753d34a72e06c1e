package com.kakao.sdk.friend

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.kakao.sdk.friend.internal.InternalChatParams
import com.kakao.sdk.friend.internal.InternalFriendsParams
import com.kakao.sdk.friend.internal.InternalTabParams
import com.kakao.sdk.friend.model.DefaultValues
import com.kakao.sdk.friend.model.PickerChatFilter
import com.kakao.sdk.friend.model.SelectedChat
import com.kakao.sdk.friend.model.SelectedUsers
import com.kakao.sdk.user.UserApiClient
import launch.ChatPickerCallback
import launch.FriendPickerCallback
import launch.FriendPickerReceiver
import launch.PickerCallbackHolder
import launch.PickerParamValidator
import launch.TabPickerCallback
import launch.TabPickerReceiver

object PickerManager {
    /**
     * @param context For Intent context
     * @param param : InternalFriendsParams
     * @param callback Callback when start ui request done
     */
    @JvmStatic
    fun startActivity(
        isSingle: Boolean = false,
        isPopup: Boolean = false,
        context: Context,
        param: InternalFriendsParams,
        callback: (SelectedUsers?, Throwable?) -> Unit
    ) {

        val paramException = PickerParamValidator.validate(param)

        // The receiver is bound to a handler on the main looper.
        val handler = Handler(Looper.getMainLooper())
        val receiver = FriendPickerReceiver("***** Friend Picker RESULT:", callback, handler)

        // In multiple selection a parameter validation error is reported right away.
        if (!isSingle && paramException != null) {
            // The error reaches the receiver in a Bundle under "key.exception" with RESULT_CANCELED,
            // the same form the tab picker uses.
            val resultData = Bundle().apply { putSerializable("key.exception", paramException) }
            receiver.send(Activity.RESULT_CANCELED, resultData)
        } else {
            // Null service type and friend filters fall back to the defaults, while country code
            // filters are passed on unchanged, even when null.
            PickerCallbackHolder.dataSource().load(
                param.serviceTypeFilter ?: DefaultValues.DEFAULT_PICKER_SERVICE_TYPE_FILTER,
                param.friendFilter ?: DefaultValues.DEFAULT_PICKER_FRIEND_FILTER,
                param.countryCodeFilters,
                FriendPickerCallback(callback, isPopup, context, isSingle, param, receiver)
            )
        }
    }

    /**
     * @param param : InternalChatParams
     * @param context For Intent context
     * @param callback Callback when start ui request done
     */
    @JvmStatic
    fun startActivityForChat(
        isPopup: Boolean = false,
        param: InternalChatParams,
        context: Context,
        callback: (SelectedUsers?, SelectedChat?, Throwable?) -> Unit
    ) {
        val chatFilters = param.chatFilters
        // A null or empty chat filter list is replaced by REGULAR alone.
        PickerCallbackHolder.dataSource().load(
            if (chatFilters.isNullOrEmpty()) listOf(PickerChatFilter.REGULAR) else chatFilters,
            ChatPickerCallback(callback, isPopup, context, param)
        )
    }

    /**
     * Tab picker for friends and chats.
     * Checks the "friends" and "talk_chats" scopes before opening the picker.
     **/
    @JvmStatic
    fun startActivity(
        isSingle: Boolean = false,
        isPopup: Boolean = false,
        context: Context,
        params: InternalTabParams,
        callback: (SelectedUsers?, SelectedChat?, Throwable?) -> Unit
    ) {
        val handler = Handler(Looper.getMainLooper())
        val receiver = TabPickerReceiver("***** Tab Picker RESULT:", callback, handler)

        // The first non-null validation error is sent through the receiver and the method returns,
        // so the scope check and the picker never run.
        listOf(
            PickerParamValidator.validate(params)
        ).forEach {
            if (it != null) {
                val resultData = Bundle().apply { putSerializable("key.exception", it) }
                receiver.send(Activity.RESULT_CANCELED, resultData)
                return
            }
        }

        val scopes =
            listOf(
                "friends",
                "talk_chats"
            )

        // Both scopes are checked in one call, and TabPickerCallback gets the result along with
        // the picker inputs.
        UserApiClient.instance.scopes(
            scopes,
            TabPickerCallback(
                callback,
                context,
                isSingle,
                isPopup,
                params
            )
        )
    }
}
