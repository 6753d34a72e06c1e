package com.kakao.sdk.friend.network.model

import java.io.Serializable

/** A friend as the friends API gives it. */
data class PickerFriend(val id: Long, val uuid: String, val nickname: String) : Serializable
