package com.kakao.sdk.friend.network.model

/** A chat as the chats API gives it; its getters keep the short names its users call. */
class PickerChat(
    private val id: Long,
    private val title: String,
    private val thumbnailUrl: String?,
    private val memberCount: Int,
    private val chatType: String,
    private val memberThumbnailUrls: List<String>,
    private val allowMessage: Boolean
) {
    fun a() = allowMessage
    fun b() = memberThumbnailUrls
    fun c() = id
    fun d() = memberCount
    fun e() = chatType
    fun f() = title
    fun g() = thumbnailUrl
}
