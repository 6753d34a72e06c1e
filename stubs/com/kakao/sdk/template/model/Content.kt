// Stand-in for the Kakao SDK template model: the content of a feed message.
package com.kakao.sdk.template.model

data class Content(
    val title: String,
    val description: String,
    val imageUrl: String,
    val link: Link
)
