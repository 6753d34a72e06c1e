/*
 * Tab page of the friend picker: a row of two equal-width buttons above a container that holds the
 * friends or chats page. A tap builds a fresh page and swaps it in through the child fragment
 * manager.
 */
package picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.kakao.sdk.friend.R

/** The tab picker: a friends tab and a chats tab over the same data source. */
class TabFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val tabs = LinearLayout(context)
        // Each label is paired with a constructor reference, so every click creates a new page
        // instead of reusing one.
        for ((label, page) in listOf(R.string.kakao_sdk_picker_tab_friends to ::FriendListFragment, R.string.kakao_sdk_picker_tab_chats to ::ChatListFragment)) {
            tabs.addView(Button(context).apply {
                setText(label)
                setOnClickListener { show(page()) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs)
            // Zero height with weight 1 makes the container take the height left under the
            // buttons.
            addView(FrameLayout(context).apply { id = R.id.tab_container }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The friends tab opens first; on recreation the child fragment manager restores the tab shown.
        if (savedInstanceState == null) show(FriendListFragment())
    }

    private fun show(page: Fragment) {
        // Without addToBackStack, back does not step through earlier tabs.
        childFragmentManager.beginTransaction().replace(R.id.tab_container, page).commit()
    }
}
