// Stand-in for the Kakao SDK template model: a feed message template.
package com.kakao.sdk.template.model

data class FeedTemplate(
    val content: Content,
    val buttons: List<Button>
)
