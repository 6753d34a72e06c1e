package com.kakao.sdk.friend.model

/** The picker's colours; with none given the activity keeps its manifest theme. */
enum class ViewAppearance { LIGHT, DARK }
