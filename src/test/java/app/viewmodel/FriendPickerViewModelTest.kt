/*
 * Robolectric tests of FriendPickerViewModel and PickerScopeMapCallback: a data source with one
 * chat yields one ready chat item, and the callback turns a scope list into a map by user id or
 * passes on an error.
 */
package app.viewmodel

import com.kakao.sdk.friend.network.model.PickerChat
import com.kakao.sdk.friend.network.model.PickerUserScope
import datasource.PickerDataSource
import item.PickerItemHolder.PickerChatItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendPickerViewModelTest {
    @Test
    fun chatItemsComeFromTheDataSource() {
        val chat = PickerChat(11, "Family", "https://k/t.png", 4, "MultiChat", listOf("https://k/m.png"), true)
        val viewModel = FriendPickerViewModel(PickerDataSource(chats = listOf(chat)))

        // Read right after construction with no observer or idle, so the model fills the list as
        // it is built.
        val item = viewModel.listLiveData.value!!.single() as PickerChatItem
        // Each PickerChat field lands on the matching item field, and the item starts unselected.
        assertEquals(listOf(11L, "Family", "https://k/t.png", 4, "MultiChat", listOf("https://k/m.png"), true, false),
                listOf(item.id, item.title, item.thumbnailUrl, item.memberCount, item.chatType, item.memberThumbnailUrls, item.allowMessage, item.selected))
        assertEquals(PickerState.READY, viewModel.stateLiveData.value)
    }

    @Test
    fun scopeMapCallbackMapsScopesByUserOrPassesTheError() {
        var result: Pair<Map<Long, PickerUserScope>?, Throwable?>? = null
        val callback = PickerScopeMapCallback({ map, e -> result = map to e }, HashMap())
        val first = PickerUserScope(1)
        val second = PickerUserScope(2)

        callback(listOf(first, second), null)
        assertEquals(mapOf(1L to first, 2L to second) to null, result)

        val error = IllegalStateException("scopes")
        // The same callback is reused; an error replaces the earlier map with null, not an empty
        // map.
        callback(null, error)
        assertEquals(null to error, result)
    }
}
