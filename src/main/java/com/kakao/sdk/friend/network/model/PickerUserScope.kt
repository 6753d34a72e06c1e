package com.kakao.sdk.friend.network.model

/** A user's consent scopes as the scopes API gives them; b() is the user id. */
class PickerUserScope(private val userId: Long) {
    fun b() = userId
}
