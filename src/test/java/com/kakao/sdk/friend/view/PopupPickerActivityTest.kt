/*
 * Robolectric tests of PopupPickerActivity on an 800 by 1000 dp screen, driven through the shared
 * FriendPickerState and PickerCallbackHolder. Each test clears both and installs a receiver that
 * records every result, then starts the activity with no params, or with two chats, chat params,
 * popup mode and the dark appearance.
 */
package com.kakao.sdk.friend.view

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import android.widget.ListView
import callback.PickerCallbackHolder
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.kakao.sdk.friend.R
import com.kakao.sdk.friend.internal.InternalChatParams
import com.kakao.sdk.friend.model.SelectedChat
import com.kakao.sdk.friend.model.ViewAppearance
import com.kakao.sdk.friend.network.model.PickerChat
import datasource.PickerDataSource
import model.DisplayOptions
import model.FriendPickerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1000dp")
class PopupPickerActivityTest {
    /**
     * A process-wide singleton, shared across tests, so fillReceiver resets it first.
     */
    private val state = FriendPickerState.getInstance()
    private val results = mutableListOf<Pair<Int, Bundle?>>()

    @Before
    fun fillReceiver() {
        // Clearing first keeps params or a data source left by an earlier test from steering this
        // one.
        state.release()
        PickerCallbackHolder.dataSource = null
        // With a null handler, send calls onReceiveResult directly on the sending thread, so
        // results are listed as soon as send returns.
        state.resultReceiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                results += resultCode to resultData
            }
        }
    }

    private fun startChatPicker(): PopupPickerActivity {
        PickerCallbackHolder.dataSource = PickerDataSource(chats = listOf(
                PickerChat(11, "Family", null, 4, "MultiChat", emptyList(), true),
                PickerChat(12, "Team", null, 7, "MultiChat", emptyList(), true)))
        state.chatParams = InternalChatParams()
        state.isPopup = true
        state.displayOptions = DisplayOptions(ViewAppearance.DARK)
        return Robolectric.buildActivity(PopupPickerActivity::class.java).setup().get()
    }

    private fun reportedError(): ClientError {
        // single fails unless exactly one result was sent; errors arrive as RESULT_CANCELED with a
        // ClientError under key.exception.
        val (code, data) = results.single()
        assertEquals(Activity.RESULT_CANCELED, code)
        return data!!.getSerializable("key.exception") as ClientError
    }

    @Test
    fun withoutParamsReportsIllegalStateAndFinishes() {
        // Only the receiver is set, so no picker kind is chosen.
        val activity = Robolectric.buildActivity(PopupPickerActivity::class.java).setup().get()

        assertEquals(ClientErrorCause.IllegalState, reportedError().reason)
        assertTrue(activity.isFinishing)
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    @Test
    fun chatParamsShowChatsInPopupAndReturnThePick() {
        val activity = startChatPicker()

        val res = activity.resources
        // The window takes the popup_max_width and popup_max_height dimensions exactly, in pixels.
        assertEquals(res.getDimensionPixelSize(R.dimen.popup_max_width), activity.window.attributes.width)
        assertEquals(res.getDimensionPixelSize(R.dimen.popup_max_height), activity.window.attributes.height)
        // DARK appearance in popup mode gives the NightOnlyPopup theme.
        assertEquals(R.style.NightOnlyPopup, activity.themeResId)
        val list = activity.findViewById<ViewGroup>(R.id.fragment_container).getChildAt(0) as ListView
        assertEquals(listOf("Family (4)", "Team (7)"), (0 until list.count).map { list.getItemAtPosition(it) })

        // Team is the second chat, so the result carries id 12.
        shadowOf(list).clickFirstItemContainingText("Team")

        val (code, data) = results.single()
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(SelectedChat(12, "Team"), data!!.getSerializable("key.selected.chat"))
        assertTrue(activity.isFinishing)
        // The pick also releases and clears the shared data source.
        assertNull(PickerCallbackHolder.dataSource)
    }

    @Test
    fun backReportsCancel() {
        val activity = startChatPicker()

        // A back press goes out through the same receiver as an error with cause Cancelled.
        activity.onBackPressed()

        assertEquals(ClientErrorCause.Cancelled, reportedError().reason)
        assertTrue(activity.isFinishing)
    }
}
