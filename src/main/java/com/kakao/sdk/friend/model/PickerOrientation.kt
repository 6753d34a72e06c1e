package com.kakao.sdk.friend.model

/** The orientation the picker is locked to; with none given it follows the sensor. */
enum class PickerOrientation { PORTRAIT, LANDSCAPE }
