/*
 * Friend page of the picker: lists the shared data source's friend nicknames, read once when the
 * view is built, and ends the picker with the tapped friend.
 */
package picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import callback.PickerCallbackHolder
import com.kakao.sdk.friend.model.SelectedUsers

/** Lists the data source's friends; the one tapped is the picker's result. */
class FriendListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // No data source gives an empty list with nothing to tap.
        val friends = PickerCallbackHolder.dataSource?.getFriends().orEmpty().toList()
        return ListView(requireContext()).apply {
            showRows(friends.map { it.nickname }) { finishWithResult("key.selected.users", SelectedUsers(listOf(friends[it]))) }
        }
    }
}
