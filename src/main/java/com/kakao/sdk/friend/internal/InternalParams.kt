package com.kakao.sdk.friend.internal

// Which picker the caller asked for: the one set in FriendPickerState picks the first fragment.

class InternalFriendsParams

class InternalChatParams

class InternalTabParams
