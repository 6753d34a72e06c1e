package com.kakao.sdk.friend.network.model

/** A user's consent scopes as the scopes API gives them. */
class PickerUserScope(val userId: Long)
