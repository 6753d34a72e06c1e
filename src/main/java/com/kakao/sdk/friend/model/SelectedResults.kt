package com.kakao.sdk.friend.model

import com.kakao.sdk.friend.network.model.PickerFriend
import java.io.Serializable

/** The friends picked, sent to the result receiver under "key.selected.users". */
data class SelectedUsers(val users: List<PickerFriend>) : Serializable

/** The chat picked, sent to the result receiver under "key.selected.chat". */
data class SelectedChat(val id: Long, val title: String) : Serializable
