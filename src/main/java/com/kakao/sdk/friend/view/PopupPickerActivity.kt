/*
 * Shows the picker as a popup with no title bar, using the popup layout, with its window size
 * taken from PopupSize and a dim amount of 0.5.
 */
package com.kakao.sdk.friend.view

import android.os.Bundle
import android.view.Window
import app.text.PopupSize
import com.kakao.sdk.friend.R
import picker.BasePickerActivity

internal class PopupPickerActivity : BasePickerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.kakao_sdk_activity_popup_picker)

        val lp = window.attributes

        lp.width = PopupSize.width
        lp.height = PopupSize.height

        // 이 값을 조절해서 Dim값을 조절할 수 있다
        lp.dimAmount = 0.5f
    }
}
