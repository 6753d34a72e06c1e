// Stand-in for the Kakao SDK template model: a button of a message.
package com.kakao.sdk.template.model

data class Button(
    val title: String,
    val link: Link
)
