// Stand-in for the Kakao SDK template model: a link of a message.
package com.kakao.sdk.template.model

data class Link(
    val webUrl: String?,
    val mobileWebUrl: String?
)
