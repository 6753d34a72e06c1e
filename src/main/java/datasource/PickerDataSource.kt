package datasource

import com.kakao.sdk.friend.network.model.PickerChat
import com.kakao.sdk.friend.network.model.PickerFriend

/** The friends and chats loaded for a picker; release() drops them. */
class PickerDataSource(friends: List<PickerFriend> = emptyList(), chats: List<PickerChat> = emptyList()) {
    private val friends = friends.toMutableList()
    private val chats = chats.toMutableList()

    fun getFriends(): List<PickerFriend> = friends

    fun getChats(): List<PickerChat> = chats

    fun release() {
        friends.clear()
        chats.clear()
    }
}
