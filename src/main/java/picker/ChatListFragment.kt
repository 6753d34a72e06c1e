/*
 * Chat page of the friend picker: builds FriendPickerViewModel over the shared data source, lists
 * each chat as title and member count, and ends the picker with the tapped chat.
 */
package picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.FriendPickerViewModel
import callback.PickerCallbackHolder
import com.kakao.sdk.friend.model.SelectedChat
import datasource.PickerDataSource
import item.PickerItemHolder.PickerChatItem

/** Lists the data source's chats through FriendPickerViewModel; the one tapped is the picker's result. */
class ChatListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to a new default PickerDataSource when the holder has none.
        val dataSource = PickerCallbackHolder.dataSource ?: PickerDataSource()
        val viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The provider keeps one view model per fragment, so this factory runs only when none
            // exists yet.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(FriendPickerViewModel(dataSource))!!
        }).get(FriendPickerViewModel::class.java)
        viewModel.listLiveData.observe(viewLifecycleOwner) { items ->
            val chats = items.filterIsInstance<PickerChatItem>()
            (view as ListView).showRows(chats.map { "${it.title} (${it.memberCount})" }) {
                // Positions index the filtered chats, so a tap sends that chat's id and title
                // under key.selected.chat.
                finishWithResult("key.selected.chat", SelectedChat(chats[it].id, chats[it].title))
            }
        }
    }
}
