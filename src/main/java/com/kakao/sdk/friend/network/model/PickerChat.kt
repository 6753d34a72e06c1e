package com.kakao.sdk.friend.network.model

/** A chat as the chats API gives it. */
class PickerChat(
    val id: Long,
    val title: String,
    val thumbnailUrl: String?,
    val memberCount: Int,
    val chatType: String,
    val memberThumbnailUrls: List<String>,
    val allowMessage: Boolean
)
