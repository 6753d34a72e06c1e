/*
 * Loads the chats from the data source once, at construction, and turns each one into a
 * PickerChatItem. The items are appended to chatItems and items, and the items list is published
 * through listLiveData.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.kakao.sdk.friend.network.model.PickerChat

import datasource.PickerDataSource
import item.PickerListItem
import item.PickerItemHolder.PickerChatItem

class FriendPickerViewModel(val dataSource: PickerDataSource) : ViewModel() {
    val items = mutableListOf<PickerListItem>()
    val chatItems = mutableListOf<PickerChatItem>()
    val listLiveData: MutableLiveData<List<PickerListItem>> = MutableLiveData()
    val stateLiveData: MutableLiveData<PickerState> = MutableLiveData()
    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var selectedChat = MutableLiveData<PickerChatItem?>()

    init {
        // READY is set before the first load, and loadChats runs inside init, so dataSource must
        // already be usable when the view model is built.
        stateLiveData.value = PickerState.READY
        loadChats()
    }

    fun loadChats() {
        val chatResponse = dataSource.getChats()

        chatResponse.forEach { chat: PickerChat ->
            val newChatItem = PickerChatItem(chat.id, chat.title, chat.thumbnailUrl, chat.memberCount, chat.chatType, chat.memberThumbnailUrls, chat.allowMessage, false)
            chatItems.add(newChatItem)
        }

        // When no chats came back, observers still get the empty items list, and loadingLiveData
        // is set to true; the other branch never sets loadingLiveData.
        if (chatItems.size == 0) {
            listLiveData.value = items
            loadingLiveData.value = true
        } else {
            items.addAll(chatItems)
            listLiveData.value = items
        }
    }

}
